package com.velrivel.android.consumer.model.fulfillmenttypes;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Fulfillment types: {"items": [...], "total": N}.
 */
public class FulfillmentTypes {
    @SerializedName("items")
    private List<FulfillmentType> items = new ArrayList<>();

    public List<FulfillmentType> getItems() {
        return items;
    }

    /**
     * The first type whose id equals the given one, or null.
     */
    public FulfillmentType findById(String value) {
        // A null list or a null id gives null, and null entries are skipped. Ids are compared
        // exactly, so "1" and "01" do not match.
        if (items == null || value == null) return null;
        for (FulfillmentType item : items) {
            if (item != null && value.equals(item.getId())) return item;
        }
        return null;
    }
}
