package com.velrivel.android.consumer.model.locations;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The drop-off locations of a store: {"items": [...], "total": N}.
 */
public class Locations {
    /**
     * A missing "items" key keeps this empty list. An explicit JSON null replaces it with null.
     */
    @SerializedName("items")
    private List<Location> items = new ArrayList<>();

    public List<Location> getItems() {
        return items;
    }
}
