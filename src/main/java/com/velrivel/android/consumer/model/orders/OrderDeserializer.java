package com.velrivel.android.consumer.model.orders;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads an order and keeps the whole server object in json (other_attributes, next_url and the
 * like are read from there).
 */
public class OrderDeserializer implements JsonDeserializer<Order> {
    @Override
    public Order deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // The context is not used; a null or non-object element gives null rather than an empty
        // Order.
        return read(json);
    }

    /**
     * Shared with OrdersDeserializer and PaymentOrderDeserializer, so every order read keeps its
     * raw object.
     */
    static Order read(JsonElement json) {
        if (json == null || !json.isJsonObject()) return null;
        JsonObject jsonObject = json.getAsJsonObject();
        // A plain Gson, not the context, so reading Order does not come back into this
        // deserializer.
        Order order = new Gson().fromJson(jsonObject, Order.class);
        // Set after fromJson so that fromJson cannot overwrite the raw object.
        order.setJson(jsonObject);
        return order;
    }
}
