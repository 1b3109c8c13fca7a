/*
 * Builds an Orders page by hand, passing each entry of items to OrderDeserializer.read so that
 * every order keeps its source JSON.
 */
package com.velrivel.android.consumer.model.orders;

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
 * Reads {"items": [...], "total": N}; each order as OrderDeserializer does.
 */
public class OrdersDeserializer implements JsonDeserializer<Orders> {
    @Override
    public Orders deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Orders orders = new Orders();
        // Input that is not a JSON object gives an empty page, never null.
        if (json == null || !json.isJsonObject()) return orders;
        JsonObject jsonObject = json.getAsJsonObject();
        List<Order> items = new ArrayList<>();
        // Items are read only when DataHelper.validateObjectArray accepts the key; otherwise the
        // page stays empty.
        if (DataHelper.validateObjectArray(jsonObject, "items")) {
            for (JsonElement element : jsonObject.getAsJsonArray("items")) {
                Order order = OrderDeserializer.read(element);
                // Entries that are not JSON objects come back null from read and are dropped, so
                // the list can be shorter than the server's array.
                if (order != null) items.add(order);
            }
        }
        orders.setItems(items);
        return orders;
    }
}
