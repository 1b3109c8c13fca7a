package com.velrivel.android.consumer.model.substitutiontypes;

import com.google.gson.annotations.SerializedName;

/**
 * What to do when an item is out of stock (identifier such as "specific_substitution").
 */
public class SubstitutionType {
    /**
     * "id" and "identifier" are separate keys. findByTypeId compares id, not the identifier text.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("identifier")
    private String identifier;
    @SerializedName("name")
    private String name;

    public String getId() {
        return id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }
}
