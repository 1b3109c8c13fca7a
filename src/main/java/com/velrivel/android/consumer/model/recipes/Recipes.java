/*
 * Holds one page of recipes with its total and departments. The setters are package-private, so
 * the deserializers in this package fill it and code elsewhere only reads it.
 */
package com.velrivel.android.consumer.model.recipes;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of recipes: {"items": [...], "total": N, "departments": [...]} (departments only when asked for).
 */
public class Recipes {
    @SerializedName("items")
    private List<Recipe> items = new ArrayList<>();

    @SerializedName("total")
    private int total;
    @SerializedName("departments")
    private List<com.velrivel.android.consumer.model.departments.Department> departments = new ArrayList<>();

    public int getTotal() {
        return total;
    }

    public List<com.velrivel.android.consumer.model.departments.Department> getDepartments() {
        return departments;
    }

    /**
     * RecipesDeserializer calls this after setItems, passing a total that falls back to the item
     * count.
     */
    void setPage(int total, List<com.velrivel.android.consumer.model.departments.Department> departments) {
        this.total = total;
        this.departments = departments;
    }

    public List<Recipe> getItems() {
        return items;
    }

    void setItems(List<Recipe> items) {
        this.items = items;
    }
}
