/*
 * Lists the user's saved payment methods in a RecyclerView bottom sheet and sends the tapped one
 * back to the checkout activity. newInstance stores the activity and the PaymentMethods object,
 * and onCreateView reads them when the view is built. PaymentMethodsSheetAdapter receives the
 * whole object, draws the rows and calls the lambda.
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
import com.velrivel.android.consumer.adapter.PaymentMethodsSheetAdapter;
import com.velrivel.android.consumer.model.paymentmethods.PaymentMethods;

/** The user's saved payment methods at checkout; the chosen one goes back to the checkout's setPaymentMethod. */
public class PaymentMethodsBottomFragment extends BottomSheetDialogFragment {
    private CheckoutActivity activity;
    private PaymentMethods paymentMethods;

    /**
     * The fields are plain members, not fragment arguments, so they hold only for the instance
     * this method returns.
     */
    public static PaymentMethodsBottomFragment newInstance(CheckoutActivity activity, PaymentMethods paymentMethods) {
        PaymentMethodsBottomFragment fragment = new PaymentMethodsBottomFragment();
        fragment.activity = activity;
        fragment.paymentMethods = paymentMethods;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_recycler, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.lbl_payment_method);
        RecyclerView recycler = view.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // The lambda closes the sheet first and then calls setPaymentMethod with the adapter's
        // item. A sheet whose activity field was never set only closes.
        recycler.setAdapter(new PaymentMethodsSheetAdapter(paymentMethods, paymentMethod -> {
            dismiss();
            if (activity != null) activity.setPaymentMethod(paymentMethod);
        }));
        return view;
    }
}
