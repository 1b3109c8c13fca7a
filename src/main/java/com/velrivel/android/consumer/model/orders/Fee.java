package com.velrivel.android.consumer.model.orders;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A fee line of a list or order. fee is the display amount. A fee of type "gratuity" may offer
 * tipOptions; a parent fee may carry otherAttributesFees.
 */
public class Fee {
    @SerializedName("identifier")
    private String identifier;
    @SerializedName("label")
    private String label;
    @SerializedName("fee")
    private String fee;
    @SerializedName("description")
    private String description;
    @SerializedName("type")
    private String type;
    /**
     * Child fees use the same class, so a child can hold its own children. Code walking them must
     * handle null at each level.
     */
    @SerializedName("other_attributes_fees")
    private Fee[] otherAttributesFees;
    @SerializedName("tip_options")
    private List<FeeOption> tipOptions;

    public String getIdentifier() {
        return identifier;
    }

    public String getLabel() {
        return label;
    }

    public String getFee() {
        return fee;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The value is not checked here. Compare it with "gratuity" to decide whether tipOptions
     * apply.
     */
    public String getType() {
        return type;
    }

    public Fee[] getOtherAttributesFees() {
        return otherAttributesFees;
    }

    public List<FeeOption> getTipOptions() {
        return tipOptions;
    }
}
