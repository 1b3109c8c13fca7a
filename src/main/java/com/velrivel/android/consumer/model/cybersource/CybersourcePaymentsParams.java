/*
 * Immutable top-level payment body joining the client reference, the card payment data, and the
 * order amount with billing details. It is built bottom up from the Cybersource part classes and
 * written out by Gson.
 */
package com.velrivel.android.consumer.model.cybersource;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a Cybersource payment (authorization) request, sent as JSON and signed.
 */
public class CybersourcePaymentsParams {
    @SerializedName("clientReferenceInformation")
    private final CybersourceClientReferenceInformation clientReferenceInformation;
    @SerializedName("paymentInformation")
    private final CybersourcePaymentInformation paymentInformation;
    @SerializedName("orderInformation")
    private final CybersourceOrderInformation orderInformation;

    /**
     * Arguments are stored as given and nothing rejects a null part; under Gson's default settings
     * such a part is left out of the JSON.
     */
    public CybersourcePaymentsParams(
            CybersourceClientReferenceInformation clientReferenceInformation,
            CybersourcePaymentInformation paymentInformation,
            CybersourceOrderInformation orderInformation) {
        this.clientReferenceInformation = clientReferenceInformation;
        this.paymentInformation = paymentInformation;
        this.orderInformation = orderInformation;
    }
}
