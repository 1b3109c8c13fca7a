package com.velrivel.android.consumer.model.cybersource;

import com.google.gson.annotations.SerializedName;

/**
 * Cybersource clientReferenceInformation: the merchant reference (the order id).
 */
public class CybersourceClientReferenceInformation {
    @SerializedName("code")
    private final String code;

    /**
     * Sent as {"code": ...}.
     */
    public CybersourceClientReferenceInformation(String code) {
        this.code = code;
    }
}
