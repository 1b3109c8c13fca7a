/*
 * Immutable card data for a payment body. Unlike the instrument request, number, expiry and
 * security code all travel together in this one object.
 */
package com.velrivel.android.consumer.model.cybersource;

import com.google.gson.annotations.SerializedName;

/**
 * Cybersource paymentInformation.card of a payment request.
 */
public class CybersourcePaymentInformationCard {
    @SerializedName("number")
    private final String number;
    @SerializedName("expirationMonth")
    private final String expirationMonth;
    @SerializedName("expirationYear")
    private final String expirationYear;
    @SerializedName("securityCode")
    private final String securityCode;

    /**
     * Four strings in a fixed order (number, month, year, security code), so swapped arguments
     * still compile.
     */
    public CybersourcePaymentInformationCard(
            String number,
            String expirationMonth,
            String expirationYear,
            String securityCode) {
        this.number = number;
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear;
        this.securityCode = securityCode;
    }
}
