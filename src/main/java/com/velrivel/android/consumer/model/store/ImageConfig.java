/*
 * Holds the parts for building image urls, read by Gson from a store's image_config key; the
 * nested Suffixes object gives one suffix per size.
 */
package com.velrivel.android.consumer.model.store;

import com.google.gson.annotations.SerializedName;

/**
 * How product image urls are built: prefix + image id + a size suffix.
 */
public class ImageConfig {
    @SerializedName("prefix")
    private String prefix;
    @SerializedName("suffixes")
    private Suffixes suffixes;

    public String getPrefix() {
        return prefix;
    }

    public Suffixes getSuffixes() {
        return suffixes;
    }

    /**
     * Only medium and large are mapped; any other size key is ignored.
     */
    public static class Suffixes {
        @SerializedName("medium")
        private String medium;
        @SerializedName("large")
        private String large;

        public String getMedium() {
            return medium;
        }

        public String getLarge() {
            return large;
        }
    }
}
