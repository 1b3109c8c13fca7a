/*
 * Holds one coupon as Gson reads it and passes it between Android components as a Parcelable, with
 * both directions of parceling handed to ModelParcel. Only isClipped and clipped_count have
 * setters. The app can therefore change a coupon's clip state in place after loading, while every
 * other field keeps its server value.
 */
package com.velrivel.android.consumer.model.coupons;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A digital coupon. isClipped is the text "true" or "false"; clipped_count is how many times the
 * user clipped it.
 */
public class Coupon implements Parcelable {
    /**
     * Android needs this public static CREATOR to rebuild a Coupon from a Parcel; it comes from
     * ModelParcel, as writeToParcel does, so reading and writing go through one helper.
     */
    public static final Creator<Coupon> CREATOR = ModelParcel.creator(Coupon.class);

    @SerializedName("id")
    private String id;
    @SerializedName("reference_id")
    private String reference_id;
    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;
    @SerializedName("brand")
    private String brand;
    @SerializedName("cover_image_url")
    private String coverImageUrl;
    @SerializedName("start_date")
    private String startDate;
    @SerializedName("finish_date")
    private String finishDate;
    @SerializedName("offer_disclaimer")
    private String offer_disclaimer;
    /**
     * Kept as text, so callers compare it with "true" or "false"; an absent key leaves it null,
     * which equals neither.
     */
    @SerializedName("is_clipped")
    private String isClipped;
    /**
     * A primitive int, so an absent key reads as 0.
     */
    @SerializedName("clipped_count")
    private int clipped_count;
    /**
     * No default list is assigned, so this is null when the key is absent; check it before
     * iterating.
     */
    @SerializedName("product_ids")
    private List<String> product_ids;

    public String getId() {
        return id;
    }

    public String getReference_id() {
        return reference_id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getBrand() {
        return brand;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getFinishDate() {
        return finishDate;
    }

    public String getOffer_disclaimer() {
        return offer_disclaimer;
    }

    public String getIsClipped() {
        return isClipped;
    }

    public void setIsClipped(String isClipped) {
        this.isClipped = isClipped;
    }

    public int getClipped_count() {
        return clipped_count;
    }

    public void setClipped_count(int clipped_count) {
        this.clipped_count = clipped_count;
    }

    public List<String> getProduct_ids() {
        return product_ids;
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
