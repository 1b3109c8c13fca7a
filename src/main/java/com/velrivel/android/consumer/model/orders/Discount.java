package com.velrivel.android.consumer.model.orders;

import com.google.gson.annotations.SerializedName;

/**
 * A discount line of a list or order; discount is the display amount.
 */
public class Discount {
    @SerializedName("label")
    private String label;
    /**
     * The amount stays as the text sent. Nothing here parses it into a number.
     */
    @SerializedName("discount")
    private String discount;

    public String getLabel() {
        return label;
    }

    public String getDiscount() {
        return discount;
    }
}
