/*
 * Immutable pair that Gson writes as orderInformation of a payment body, nesting amountDetails and
 * billTo. Neither argument is checked, so a null part is simply stored.
 */
package com.velrivel.android.consumer.model.cybersource;

import com.google.gson.annotations.SerializedName;

/**
 * Cybersource orderInformation: amount and bill-to.
 */
public class CybersourceOrderInformation {
    @SerializedName("amountDetails")
    private final CybersourceOrderInformationAmountDetails amountDetails;
    @SerializedName("billTo")
    private final CybersourceBillTo billTo;

    public CybersourceOrderInformation(
            CybersourceOrderInformationAmountDetails amountDetails,
            CybersourceBillTo billTo) {
        this.amountDetails = amountDetails;
        this.billTo = billTo;
    }
}
