package com.velrivel.android.consumer.model.store;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of stores: {"items": [...], "total": N}.
 */
public class Stores {
    /**
     * Empty, not null, when the "items" key is absent. "total" is not mapped.
     */
    @SerializedName("items")
    private List<Store> items = new ArrayList<>();

    public List<Store> getItems() {
        return items;
    }
}
