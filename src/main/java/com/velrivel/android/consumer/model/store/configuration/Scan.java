/*
 * Holds the scan module's title and parcels itself through ModelParcel.
 */
package com.velrivel.android.consumer.model.store.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.google.gson.annotations.SerializedName;

/**
 * The scan module of the mobile app: its title.
 */
public class Scan implements Parcelable {
    public static final Creator<Scan> CREATOR = ModelParcel.creator(Scan.class);

    /**
     * Stays null if the server sends no title.
     */
    @SerializedName("title")
    private String title;

    public void setTitle(String title) {
        this.title = title;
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
