package com.velrivel.android.consumer.model.subapps;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.google.gson.annotations.SerializedName;

/**
 * A store brand the app can be switched to, with the asset key of its configuration.
 */
public class SubApp implements Parcelable {
    /**
     * CREATOR and writeToParcel both use ModelParcel and must change together.
     */
    public static final Creator<SubApp> CREATOR = ModelParcel.creator(SubApp.class);

    @SerializedName("name")
    private String name;
    /**
     * The key is "asset_key" in snake case. It names the configuration asset used when switching
     * to this brand.
     */
    @SerializedName("asset_key")
    private String assetKey;

    public String getName() {
        return name;
    }

    public String getAssetKey() {
        return assetKey;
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
