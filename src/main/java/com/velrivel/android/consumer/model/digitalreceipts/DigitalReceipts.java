/*
 * Gson fills the user's receipt list and the total from the response.
 */
package com.velrivel.android.consumer.model.digitalreceipts;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's digital receipts: {"items": [...], "total": N}.
 */
public class DigitalReceipts {
    @SerializedName("items")
    private List<DigitalReceiptsOrder> items = new ArrayList<>();
    /**
     * Integer rather than int, so an absent total stays null instead of 0; unboxing it then
     * throws.
     */
    @SerializedName("total")
    private Integer total;

    public List<DigitalReceiptsOrder> getItems() {
        return items;
    }

    public Integer getTotal() {
        return total;
    }
}
