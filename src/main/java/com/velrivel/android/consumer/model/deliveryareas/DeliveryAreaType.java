package com.velrivel.android.consumer.model.deliveryareas;

import com.google.gson.annotations.SerializedName;

/**
 * A kind of delivery area (for example by postal code).
 */
public class DeliveryAreaType {
    /**
     * Both strings stay null when the response omits them. Nothing here sets them.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("identifier")
    private String identifier;

    public String getId() {
        return id;
    }

    public String getIdentifier() {
        return identifier;
    }
}
