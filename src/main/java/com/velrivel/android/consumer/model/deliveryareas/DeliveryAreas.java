package com.velrivel.android.consumer.model.deliveryareas;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The delivery areas of a store: {"items": [...], "total": N}.
 */
public class DeliveryAreas {
    /**
     * A missing "items" key keeps this empty list. An explicit JSON null replaces it with null, so
     * callers still need a null check.
     */
    @SerializedName("items")
    private List<DeliveryArea> items = new ArrayList<>();

    public List<DeliveryArea> getItems() {
        return items;
    }
}
