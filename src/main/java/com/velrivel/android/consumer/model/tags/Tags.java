package com.velrivel.android.consumer.model.tags;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags of one type: {"items": [...], "total": N}.
 */
public class Tags {
    @SerializedName("items")
    private List<Tag> items = new ArrayList<>();

    public List<Tag> getItems() {
        return items;
    }

    /**
     * The first tag with this id, or null.
     */
    public Tag findById(String id) {
        // A null list or null id gives null, and null tags are skipped. With duplicate ids, the
        // earliest tag in list order wins.
        if (items == null || id == null) return null;
        for (Tag tag : items) {
            if (tag != null && id.equals(tag.getId())) return tag;
        }
        return null;
    }

    /**
     * The first tag with this identifier, or null.
     */
    public Tag findByIdentifier(String identifier) {
        // Same rules as findById, but matched on identifier instead of id.
        if (items == null || identifier == null) return null;
        for (Tag tag : items) {
            if (tag != null && identifier.equals(tag.getIdentifier())) return tag;
        }
        return null;
    }
}
