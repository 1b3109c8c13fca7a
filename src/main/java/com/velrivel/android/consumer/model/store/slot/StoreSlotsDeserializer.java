/*
 * Builds StoreSlots from the slot list answer. Each object entry under items goes to the Gson
 * context as a StoreSlot, and the original object is kept for later reading.
 */
package com.velrivel.android.consumer.model.store.slot;

import com.velrivel.android.consumer.helper.DataHelper;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads {"items": [...], "total": N} and keeps the whole answer in json. Slot entries that are
 * not objects are skipped.
 */
public class StoreSlotsDeserializer implements JsonDeserializer<StoreSlots> {
    @Override
    public StoreSlots deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        StoreSlots storeSlots = new StoreSlots();
        // A null or non-object answer yields an empty StoreSlots rather than null, with an empty
        // items list and json left null.
        if (json == null || !json.isJsonObject()) return storeSlots;
        JsonObject jsonObject = json.getAsJsonObject();
        List<StoreSlot> items = new ArrayList<>();
        // The loop runs only when DataHelper.validateObjectArray accepts the items key; otherwise
        // items stays an empty list.
        if (DataHelper.validateObjectArray(jsonObject, "items")) {
            for (JsonElement element : jsonObject.getAsJsonArray("items")) {
                // JsonNull, primitives and nested arrays fail isJsonObject and are dropped. Given
                // items [{...}, 3, null], only the first becomes a StoreSlot.
                if (element.isJsonObject()) items.add(context.deserialize(element, StoreSlot.class));
            }
        }
        storeSlots.setItems(items);
        // Stores the parsed object itself, not a copy, so total and any other keys stay readable
        // through getJson.
        storeSlots.setJson(jsonObject);
        return storeSlots;
    }
}
