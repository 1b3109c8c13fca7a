/*
 * A dialog that reads a card number and sends it, with a store id, as an update to the edit order
 * kept in preferences. Save reads the order and store from preferences, sends the update, stores
 * the returned order as the new edit order and closes. A failure keeps the dialog open with the
 * message shown. Cancel, no stored order or a blank number just close it.
 */
package com.velrivel.android.consumer.fragments.store_card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;

import java.util.HashMap;

import rx.Subscription;

/** Asks for the shopper's store card number and puts it on the open Scan &amp; Go order. */
public class StoreCardLookUpFragment extends DialogFragment {

    /**
     * Holds the latest update request; another press of save replaces it, and onDestroyView
     * cancels it.
     */
    private Subscription subscription;

    public static StoreCardLookUpFragment newInstance() {
        return new StoreCardLookUpFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_card_look_up, container, false);
        EditText number = view.findViewById(R.id.store_card_number);
        TextView error = view.findViewById(R.id.store_card_error);
        view.findViewById(R.id.store_card_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.store_card_save).setOnClickListener(v -> {
            Order order = Preferences.getEditOrder(requireContext());
            Store store = Preferences.getUserStore(requireContext());
            // Trimmed, so a number made only of spaces counts as empty and closes the dialog
            // without a request.
            String card = number.getText().toString().trim();
            if (order == null || DataHelper.isNullOrEmpty(card)) {
                dismiss();
                return;
            }
            HashMap<String, String> params = new Params<>(requireContext());
            // The user's chosen store is sent when there is one, otherwise the order's own store
            // id.
            params.put("store_id", store != null ? store.getId() : order.getStoreId());
            params.put("card_number", card);
            subscription = VelrivelService.service(VelrivelServiceOrders.updateOrder(requireContext(), order.getId(), params), updated -> {
                // The returned order replaces the stored one only while the fragment is attached;
                // the dialog closes after any successful answer.
                if (updated != null && getContext() != null) Preferences.setEditOrder(getContext(), updated);
                dismiss();
            }, e -> {
                // On failure the dialog stays open so the number can be corrected and saved again.
                error.setText(e.getErrorMessage());
                error.setVisibility(View.VISIBLE);
            });
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        if (subscription != null) subscription.unsubscribe();
        super.onDestroyView();
    }
}
