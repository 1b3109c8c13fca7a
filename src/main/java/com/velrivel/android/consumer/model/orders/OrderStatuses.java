/*
 * Holds the known order statuses and looks one up by identifier.
 */
package com.velrivel.android.consumer.model.orders;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * All order statuses: {"items": [...], "total": N}.
 */
public class OrderStatuses {
    @SerializedName("items")
    private List<OrderStatus> items = new ArrayList<>();

    public List<OrderStatus> getItems() {
        return items;
    }

    /**
     * The status with this identifier, or null.
     */
    public OrderStatus findByIdentifier(String identifier) {
        // A null list or identifier gives null; null entries are skipped, and when identifiers
        // repeat the first match wins.
        if (items == null || identifier == null) return null;
        for (OrderStatus status : items) {
            if (status != null && identifier.equals(status.getIdentifier())) return status;
        }
        return null;
    }
}
