package com.velrivel.android.consumer.model.store.slot;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The available slots: {"items": [...], "total": N}, plus the whole answer in json, where the
 * server may explain an empty result.
 */
public class StoreSlots {
    @SerializedName("items")
    private List<StoreSlot> items = new ArrayList<>();
    /**
     * "json" is not read from the server by that name. The deserializer fills it with the whole
     * answer object.
     */
    @SerializedName("json")
    private JsonObject json;

    public List<StoreSlot> getItems() {
        return items;
    }

    /**
     * The setters are package-private so that only the deserializer in this package fills them.
     */
    void setItems(List<StoreSlot> items) {
        this.items = items;
    }

    public JsonObject getJson() {
        return json;
    }

    void setJson(JsonObject json) {
        this.json = json;
    }
}
