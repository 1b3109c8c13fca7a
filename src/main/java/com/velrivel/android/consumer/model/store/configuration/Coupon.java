/*
 * Holds the coupon module settings, the clipped-coupon tag and the categorized flag, and parcels
 * itself through ModelParcel; the fields have setters but no getters.
 */
package com.velrivel.android.consumer.model.store.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.google.gson.annotations.SerializedName;

/**
 * The coupon module of the mobile app: the tag of clipped coupons and whether coupons are grouped.
 */
public class Coupon implements Parcelable {
    public static final Creator<Coupon> CREATOR = ModelParcel.creator(Coupon.class);

    @SerializedName("clippedTag")
    private String clippedTag;
    /**
     * This is a boxed Boolean, so an absent key leaves it null, which differs from false.
     */
    @SerializedName("categorized")
    private Boolean categorized;

    public void setClippedTag(String clippedTag) {
        this.clippedTag = clippedTag;
    }

    public void setCategorized(Boolean categorized) {
        this.categorized = categorized;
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
