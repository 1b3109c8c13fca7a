package com.velrivel.android.consumer.model.recipes;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of recipes: {"items": [...], "total": N}.
 */
public class Recipes {
    @SerializedName("items")
    private List<Recipe> items = new ArrayList<>();

    public List<Recipe> getItems() {
        return items;
    }

    void setItems(List<Recipe> items) {
        this.items = items;
    }
}
