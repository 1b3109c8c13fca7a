/*
 * Immutable wrapper that nests a CybersourceInstrumentCard under card, giving the
 * instrumentIdentifier object of a payment instrument body.
 */
package com.velrivel.android.consumer.model.cybersource;

import com.google.gson.annotations.SerializedName;

/**
 * Cybersource instrumentIdentifier of a payment instrument.
 */
public class CybersourceInstrumentIdentifier {
    @SerializedName("card")
    private final CybersourceInstrumentCard card;

    public CybersourceInstrumentIdentifier(CybersourceInstrumentCard card) {
        this.card = card;
    }
}
