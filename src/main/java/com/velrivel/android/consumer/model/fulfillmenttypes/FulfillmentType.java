/*
 * Holds one fulfillment type and travels between Android components as a Parcelable through
 * ModelParcel. id, identifier and name have only getters. title and storeLocatorSearchInstructions
 * can only be set, while fulfillmentLabel can be both set and read.
 */
package com.velrivel.android.consumer.model.fulfillmenttypes;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.google.gson.annotations.SerializedName;

/**
 * A fulfillment type (pick up, delivery...). title, fulfillmentLabel and
 * storeLocatorSearchInstructions are set by the app from the store configuration.
 */
public class FulfillmentType implements Parcelable {
    /**
     * Android needs this CREATOR to rebuild the object from a Parcel; it comes from ModelParcel,
     * as writeToParcel does, so both directions use one helper.
     */
    public static final Creator<FulfillmentType> CREATOR = ModelParcel.creator(FulfillmentType.class);

    @SerializedName("id")
    private String id;
    @SerializedName("identifier")
    private String identifier;
    @SerializedName("name")
    private String name;
    /**
     * Also mapped to a JSON key, so any server value is read here first and then replaced if the
     * app calls setTitle.
     */
    @SerializedName("title")
    private String title;
    @SerializedName("fulfillment_label")
    private String fulfillmentLabel;
    @SerializedName("store_locator_search_instructions")
    private String storeLocatorSearchInstructions;

    public String getId() {
        return id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFulfillmentLabel() {
        return fulfillmentLabel;
    }

    public void setFulfillmentLabel(String fulfillmentLabel) {
        this.fulfillmentLabel = fulfillmentLabel;
    }

    public void setStoreLocatorSearchInstructions(String storeLocatorSearchInstructions) {
        this.storeLocatorSearchInstructions = storeLocatorSearchInstructions;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ModelParcel.write(dest, this);
    }
}
