/*
 * Maps a reward's name, description and product ids with Gson, and passes it between Android
 * components as a Parcelable, with ModelParcel doing both writing and reading.
 */
package com.velrivel.android.consumer.model.rewards;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A reward the user can redeem and the products it applies to.
 */
public class RewardItem implements Parcelable {
    /**
     * Android finds the Parcel creator by this exact name, so it must stay public static final.
     */
    public static final Creator<RewardItem> CREATOR = ModelParcel.creator(RewardItem.class);

    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;
    /**
     * No initializer, so this is null when the server sends no "product_ids".
     */
    @SerializedName("product_ids")
    private List<String> productIds;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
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
