package com.velrivel.android.consumer.model.payeezy;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a Payeezy token request: the RSA-encrypted card block.
 */
public class PayeezyParams {
    /**
     * Final and set only through the constructor; the key is camel case, unlike the other models.
     */
    @SerializedName("encryptedData")
    private final String encryptedData;

    public PayeezyParams(String encryptedData) {
        this.encryptedData = encryptedData;
    }
}
