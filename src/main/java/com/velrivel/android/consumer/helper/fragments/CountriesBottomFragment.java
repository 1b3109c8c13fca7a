/*
 * Shows the country names given to newInstance in a RecyclerView bottom sheet and passes the
 * tapped item back to the checkout activity. The activity and the list sit in plain fields that
 * onCreateView reads once. CountriesAdapter renders the rows and invokes the lambda, which closes
 * the sheet before calling setCountry.
 */
package com.velrivel.android.consumer.helper.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.velrivel.android.consumer.CheckoutActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.adapter.CountriesAdapter;

import java.util.ArrayList;

/** The billing countries by name; the chosen one goes back to the checkout's setCountry. */
public class CountriesBottomFragment extends BottomSheetDialogFragment {
    private CheckoutActivity activity;
    private ArrayList<String> names;

    public static CountriesBottomFragment newInstance(CheckoutActivity activity, ArrayList<String> names) {
        CountriesBottomFragment fragment = new CountriesBottomFragment();
        fragment.activity = activity;
        fragment.names = names;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_recycler, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.lbl_country);
        RecyclerView recycler = view.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // The names list goes to the adapter as given, so its order is the display order. A null
        // activity field means a tap only dismisses the sheet.
        recycler.setAdapter(new CountriesAdapter(names, item -> {
            dismiss();
            if (activity != null) activity.setCountry(item);
        }));
        return view;
    }
}
