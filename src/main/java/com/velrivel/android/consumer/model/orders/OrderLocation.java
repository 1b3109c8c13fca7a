package com.velrivel.android.consumer.model.orders;

import com.google.gson.annotations.SerializedName;

/**
 * The place an order is handed over at (pick-up or drop-off point).
 */
public class OrderLocation {
    /**
     * Only the display name is mapped from the location object.
     */
    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
