/*
 * Represents a store tag (fulfillment or payment type) with its id, identifier, name, sort
 * sequence, free-form config and the full server object. It parcels itself through ModelParcel.
 * The json field is set through the package-private setJson.
 */
package com.velrivel.android.consumer.model.tags;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * A store tag: a fulfillment type or a payment type, with its free-form config. json keeps the
 * server object.
 */
public class Tag implements Parcelable {
    public static final Creator<Tag> CREATOR = ModelParcel.creator(Tag.class);

    @SerializedName("id")
    private String id;
    @SerializedName("identifier")
    private String identifier;
    @SerializedName("name")
    private String name;
    /**
     * A primitive int, so an absent sequence key gives 0, not null.
     */
    @SerializedName("sequence")
    private int sequence;
    /**
     * Holds the tag's config object as Gson maps it. A config that is not an object is removed
     * before parsing, as the TagDeserializer in the same package does, so this field stays null.
     */
    @SerializedName("config")
    private JsonObject config;
    @SerializedName("json")
    private JsonObject json;

    public String getId() {
        return id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Boxes the int field, so the result is never null; an absent key reads as 0.
     */
    public Integer getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public JsonObject getConfig() {
        return config;
    }

    public JsonObject getJson() {
        return json;
    }

    /**
     * Package-private, so only code in the tags package can attach the server object.
     */
    void setJson(JsonObject json) {
        this.json = json;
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
