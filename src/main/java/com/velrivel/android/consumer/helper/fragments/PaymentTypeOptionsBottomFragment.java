/*
 * Lists the options of a JSON payment-type field as bottom-sheet rows and writes the tapped option
 * into a target text view through the checkout activity. The context, field and target are fixed
 * in the constructor. onCreateView reads the field's label for the title and its options array for
 * the rows.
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
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velrivel.android.consumer.CheckoutActivity;
import com.velrivel.android.consumer.R;

/**
 * The options of a payment type's "option" field (field.options: label and value each); the chosen option goes
 * into the field's text view through the checkout's setPaymentTypeOption.
 */
public class PaymentTypeOptionsBottomFragment extends BottomSheetDialogFragment {
    private final Context context;
    private final JsonObject field;
    private final TextView target;

    /**
     * The no-argument form uses a null context, an empty JsonObject and a null target. The view
     * then shows an empty title and no rows.
     */
    public PaymentTypeOptionsBottomFragment() {
        this(null, new JsonObject(), null);
    }

    public PaymentTypeOptionsBottomFragment(Context context, JsonObject field, TextView target) {
        this.context = context;
        this.field = field;
        this.target = target;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_list, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(field.has("label") ? field.get("label").getAsString() : "");
        LinearLayout items = view.findViewById(R.id.items);
        // The isJsonArray check keeps a non-array options value from being cast. For a field
        // labelled Bank with one option labelled A, the sheet shows the title Bank and a single
        // row A.
        if (field.has("options") && field.get("options").isJsonArray()) {
            for (JsonElement element : field.getAsJsonArray("options")) {
                JsonObject option = element.getAsJsonObject();
                TextView row = (TextView) inflater.inflate(R.layout.item_bottom_list, items, false);
                row.setText(option.has("label") ? option.get("label").getAsString() : "");
                row.setOnClickListener(v -> {
                    dismiss();
                    // Both checks must pass: the stored context must be a CheckoutActivity and the
                    // target must be non-null. The whole option object is passed, not just its
                    // label.
                    if (context instanceof CheckoutActivity && target != null) ((CheckoutActivity) context).setPaymentTypeOption(target, option);
                });
                items.addView(row);
            }
        }
        return view;
    }
}
