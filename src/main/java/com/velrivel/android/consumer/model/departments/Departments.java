/*
 * Wraps the department list. DepartmentsDeserealizer builds it and fills items through setItems,
 * and a total in the JSON has no field here.
 */
package com.velrivel.android.consumer.model.departments;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Departments of a store: {"items": [...], "total": N}.
 */
public class Departments {
    @SerializedName("items")
    private List<Department> items = new ArrayList<>();

    public List<Department> getItems() {
        return items;
    }

    /**
     * Replaces the list reference itself; the list passed in is kept, not copied.
     */
    public void setItems(List<Department> items) {
        this.items = items;
    }
}
