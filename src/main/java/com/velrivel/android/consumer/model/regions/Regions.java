/*
 * Wraps the "regions" list; it starts empty, so a body without the field gives no regions.
 */
package com.velrivel.android.consumer.model.regions;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The regions a store serves: {"regions": [...]}.
 */
public class Regions {
    @SerializedName("regions")
    private List<Region> regions = new ArrayList<>();

    public List<Region> getRegions() {
        return regions;
    }
}
