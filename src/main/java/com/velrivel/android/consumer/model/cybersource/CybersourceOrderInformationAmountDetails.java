/*
 * Immutable holder for the order total and its currency.
 */
package com.velrivel.android.consumer.model.cybersource;

import com.google.gson.annotations.SerializedName;

/**
 * Cybersource orderInformation.amountDetails: amount and currency.
 */
public class CybersourceOrderInformationAmountDetails {
    /**
     * A String, so the amount is sent exactly as the caller formatted it, with no rounding or
     * number conversion here.
     */
    @SerializedName("totalAmount")
    private final String totalAmount;
    @SerializedName("currency")
    private final String currency;

    public CybersourceOrderInformationAmountDetails(String totalAmount, String currency) {
        this.totalAmount = totalAmount;
        this.currency = currency;
    }
}
