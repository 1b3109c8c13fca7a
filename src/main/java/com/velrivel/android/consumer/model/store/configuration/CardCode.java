/*
 * Holds the settings of the card-code module, read from a title key and passed between components
 * as a Parcelable through ModelParcel.
 */
package com.velrivel.android.consumer.model.store.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.google.gson.annotations.SerializedName;

/**
 * The card-code module of the mobile app: its title.
 */
public class CardCode implements Parcelable {
    public static final Creator<CardCode> CREATOR = ModelParcel.creator(CardCode.class);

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
        // Parceled by ModelParcel, which CREATOR also uses, so both stay paired.
        ModelParcel.write(dest, this);
    }
}
