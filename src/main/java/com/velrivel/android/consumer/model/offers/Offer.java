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
    public static final Creator<Offer> CREATOR = ModelParcel.creator(Offer.class);

    @SerializedName("name")
    private String name;
    @SerializedName("product_ids")
    private List<String> productIds;

    public String getName() {
        return name;
    }

    public List<String> getProductIds() {
        return productIds;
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
