package com.velrivel.android.consumer.model.orders;

import com.google.gson.annotations.SerializedName;

/**
 * How far a list is from a spend promotion: current amount against the goal.
 */
public class PromotionProximity {
    /**
     * The current amount is a Double and the goal an Integer, and either may be null; compare them
     * as doubles after a null check.
     */
    @SerializedName("current_amount")
    private Double currentAmount;
    @SerializedName("goal_amount")
    private Integer goalAmount;
    /**
     * Shown text from the server; nothing here builds it.
     */
    @SerializedName("promo_proximity_message")
    private String promoProximityMessage;

    public Double getCurrentAmount() {
        return currentAmount;
    }

    public Integer getGoalAmount() {
        return goalAmount;
    }

    public String getPromoProximityMessage() {
        return promoProximityMessage;
    }
}
