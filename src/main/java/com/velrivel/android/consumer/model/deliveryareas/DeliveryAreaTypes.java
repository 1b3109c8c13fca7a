/*
 * Gson reads the delivery area types into items; any total in the JSON is dropped because no field
 * maps it.
 */
package com.velrivel.android.consumer.model.deliveryareas;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivery area types: {"items": [...], "total": N}.
 */
public class DeliveryAreaTypes {
    @SerializedName("items")
    private List<DeliveryAreaType> items = new ArrayList<>();

    public List<DeliveryAreaType> getItems() {
        return items;
    }
}
