/*
 * Fills a bottom sheet with one row per country showing its flag, name and phone code, and bolds
 * each row whose code equals the default. A tap closes the sheet and hands the country and its
 * flag to the checkout activity. All inputs come through newInstance and are read only when the
 * view is built.
 */
package com.velrivel.android.consumer.helper.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.velrivel.android.consumer.CheckoutActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.countrieslist.CountriesList;
import com.velrivel.android.consumer.model.countrieslist.Country;

/**
 * The countries' phone codes for the fulfilment phone, each with its flag; the default code is marked. The
 * chosen one goes back to the checkout's setPhoneCountryCodeSelection with its flag.
 */
public class FulfillmentPhoneCountryCodeBottomFragment extends BottomSheetDialogFragment {
    private CheckoutActivity activity;
    private CountriesList countries;
    private String defaultPhoneCountryCode;

    public static FulfillmentPhoneCountryCodeBottomFragment newInstance(CheckoutActivity activity, CountriesList countries, String defaultPhoneCountryCode) {
        FulfillmentPhoneCountryCodeBottomFragment fragment = new FulfillmentPhoneCountryCodeBottomFragment();
        fragment.activity = activity;
        fragment.countries = countries;
        fragment.defaultPhoneCountryCode = defaultPhoneCountryCode;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_list, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.lbl_phone);
        LinearLayout items = view.findViewById(R.id.items);
        // A null list or null items leaves the sheet with just its title.
        if (countries != null && countries.getItems() != null) {
            for (Country country : countries.getItems()) {
                // The flag is computed once per country and reused both in the row text and in the
                // callback, so the activity receives exactly the flag that was shown.
                String flag = DataHelper.countryToEmojiCode(country.getCountry_code());
                TextView row = (TextView) inflater.inflate(R.layout.item_bottom_list, items, false);
                // A null name becomes an empty string, but the phone code is formatted as given.
                // For name Canada and code +1, the row reads the flag, a space, then Canada +1.
                row.setText(String.format("%s %s %s", flag, country.getName() == null ? "" : country.getName(), country.getPhone_country_code()));
                // Because the comparison starts from the country's code, a null code is never
                // bolded, and a null default matches nothing.
                if (country.getPhone_country_code() != null && country.getPhone_country_code().equals(defaultPhoneCountryCode)) {
                    row.setTypeface(null, android.graphics.Typeface.BOLD);
                }
                row.setOnClickListener(v -> {
                    dismiss();
                    if (activity != null) activity.setPhoneCountryCodeSelection(country, flag);
                });
                items.addView(row);
            }
        }
        return view;
    }
}
