package com.velrivel.android.consumer.model.orders;

import com.google.gson.annotations.SerializedName;

/**
 * One tip choice of a gratuity fee: a percent and the amount it comes to, or (isText) a field
 * for a typed amount.
 */
public class FeeOption {
    /**
     * This is an int, so a missing sequence reads as 0.
     */
    @SerializedName("sequence")
    private int sequence;
    @SerializedName("label")
    private String label;
    @SerializedName("percent")
    private Double percent;
    @SerializedName("value")
    private Double value;
    @SerializedName("is_text")
    private Boolean isText;
    @SerializedName("is_default")
    private Boolean isDefault;

    public int getSequence() {
        return sequence;
    }

    public String getLabel() {
        return label;
    }

    public Double getPercent() {
        return percent;
    }

    public Double getValue() {
        return value;
    }

    /**
     * A missing or null "is_text" reads as false. The same holds for getIsDefault.
     */
    public boolean getIsText() {
        return isText != null && isText;
    }

    public boolean getIsDefault() {
        return isDefault != null && isDefault;
    }
}
