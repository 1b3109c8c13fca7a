package com.velrivel.android.consumer.model.paymenttypes;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;

/**
 * An entry of a payment type's config "options" list. No field of it is read by the app, so none is
 * mapped; it only travels inside Config.
 */
public class Option implements Parcelable {
    /**
     * CREATOR and writeToParcel both go through ModelParcel; keep them paired if either changes.
     */
    public static final Creator<Option> CREATOR = ModelParcel.creator(Option.class);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ModelParcel.write(dest, this);
    }
}
