/*
 * Holds only a title and is kept apart from Circular, which has more settings; it travels as a
 * Parcelable through ModelParcel.
 */
package com.velrivel.android.consumer.model.store.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.google.gson.annotations.SerializedName;

/**
 * The circular module of the mobile app (mobileModules.circular): its title.
 */
public class Circular_ implements Parcelable {
    public static final Creator<Circular_> CREATOR = ModelParcel.creator(Circular_.class);

    @SerializedName("title")
    private String title;

    /**
     * The only way in this class to change the title after reading.
     */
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
