/*
 * Immutable expiry and card type written under card in a payment instrument body; the card number
 * travels separately through CybersourceInstrumentIdentifier.
 */
package com.velrivel.android.consumer.model.cybersource;

import com.google.gson.annotations.SerializedName;

/**
 * Cybersource card of a payment instrument: expiry and card type.
 */
public class CybersourceCard {
    @SerializedName("expirationMonth")
    private final String expirationMonth;
    @SerializedName("expirationYear")
    private final String expirationYear;
    @SerializedName("type")
    private final String type;

    /**
     * Month and year are strings, so any padding or digit count is sent exactly as the caller
     * gives it.
     */
    public CybersourceCard(String expirationMonth, String expirationYear, String type) {
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear;
        this.type = type;
    }
}
