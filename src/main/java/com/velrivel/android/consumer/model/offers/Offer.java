/*
 * Holds one circular offer as Gson reads it and passes it between Android components as a
 * Parcelable through ModelParcel. Every field is read-only after loading except quantityInTheList.
 * That field has a setter, so the app can keep it current as the active list changes.
 */
package com.velrivel.android.consumer.model.offers;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A circular offer and the products it applies to.
 */
public class Offer implements Parcelable {
    /**
     * Rebuilds an Offer from a Parcel through the same ModelParcel helper that writeToParcel uses.
     */
    public static final Creator<Offer> CREATOR = ModelParcel.creator(Offer.class);

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;
    @SerializedName("cover_image_url")
    private String coverImageUrl;
    /** Client side: how many of the offer's products the active list holds. */
    @SerializedName("quantity_in_the_list")
    private double quantityInTheList;
    /**
     * No default list is assigned, so this is null when the key is absent; check it before
     * iterating.
     */
    @SerializedName("product_ids")
    private List<String> productIds;
    @SerializedName("circular_id")
    private String circularId;

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public double getQuantityInTheList() {
        return quantityInTheList;
    }

    /**
     * No bounds check is made, so any double, including a negative one, is stored as given.
     */
    public void setQuantityInTheList(double quantityInTheList) {
        this.quantityInTheList = quantityInTheList;
    }

    public List<String> getProductIds() {
        return productIds;
    }

    public String getCircularId() {
        return circularId;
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
