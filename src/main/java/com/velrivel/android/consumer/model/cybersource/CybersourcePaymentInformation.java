/*
 * Immutable wrapper placing a CybersourcePaymentInformationCard under card, which becomes
 * paymentInformation in a payment body.
 */
package com.velrivel.android.consumer.model.cybersource;

import com.google.gson.annotations.SerializedName;

/**
 * Cybersource paymentInformation of a payment request.
 */
public class CybersourcePaymentInformation {
    @SerializedName("card")
    private final CybersourcePaymentInformationCard card;

    public CybersourcePaymentInformation(CybersourcePaymentInformationCard card) {
        this.card = card;
    }
}
