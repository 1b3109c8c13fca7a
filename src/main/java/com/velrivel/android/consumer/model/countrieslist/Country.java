/*
 * Read-only holder that Gson fills from one entry of the countries list; keys missing from the
 * JSON leave their fields null, since there are no setters or defaults.
 */
package com.velrivel.android.consumer.model.countrieslist;

import com.google.gson.annotations.SerializedName;

/**
 * A country with its phone calling code.
 */
public class Country {
    @SerializedName("country_code")
    private String country_code;
    @SerializedName("phone_country_code")
    private String phone_country_code;

    public String getCountry_code() {
        return country_code;
    }

    public String getPhone_country_code() {
        return phone_country_code;
    }

    /**
     * Declared after the getters, but Gson matches fields by serialized name, so field order does
     * not matter.
     */
    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
