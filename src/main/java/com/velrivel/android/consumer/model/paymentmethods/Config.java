/*
 * Holds the card summary of a saved payment method: card type, last digits, expiry and the nested
 * billing address.
 */
package com.velrivel.android.consumer.model.paymentmethods;

import com.google.gson.annotations.SerializedName;

/**
 * The card details of a saved payment method.
 */
public class Config {
    @SerializedName("type")
    private String type;
    @SerializedName("last_four")
    private String lastFour;
    /**
     * The expiry parts are boxed Integers, so an absent month or year reaches callers as null
     * rather than 0.
     */
    @SerializedName("expiry_month")
    private Integer expiryMonth;
    @SerializedName("expiry_year")
    private Integer expiryYear;
    @SerializedName("billing_address")
    private BillingAddress billingAddress;

    public String getType() {
        return type;
    }

    public String getLastFour() {
        return lastFour;
    }

    public Integer getExpiryMonth() {
        return expiryMonth;
    }

    public Integer getExpiryYear() {
        return expiryYear;
    }

    public BillingAddress getBillingAddress() {
        return billingAddress;
    }
}
