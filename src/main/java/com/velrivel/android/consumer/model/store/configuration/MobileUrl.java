package com.velrivel.android.consumer.model.store.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.google.gson.annotations.SerializedName;

/**
 * A link of the store configuration (terms of service, privacy policy, billing...), opened in
 * the browser when external and in the app's web view otherwise.
 */
public class MobileUrl implements Parcelable {
    /**
     * CREATOR and writeToParcel both go through ModelParcel, so a change to one needs the same
     * change to the other.
     */
    public static final Creator<MobileUrl> CREATOR = ModelParcel.creator(MobileUrl.class);

    @SerializedName("identifier")
    private String identifier;
    @SerializedName("label")
    private String label;
    @SerializedName("url")
    private String url;
    @SerializedName("isExternal")
    private Boolean isExternal;

    public String getIdentifier() {
        return identifier;
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }

    /**
     * A missing or null "isExternal" counts as false, so such a link opens in the app's web view
     * and not in the browser.
     */
    public boolean getIsExternal() {
        return isExternal != null && isExternal;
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
