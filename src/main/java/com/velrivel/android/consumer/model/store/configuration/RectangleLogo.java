/*
 * Holds the URLs or paths of the rectangular logo at three densities and parcels itself through
 * ModelParcel.
 */
package com.velrivel.android.consumer.model.store.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.google.gson.annotations.SerializedName;

/**
 * The rectangular store logo at 1x, 2x and 3x density.
 */
public class RectangleLogo implements Parcelable {
    public static final Creator<RectangleLogo> CREATOR = ModelParcel.creator(RectangleLogo.class);

    /**
     * The keys 1x, 2x and 3x start with a digit and cannot be Java identifiers. The fields
     * therefore carry a logo prefix and reach their keys through the annotations.
     */
    @SerializedName("1x")
    private String logo1x;
    @SerializedName("2x")
    private String logo2x;
    @SerializedName("3x")
    private String logo3x;

    public void set1x(String logo1x) {
        this.logo1x = logo1x;
    }

    public void set2x(String logo2x) {
        this.logo2x = logo2x;
    }

    public void set3x(String logo3x) {
        this.logo3x = logo3x;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ModelParcel.write(dest, this);
    }
}
