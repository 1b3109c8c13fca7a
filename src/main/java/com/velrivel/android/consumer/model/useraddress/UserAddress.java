/*
 * Holds one address-book entry as Gson fills it from JSON, each field under the key its
 * @SerializedName names, and lets it travel between Android components as a Parcelable. Both
 * CREATOR and writeToParcel hand the work to ModelParcel, so no per-field parcel code lives here.
 */
package com.velrivel.android.consumer.model.useraddress;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.google.gson.annotations.SerializedName;

/**
 * An address in the user's address book.
 */
public class UserAddress implements Parcelable {
    public static final Creator<UserAddress> CREATOR = ModelParcel.creator(UserAddress.class);

    @SerializedName("id")
    private String id;
    @SerializedName("address1")
    private String address1;
    @SerializedName("address2")
    private String address2;
    @SerializedName("city")
    private String city;
    @SerializedName("state")
    private String state;
    @SerializedName("postal_code")
    private String postalCode;
    @SerializedName("country_code")
    private String country_code;
    @SerializedName("phone")
    private String phone;
    @SerializedName("is_primary")
    private Boolean isPrimary;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("updated_at")
    private String updatedAt;

    public String getId() {
        return id;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Turns a null flag into false, so callers always get a plain yes or no.
     */
    public boolean getIsPrimary() {
        return isPrimary != null && isPrimary;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ModelParcel.write(dest, this);
    }
}
