package com.velrivel.android.consumer.model.countrieslist;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Countries and their phone codes: {"items": [...], "total": N}.
 */
public class CountriesList {
    /**
     * Stays an empty list when the key is absent. An explicit null replaces it.
     */
    @SerializedName("items")
    private List<Country> items = new ArrayList<>();

    public List<Country> getItems() {
        return items;
    }
}
