/*
 * Holds one row of a store card's rewards history as Gson maps it from JSON. Every field, amounts
 * and dates included, is kept as the text the server sent. Nothing is parsed, checked or formatted
 * here, so callers decide how to show or convert each value. A key missing from the response reads
 * back as null from its getter, so each caller has to handle a null for any field.
 */
package com.velrivel.android.consumer.model.userstorecards;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the rewards history of a store card.
 */
public class RewardHistory {
    @SerializedName("date")
    private String date;
    @SerializedName("type")
    private String type;
    @SerializedName("earned")
    private String earned;
    @SerializedName("redeemed")
    private String redeemed;
    @SerializedName("order_total")
    private String orderTotal;
    @SerializedName("store")
    private String store;
    @SerializedName("points")
    private String points;
    @SerializedName("status")
    private String status;
    @SerializedName("location")
    private String location;
    @SerializedName("expiration_date")
    private String expirationDate;

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public String getEarned() {
        return earned;
    }

    public String getRedeemed() {
        return redeemed;
    }

    public String getOrderTotal() {
        return orderTotal;
    }

    public String getStore() {
        return store;
    }

    public String getPoints() {
        return points;
    }

    public String getStatus() {
        return status;
    }

    public String getLocation() {
        return location;
    }

    public String getExpirationDate() {
        return expirationDate;
    }
}
