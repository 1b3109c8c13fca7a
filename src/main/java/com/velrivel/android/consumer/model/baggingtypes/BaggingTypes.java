package com.velrivel.android.consumer.model.baggingtypes;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The bagging types of a store: {"items": [...], "total": N}.
 */
public class BaggingTypes {
    /**
     * Stays an empty list when the key is absent. An explicit null in the JSON replaces it.
     */
    @SerializedName("items")
    private List<BaggingType> items = new ArrayList<>();

    public List<BaggingType> getItems() {
        return items;
    }
}
