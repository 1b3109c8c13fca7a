/*
 * Builds a bottom sheet listing the bagging types handed in by newInstance and reports the tapped
 * one to the checkout activity. The activity and the types live only in plain fields set by
 * newInstance, so onCreateView reads whatever those fields hold when the view is built. The tap
 * callback dismisses the sheet before it calls back.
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
import com.velrivel.android.consumer.adapter.BaggingTypesAdapter;
import com.velrivel.android.consumer.model.baggingtypes.BaggingTypes;

/** The store's bagging types at checkout; the chosen one goes back to the checkout's setBaggingType. */
public class BaggingTypesBottomFragment extends BottomSheetDialogFragment {
    private CheckoutActivity activity;
    private BaggingTypes baggingTypes;

    public static BaggingTypesBottomFragment newInstance(CheckoutActivity activity, BaggingTypes baggingTypes) {
        BaggingTypesBottomFragment fragment = new BaggingTypesBottomFragment();
        fragment.activity = activity;
        fragment.baggingTypes = baggingTypes;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_recycler, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.lbl_bagging_type);
        RecyclerView recycler = view.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // A null BaggingTypes reaches the adapter as a null list rather than an empty one. Because
        // of the activity null check, a sheet created without newInstance can only close itself.
        recycler.setAdapter(new BaggingTypesAdapter(baggingTypes == null ? null : baggingTypes.getItems(), item -> {
            dismiss();
            if (activity != null) activity.setBaggingType(item);
        }));
        return view;
    }
}
