/*
 * Builds the top-level body of a tokenization request, nesting Card and DeveloperApplication.
 * Every field is final and set once, so any change needs a new object.
 */
package com.velrivel.android.consumer.model.securenet;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a Securenet tokenization request.
 */
public class SecurenetParams {
    @SerializedName("publicKey")
    private final String publicKey;
    @SerializedName("addToVault")
    private final String addToVault;
    @SerializedName("card")
    private final Card card;
    @SerializedName("developerApplication")
    private final DeveloperApplication developerApplication;

    public SecurenetParams(
            String publicKey,
            String addToVault,
            Card card,
            DeveloperApplication developerApplication) {
        // Each value is stored unchanged; addToVault goes out as text, not as a JSON boolean.
        this.publicKey = publicKey;
        this.addToVault = addToVault;
        this.card = card;
        this.developerApplication = developerApplication;
    }
}
