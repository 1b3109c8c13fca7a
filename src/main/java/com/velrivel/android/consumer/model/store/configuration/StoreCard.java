/*
 * Carries the texts of the store card screens: landing label and placeholder, profile card title
 * and copy, PIN and coupon labels, link label, instructions and copy. It also carries two flags on
 * whether a store card is needed. Gson fills it, setters can overwrite any field, and it parcels
 * itself through ModelParcel. Only the profile card title and link label can be read back through
 * getters.
 */
package com.velrivel.android.consumer.model.store.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.google.gson.annotations.SerializedName;

/**
 * Texts and rules of the store (loyalty) card screens.
 */
public class StoreCard implements Parcelable {
    public static final Creator<StoreCard> CREATOR = ModelParcel.creator(StoreCard.class);

    @SerializedName("landingLabel")
    private String landingLabel;
    @SerializedName("landingPlaceholder")
    private String landingPlaceholder;
    @SerializedName("profileCardTitle")
    private String profileCardTitle;
    @SerializedName("pinLabel")
    private String pinLabel;
    @SerializedName("profileCardCopy")
    private String profileCardCopy;
    @SerializedName("couponLabel")
    private String couponLabel;
    @SerializedName("linkLabel")
    private String linkLabel;
    @SerializedName("linkLabelInstructions")
    private String linkLabelInstructions;
    @SerializedName("linkCopy")
    private String linkCopy;
    /**
     * Both need-store-card flags are boxed Booleans. An absent key gives null, a third state
     * beside true and false, so code reading them must handle null.
     */
    @SerializedName("needStoreCardEnabled")
    private Boolean needStoreCardEnabled;
    @SerializedName("needStoreCardRequired")
    private Boolean needStoreCardRequired;

    public void setLandingLabel(String landingLabel) {
        this.landingLabel = landingLabel;
    }

    public void setLandingPlaceholder(String landingPlaceholder) {
        this.landingPlaceholder = landingPlaceholder;
    }

    /**
     * Returns the raw title, or null when the key was absent.
     */
    public String getProfileCardTitle() {
        return profileCardTitle;
    }

    public void setProfileCardTitle(String profileCardTitle) {
        this.profileCardTitle = profileCardTitle;
    }

    public void setPinLabel(String pinLabel) {
        this.pinLabel = pinLabel;
    }

    public void setProfileCardCopy(String profileCardCopy) {
        this.profileCardCopy = profileCardCopy;
    }

    public void setCouponLabel(String couponLabel) {
        this.couponLabel = couponLabel;
    }

    /**
     * Returns the link label as stored, with no fallback text.
     */
    public String getLinkLabel() {
        return linkLabel;
    }

    public void setLinkLabel(String linkLabel) {
        this.linkLabel = linkLabel;
    }

    public void setLinkLabelInstructions(String linkLabelInstructions) {
        this.linkLabelInstructions = linkLabelInstructions;
    }

    public void setLinkCopy(String linkCopy) {
        this.linkCopy = linkCopy;
    }

    /**
     * Accepts null, which puts the flag back into its unset state.
     */
    public void setNeedStoreCardEnabled(Boolean needStoreCardEnabled) {
        this.needStoreCardEnabled = needStoreCardEnabled;
    }

    public void setNeedStoreCardRequired(Boolean needStoreCardRequired) {
        this.needStoreCardRequired = needStoreCardRequired;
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
