/*
 * Lists payment types as bottom-sheet rows and broadcasts the tapped one on the default EventBus
 * rather than calling a host directly. newInstance replaces the list field, and onCreateView adds
 * one row per Tag, labelled by getName. Each row's click closes the sheet, then posts a
 * PaymentTypeSelectedEvent carrying that Tag to the registered subscribers.
 */
package com.velrivel.android.consumer.helper.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.events.PaymentTypeSelectedEvent;
import com.velrivel.android.consumer.model.tags.Tag;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/** The payment types a payment method can be saved for; the chosen one is posted as a PaymentTypeSelectedEvent. */
public class SavedPaymentTypeBottomFragment extends BottomSheetDialogFragment {
    /**
     * Because the list starts empty, a sheet built without newInstance shows only its title
     * instead of failing in the loop.
     */
    private ArrayList<Tag> paymentTypes = new ArrayList<>();

    public static SavedPaymentTypeBottomFragment newInstance(Context context, ArrayList<Tag> paymentTypes) {
        SavedPaymentTypeBottomFragment fragment = new SavedPaymentTypeBottomFragment();
        fragment.paymentTypes = paymentTypes;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_list, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.lbl_add_payment_method);
        LinearLayout items = view.findViewById(R.id.items);
        for (Tag type : paymentTypes) {
            TextView row = (TextView) inflater.inflate(R.layout.item_bottom_list, items, false);
            row.setText(type.getName());
            row.setOnClickListener(v -> {
                dismiss();
                // The event carries the same Tag object the row was built from.
                EventBus.getDefault().post(new PaymentTypeSelectedEvent(type));
            });
            items.addView(row);
        }
        return view;
    }
}
