package com.velrivel.android.consumer.model.baggingtypes;

import com.google.gson.annotations.SerializedName;

/**
 * A way the store can bag an order.
 */
public class BaggingType {
    /**
     * Both stay null when absent from the JSON.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
