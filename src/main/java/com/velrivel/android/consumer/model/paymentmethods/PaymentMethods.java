package com.velrivel.android.consumer.model.paymentmethods;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's saved payment methods: {"items": [...], "total": N}.
 */
public class PaymentMethods {
    /**
     * Only items is mapped; a JSON null for items leaves it null despite the default.
     */
    @SerializedName("items")
    private List<PaymentMethod> items = new ArrayList<>();

    public List<PaymentMethod> getItems() {
        return items;
    }
}
