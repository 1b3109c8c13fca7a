/*
 * Maps the coupon data a product carries and lets it travel in a Parcel through ModelParcel.
 */
package com.velrivel.android.consumer.model.products;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.google.gson.annotations.SerializedName;

/**
 * The clippable coupon attached to a product.
 */
public class ClippableOffer implements Parcelable {
    public static final Creator<ClippableOffer> CREATOR = ModelParcel.creator(ClippableOffer.class);

    /**
     * The field and getter keep the JSON key's underscore spelling.
     */
    @SerializedName("reference_id")
    private String reference_id;
    @SerializedName("name")
    private String name;
    @SerializedName("cover_image_url")
    private String coverImageUrl;
    /**
     * Boxed so that a missing flag stays null here; getIsClipped folds that into false, so callers
     * never see three states.
     */
    @SerializedName("is_clipped")
    private Boolean isClipped;

    public String getReference_id() {
        return reference_id;
    }

    public String getName() {
        return name;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    /**
     * A missing flag reads as not clipped.
     */
    public boolean getIsClipped() {
        return isClipped != null && isClipped;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Delegates to ModelParcel and ignores flags; CREATOR must read back what this writes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ModelParcel.write(dest, this);
    }
}
