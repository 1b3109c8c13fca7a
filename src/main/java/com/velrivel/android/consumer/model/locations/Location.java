/*
 * Read-only holder that Gson fills from one drop-off location; keys absent from the JSON leave
 * their fields null.
 */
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

    /**
     * Declared after getId, but Gson matches fields by serialized name, so field order does not
     * matter.
     */
    @SerializedName("name")
    private String name;
    /**
     * Only the first address line is mapped, so any other address keys in the JSON are ignored.
     */
    @SerializedName("address_1")
    private String address1;
    @SerializedName("city")
    private String city;
    @SerializedName("state")
    private String state;
    @SerializedName("postal_code")
    private String postalCode;

    public String getName() {
        return name;
    }

    public String getAddress1() {
        return address1;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getPostalCode() {
        return postalCode;
    }
}
