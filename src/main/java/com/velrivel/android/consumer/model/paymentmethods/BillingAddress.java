/*
 * Holds the billing details that a saved payment method's config carries, all as plain strings.
 */
package com.velrivel.android.consumer.model.paymentmethods;

import com.google.gson.annotations.SerializedName;

/**
 * The billing address saved with a payment method.
 */
public class BillingAddress {
    /**
     * Each field stays null when its key is absent; the zipcode and phone are kept as text rather
     * than numbers, and only one address line is mapped.
     */
    @SerializedName("billing_name")
    private String billingName;
    @SerializedName("billing_address_1")
    private String billingAddress1;
    @SerializedName("billing_city")
    private String billingCity;
    @SerializedName("billing_state")
    private String billingState;
    @SerializedName("billing_zipcode")
    private String billingZipcode;
    @SerializedName("billing_phone")
    private String billingPhone;

    public String getBillingName() {
        return billingName;
    }

    public String getBillingAddress1() {
        return billingAddress1;
    }

    public String getBillingCity() {
        return billingCity;
    }

    public String getBillingState() {
        return billingState;
    }

    public String getBillingZipcode() {
        return billingZipcode;
    }

    public String getBillingPhone() {
        return billingPhone;
    }
}
