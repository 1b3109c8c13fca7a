/*
 * Holds the lines of an order and the server's count, with setters so the app can replace either.
 */
package com.velrivel.android.consumer.model.orders;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines of an order: {"items": [...], "total": N}.
 */
public class OrderItems {
    /**
     * Starts empty, so an absent key gives an empty list, though setItems(null) can still make it
     * null.
     */
    @SerializedName("items")
    private List<OrderItem> items = new ArrayList<>();
    @SerializedName("total")
    private int total;

    public List<OrderItem> getItems() {
        return items;
    }

    public void setItems(List<OrderItem> items) {
        this.items = items;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
