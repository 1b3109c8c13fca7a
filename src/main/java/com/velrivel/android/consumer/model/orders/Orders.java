/*
 * Wraps one page of Order objects so that the page can travel in a Parcel through ModelParcel.
 */
package com.velrivel.android.consumer.model.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of orders: {"items": [...], "total": N}.
 */
public class Orders implements Parcelable {
    public static final Creator<Orders> CREATOR = ModelParcel.creator(Orders.class);

    /**
     * Starts empty; the page's total key has no field here, and OrdersDeserializer replaces this
     * list wholesale.
     */
    @SerializedName("items")
    private List<Order> items = new ArrayList<>();

    public List<Order> getItems() {
        return items;
    }

    /**
     * Package-private, so only code in this package, such as OrdersDeserializer, can swap the
     * list.
     */
    void setItems(List<Order> items) {
        this.items = items;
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
