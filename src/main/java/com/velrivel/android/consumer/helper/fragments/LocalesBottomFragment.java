/*
 * Offers the app's locales as rows in a bottom sheet and passes the tapped ISO code to the sign-in
 * activity. Rows follow the order that LocaleHelper.getLocales returns for the current context,
 * and each is labelled by looking the code up in LocaleHelper.names. The click closes the sheet
 * before calling updateLocal.
 */
package com.velrivel.android.consumer.helper.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.velrivel.android.consumer.AuthenticationScreenActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.LocaleHelper;

/** The languages the app is offered in; the chosen one goes back to the sign-in screen's updateLocal. */
public class LocalesBottomFragment extends BottomSheetDialogFragment {
    private AuthenticationScreenActivity activity;

    public static LocalesBottomFragment newInstance(AuthenticationScreenActivity activity) {
        LocalesBottomFragment fragment = new LocalesBottomFragment();
        fragment.activity = activity;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_list, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.lbl_language);
        LinearLayout items = view.findViewById(R.id.items);
        // requireContext throws unless the fragment is attached, which holds while onCreateView
        // runs.
        for (String iso : LocaleHelper.getLocales(requireContext())) {
            TextView row = (TextView) inflater.inflate(R.layout.item_bottom_list, items, false);
            row.setText(LocaleHelper.names.get(iso));
            row.setOnClickListener(v -> {
                dismiss();
                // The activity field is set only by newInstance; without it the tap just closes
                // the sheet.
                if (activity != null) activity.updateLocal(iso);
            });
            items.addView(row);
        }
        return view;
    }
}
