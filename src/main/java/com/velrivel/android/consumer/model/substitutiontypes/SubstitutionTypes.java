package com.velrivel.android.consumer.model.substitutiontypes;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Substitution types: {"items": [...], "total": N}.
 */
public class SubstitutionTypes {
    @SerializedName("items")
    private List<SubstitutionType> items = new ArrayList<>();

    public List<SubstitutionType> getItems() {
        return items;
    }

    public void setItems(List<SubstitutionType> items) {
        this.items = items;
    }

    /**
     * The first type whose id equals the given one, or null.
     */
    public SubstitutionType findByTypeId(String value) {
        // A null list or null id gives null, and null entries are skipped. With duplicate ids, the
        // first one in list order wins.
        if (items == null || value == null) return null;
        for (SubstitutionType item : items) {
            if (item != null && value.equals(item.getId())) return item;
        }
        return null;
    }
}
