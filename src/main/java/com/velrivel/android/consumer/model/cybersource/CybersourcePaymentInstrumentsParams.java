/*
 * Immutable top-level body that combines the card expiry and type, the billing details and the
 * instrument identifier carrying the number; Gson writes each under its own key.
 */
package com.velrivel.android.consumer.model.cybersource;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a Cybersource payment instrument (tokenization) request.
 */
public class CybersourcePaymentInstrumentsParams {
    @SerializedName("card")
    private final CybersourceCard card;
    @SerializedName("billTo")
    private final CybersourceBillTo billTo;
    @SerializedName("instrumentIdentifier")
    private final CybersourceInstrumentIdentifier instrumentIdentifier;

    /**
     * Nothing is checked or copied, so Gson serializes the parts exactly as they stand when it
     * runs.
     */
    public CybersourcePaymentInstrumentsParams(
            CybersourceCard card,
            CybersourceBillTo billTo,
            CybersourceInstrumentIdentifier instrumentIdentifier) {
        this.card = card;
        this.billTo = billTo;
        this.instrumentIdentifier = instrumentIdentifier;
    }
}
