/*
 * Carries the items of one list and their quantity total between components, built by
 * ShoppingListItemsDeserializer and parceled through ModelParcel; the total key of the body is not
 * mapped here.
 */
package com.velrivel.android.consumer.model.shopping.listitems;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one list: {"items": [...], "total": N, "total_quantity": Q}, Q being the sum of
 * the item quantities (the cart badge).
 */
public class ShoppingListItems implements Parcelable {
    public static final Creator<ShoppingListItems> CREATOR = ModelParcel.creator(ShoppingListItems.class);

    @SerializedName("items")
    private List<ShoppingListItem> items = new ArrayList<>();
    /**
     * Set by the deserializer from total_quantity or from the summed item quantities; editing
     * items later does not update it.
     */
    @SerializedName("total_quantity")
    private int totalQuantity;

    public List<ShoppingListItem> getItems() {
        return items;
    }

    public void setItems(List<ShoppingListItem> items) {
        this.items = items;
    }

    public int getTotalQuantity() {
        return totalQuantity;
    }

    /**
     * Package-private: only the deserializer in this package sets the total.
     */
    void setTotalQuantity(int totalQuantity) {
        this.totalQuantity = totalQuantity;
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
