package com.velrivel.android.consumer.model.clover;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a Clover card token request: the card fields (encrypted PAN, expiry, cvv, zip).
 */
public class CloverParams {
    /**
     * Sent as-is under "card". Its keys are whatever the caller put in the object.
     */
    @SerializedName("card")
    private final JsonObject card;

    public CloverParams(JsonObject card) {
        this.card = card;
    }
}
