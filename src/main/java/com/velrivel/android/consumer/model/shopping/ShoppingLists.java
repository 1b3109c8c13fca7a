/*
 * Wraps the shopping lists of one response and passes them between components as a Parcelable
 * through ModelParcel; only items is mapped, so a total in the body is dropped.
 */
package com.velrivel.android.consumer.model.shopping;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's shopping lists: {"items": [...], "total": N}.
 */
public class ShoppingLists implements Parcelable {
    public static final Creator<ShoppingLists> CREATOR = ModelParcel.creator(ShoppingLists.class);

    /**
     * Starts as an empty list, so a body with no items key gives an empty list rather than null.
     */
    @SerializedName("items")
    private List<ShoppingList> items = new ArrayList<>();

    public List<ShoppingList> getItems() {
        return items;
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
