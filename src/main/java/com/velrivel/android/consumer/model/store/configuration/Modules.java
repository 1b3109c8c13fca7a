/*
 * Maps only the circular entry of the web modules, as a list, and parcels itself through
 * ModelParcel.
 */
package com.velrivel.android.consumer.model.store.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The web modules of the store configuration; only the circular is mapped.
 */
public class Modules implements Parcelable {
    public static final Creator<Modules> CREATOR = ModelParcel.creator(Modules.class);

    /**
     * Stays null, not empty, when the key is absent, because no default list is assigned.
     */
    @SerializedName("circular")
    private List<Circular> circular;

    public void setCircular(List<Circular> circular) {
        this.circular = circular;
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
