/*
 * Immutable wrapper that puts the card number under number inside instrumentIdentifier.card of a
 * payment instrument body.
 */
package com.velrivel.android.consumer.model.cybersource;

import com.google.gson.annotations.SerializedName;

/**
 * Cybersource instrumentIdentifier.card: the card number.
 */
public class CybersourceInstrumentCard {
    @SerializedName("number")
    private final String number;

    public CybersourceInstrumentCard(String number) {
        this.number = number;
    }
}
