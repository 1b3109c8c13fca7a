package com.velrivel.android.consumer.model.offers;

import com.google.gson.annotations.SerializedName;

/**
 * How close a list item is to the quantity that unlocks its offer.
 */
public class OfferProximity {
    @SerializedName("offer_proximity_message")
    private String offerProximityMessage;
    @SerializedName("quantity_minimum")
    private Double quantityMinimum;
    /**
     * This is an int, so a missing value reads as 0 and cannot be told apart from a real 0, unlike
     * quantityMinimum.
     */
    @SerializedName("required_quantity_to_avail_offer")
    private int requiredQuantityToAvailOffer;

    public String getOfferProximityMessage() {
        return offerProximityMessage;
    }

    /**
     * 0 when the server sends none.
     */
    public Double getQuantityMinimum() {
        return quantityMinimum != null ? quantityMinimum : 0.0;
    }

    public int getRequiredQuantityToAvailOffer() {
        return requiredQuantityToAvailOffer;
    }
}
