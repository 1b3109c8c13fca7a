/*
 * Holds the custom form-field labels, of which only phone is mapped, and parcels itself through
 * ModelParcel.
 */
package com.velrivel.android.consumer.model.store.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.google.gson.annotations.SerializedName;

/**
 * Custom labels of form fields.
 */
public class FormLabels implements Parcelable {
    public static final Creator<FormLabels> CREATOR = ModelParcel.creator(FormLabels.class);

    /**
     * Stays null when the server sends no phone label.
     */
    @SerializedName("phone")
    private String phone;

    public void setPhone(String phone) {
        this.phone = phone;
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
