/*
 * Holds the settings of the weekly circular module and carries them between components as a
 * Parcelable through ModelParcel; the three setters let code replace each value after reading.
 */
package com.velrivel.android.consumer.model.store.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.google.gson.annotations.SerializedName;

/**
 * The weekly circular module (modules.circular): title, the offer type it lists and how items show.
 */
public class Circular implements Parcelable {
    public static final Creator<Circular> CREATOR = ModelParcel.creator(Circular.class);

    @SerializedName("title")
    private String title;
    /**
     * Boxed, so a missing offer_type_id stays null instead of 0.
     */
    @SerializedName("offer_type_id")
    private Integer offerTypeId;
    /**
     * This key is camelCase, unlike offer_type_id, and must match the server's spelling exactly.
     */
    @SerializedName("defaultItemDisplay")
    private String defaultItemDisplay;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOfferTypeId(Integer offerTypeId) {
        this.offerTypeId = offerTypeId;
    }

    public void setDefaultItemDisplay(String defaultItemDisplay) {
        this.defaultItemDisplay = defaultItemDisplay;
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
