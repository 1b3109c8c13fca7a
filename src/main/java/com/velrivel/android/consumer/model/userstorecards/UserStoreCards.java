/*
 * Wraps the user's store cards as Gson reads them from the "items" array. Only the list is mapped.
 */
package com.velrivel.android.consumer.model.userstorecards;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's store cards: {"items": [...], "total": N}.
 */
public class UserStoreCards {
    @SerializedName("items")
    private List<UserStoreCard> items = new ArrayList<>();

    public List<UserStoreCard> getItems() {
        return items;
    }
}
