/*
 * Shows the store's drop-off locations as rows in a bottom sheet and returns the tapped Location
 * to the checkout activity. newInstance fills three plain fields that onCreateView reads once: the
 * title, the Locations list and the activity to call back.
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
import com.velrivel.android.consumer.model.locations.Location;
import com.velrivel.android.consumer.model.locations.Locations;

/** The store's drop-off locations under the given title; the chosen one goes back to setLocationSelection. */
public class LocationsBottomFragment extends BottomSheetDialogFragment {
    private CheckoutActivity activity;
    private Locations locations;
    private String title;

    public static LocationsBottomFragment newInstance(CheckoutActivity activity, Locations locations, String title) {
        LocationsBottomFragment fragment = new LocationsBottomFragment();
        fragment.activity = activity;
        fragment.locations = locations;
        fragment.title = title;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_list, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(DataHelper.isNullOrEmpty(title) ? getString(R.string.lbl_locations_txt) : title);
        LinearLayout items = view.findViewById(R.id.items);
        // With null Locations or a null item list, no rows are added.
        if (locations != null && locations.getItems() != null) {
            for (Location location : locations.getItems()) {
                TextView row = (TextView) inflater.inflate(R.layout.item_bottom_list, items, false);
                // Row text comes from DataHelper.formatLocation. After closing the sheet, the tap
                // passes the same Location object, not the text, to setLocationSelection.
                row.setText(DataHelper.formatLocation(location));
                row.setOnClickListener(v -> {
                    dismiss();
                    if (activity != null) activity.setLocationSelection(location);
                });
                items.addView(row);
            }
        }
        return view;
    }
}
