/*
 * Maps a checkout payment type with its settings and the picked option, and makes it Parcelable
 * through ModelParcel.
 */
package com.velrivel.android.consumer.model.paymenttypes;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.google.gson.annotations.SerializedName;

/**
 * A payment type chosen at checkout, its settings and the option picked for it.
 */
public class PaymentType implements Parcelable {
    public static final Creator<PaymentType> CREATOR = ModelParcel.creator(PaymentType.class);

    @SerializedName("identifier")
    private String identifier;
    /**
     * Resolves to the Config class of the paymenttypes package, not the paymentmethods one,
     * because nothing imports another Config.
     */
    @SerializedName("config")
    private Config config;
    /**
     * Kept as a plain String; nothing here checks it against the options in config.
     */
    @SerializedName("selected_option")
    private String selectedOption;

    public String getIdentifier() {
        return identifier;
    }

    public Config getConfig() {
        return config;
    }

    public String getSelectedOption() {
        return selectedOption;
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
