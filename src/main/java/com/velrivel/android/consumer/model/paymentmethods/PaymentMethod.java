/*
 * Maps one saved payment method and makes it Parcelable through ModelParcel; it has no setters, so
 * it stays as parsed.
 */
package com.velrivel.android.consumer.model.paymentmethods;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.google.gson.annotations.SerializedName;

/**
 * A saved payment method of the user and the provider that holds it.
 */
public class PaymentMethod implements Parcelable {
    /**
     * Rebuilds instances from a Parcel through ModelParcel; writeToParcel uses the same helper, so
     * both sides must stay in step.
     */
    public static final Creator<PaymentMethod> CREATOR = ModelParcel.creator(PaymentMethod.class);

    @SerializedName("id")
    private String id;
    @SerializedName("provider_identifier")
    private String providerIdentifier;
    @SerializedName("disclaimer")
    private String disclaimer;
    /**
     * Resolves to the Config of this package, which holds the card and billing details.
     */
    @SerializedName("config")
    private Config config;

    public String getId() {
        return id;
    }

    public String getProviderIdentifier() {
        return providerIdentifier;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public Config getConfig() {
        return config;
    }

    @Override
    public int describeContents() {
        // Reports no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ModelParcel.write(dest, this);
    }
}
