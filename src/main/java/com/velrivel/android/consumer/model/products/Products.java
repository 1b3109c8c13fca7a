/*
 * Holds one page of products as Gson or the deserializers in this package fill it from "items" and
 * "departments", and passes it between Android components as a Parcelable, with writeToParcel and
 * CREATOR both handing the work to ModelParcel.
 */
package com.velrivel.android.consumer.model.products;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.ModelParcel;
import com.velrivel.android.consumer.model.departments.Department;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of products: {"items": [...], "total": N, "departments": [...]}.
 */
public class Products implements Parcelable {
    /**
     * Android finds the Parcel creator by this exact name, so it must stay public static final
     * CREATOR.
     */
    public static final Creator<Products> CREATOR = ModelParcel.creator(Products.class);

    /**
     * Starts empty, and both deserializers in this package always set a non-null list.
     */
    @SerializedName("items")
    private List<Product> items = new ArrayList<>();
    /**
     * No initializer, so null here means the body had no usable departments array.
     */
    @SerializedName("departments")
    private List<Department> departments;

    public List<Product> getItems() {
        return items;
    }

    public void setItems(List<Product> items) {
        this.items = items;
    }

    public List<Department> getDepartments() {
        return departments;
    }

    public void setDepartments(List<Department> departments) {
        this.departments = departments;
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
