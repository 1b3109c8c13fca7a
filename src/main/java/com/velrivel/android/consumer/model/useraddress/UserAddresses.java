/*
 * Wraps the user's address list as Gson reads it. The entries come from "items" and the count from
 * "total". The list is parcelled through ModelParcel, as each UserAddress is.
 */
package com.velrivel.android.consumer.model.useraddress;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's addresses: {"items": [...], "total": N}.
 */
public class UserAddresses implements Parcelable {
    public static final Creator<UserAddresses> CREATOR = ModelParcel.creator(UserAddresses.class);

    @SerializedName("items")
    private List<UserAddress> items = new ArrayList<>();
    @SerializedName("total")
    private Integer total;

    public List<UserAddress> getItems() {
        return items;
    }

    public Integer getTotal() {
        return total;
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
