package com.velrivel.android.consumer.model.locations;

import com.google.gson.annotations.SerializedName;

/**
 * A drop-off location of a store.
 */
public class Location {
    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }
}
