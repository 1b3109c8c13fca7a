package com.velrivel.android.consumer.model.securenet;

import com.google.gson.annotations.SerializedName;

/**
 * The billing address of a Securenet card: its zip code.
 */
public class Address {
    /**
     * Only written to JSON: there is no getter and the field is fixed at construction.
     */
    @SerializedName("zip")
    private final String zip;

    public Address(String zip) {
        this.zip = zip;
    }
}
