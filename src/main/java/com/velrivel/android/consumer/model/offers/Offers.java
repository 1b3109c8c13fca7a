/*
 * A page of offers that, unlike Coupons, can also be parceled whole through ModelParcel.
 */
package com.velrivel.android.consumer.model.offers;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.velrivel.android.consumer.model.departments.Department;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of circular offers: {"items": [...], "total": N, "departments": [...]}.
 */
public class Offers implements Parcelable {
    public static final Creator<Offers> CREATOR = ModelParcel.creator(Offers.class);

    /**
     * Starts as an empty list, so it stays empty rather than null when the key is absent.
     */
    @SerializedName("items")
    private List<Offer> items = new ArrayList<>();
    /**
     * A primitive int, so an absent total reads as 0.
     */
    @SerializedName("total")
    private int total;
    /**
     * No default list, so this is null when the response has no departments.
     */
    @SerializedName("departments")
    private List<Department> departments;

    public List<Offer> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }

    public List<Department> getDepartments() {
        return departments;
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
