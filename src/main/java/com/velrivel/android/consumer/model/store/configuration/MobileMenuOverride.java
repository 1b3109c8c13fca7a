package com.velrivel.android.consumer.model.store.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;

/**
 * An entry of mobileMenuOverrides. The app reads menu overrides from the raw configuration
 * (mobileMenuConfig), so no field of an entry is mapped.
 */
public class MobileMenuOverride implements Parcelable {
    /**
     * With no mapped fields, Gson reads each entry as an empty object. The list keeps only how
     * many entries there were.
     */
    public static final Creator<MobileMenuOverride> CREATOR = ModelParcel.creator(MobileMenuOverride.class);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ModelParcel.write(dest, this);
    }
}
