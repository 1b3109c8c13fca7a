package com.velrivel.android.consumer.model.shopping;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads a shopping list and keeps the whole server object in json, so screens can read keys the
 * model has no field for. A plain Gson maps the fields (the context would call this again).
 */
public class ShoppingListDeserializer implements JsonDeserializer<ShoppingList> {
    /**
     * Non-object input gives null.
     */
    @Override
    public ShoppingList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || !json.isJsonObject()) return null;
        JsonObject jsonObject = json.getAsJsonObject();
        // A fresh Gson has no custom adapters registered, so nested types are mapped by plain
        // reflection too.
        ShoppingList shoppingList = new Gson().fromJson(jsonObject, ShoppingList.class);
        // Stores the same JsonObject instance that was parsed, without a copy.
        shoppingList.setJson(jsonObject);
        return shoppingList;
    }
}
