/*
 * Names one way a store fulfills orders; Store keeps a list of these in fulfillmentTypes, each
 * mapped by Gson from the id, identifier and name keys.
 */
package com.velrivel.android.consumer.model.store;

import com.google.gson.annotations.SerializedName;

/**
 * A fulfillment type a store offers (for example identifier "pickup").
 */
public class FulfillmentType {
    @SerializedName("id")
    private String id;
    @SerializedName("identifier")
    private String identifier;
    @SerializedName("name")
    private String name;

    public String getId() {
        return id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }
}
