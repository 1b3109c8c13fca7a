/*
 * Holds one page of coupons as Gson reads it, together with the departments and the user's points
 * balance sent with that page.
 */
package com.velrivel.android.consumer.model.coupons;

import com.velrivel.android.consumer.model.departments.Department;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of coupons: {"items": [...], "total": N, "departments": [...], "user_points_balance": P}.
 */
public class Coupons {
    /**
     * Starts as an empty list, so it stays empty rather than null when the key is absent.
     */
    @SerializedName("items")
    private List<Coupon> items = new ArrayList<>();
    /**
     * A primitive int, so an absent total reads as 0.
     */
    @SerializedName("total")
    private int total;
    @SerializedName("departments")
    private List<Department> departments;
    /**
     * Integer rather than int, so null tells an absent balance apart from a balance of 0.
     */
    @SerializedName("user_points_balance")
    private Integer user_points_balance;

    public List<Coupon> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }

    public List<Department> getDepartments() {
        return departments;
    }

    public Integer getUser_points_balance() {
        return user_points_balance;
    }

    /**
     * Lets the balance held by this page be replaced without reading the page again.
     */
    public void setUser_points_balance(Integer user_points_balance) {
        this.user_points_balance = user_points_balance;
    }
}
