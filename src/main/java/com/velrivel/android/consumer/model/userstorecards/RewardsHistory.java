package com.velrivel.android.consumer.model.userstorecards;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of rewards history: {"items": [...], "total": N}.
 */
public class RewardsHistory {
    @SerializedName("items")
    private List<RewardHistory> items = new ArrayList<>();

    public List<RewardHistory> getItems() {
        return items;
    }

    /**
     * Adds the entries of a next page after the ones already here.
     */
    public void appendItems(RewardsHistory page) {
        // A null page, or a page with no items, changes nothing. Entries are added in page order,
        // and duplicates are kept.
        if (page == null || page.items == null) return;
        if (items == null) items = new ArrayList<>();
        items.addAll(page.items);
    }
}
