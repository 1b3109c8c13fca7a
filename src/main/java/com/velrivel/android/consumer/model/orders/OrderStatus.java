package com.velrivel.android.consumer.model.orders;

import com.google.gson.annotations.SerializedName;

/**
 * An order status: the identifier orders carry and its display name.
 */
public class OrderStatus {
    /**
     * findByIdentifier compares with equals, so case and spacing must match exactly.
     */
    @SerializedName("identifier")
    private String identifier;
    @SerializedName("name")
    private String name;

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }
}
