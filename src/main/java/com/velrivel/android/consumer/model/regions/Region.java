/*
 * Holds one region's abbreviation and name as Gson reads them; either stays null when omitted.
 */
package com.velrivel.android.consumer.model.regions;

import com.google.gson.annotations.SerializedName;

/**
 * A state or region.
 */
public class Region {
    @SerializedName("abbreviation")
    private String abbreviation;
    @SerializedName("name")
    private String name;

    public String getAbbreviation() {
        return abbreviation;
    }

    public String getName() {
        return name;
    }
}
