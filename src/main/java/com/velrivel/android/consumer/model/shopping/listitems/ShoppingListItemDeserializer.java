package com.velrivel.android.consumer.model.shopping.listitems;

import com.velrivel.android.consumer.helper.DataHelper;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads a list item. The server sends "varieties" as an object when options were chosen and as
 * an empty array or null when not; only the object form is kept, so the model never fails on
 * the other forms.
 */
public class ShoppingListItemDeserializer implements JsonDeserializer<ShoppingListItem> {
    @Override
    public ShoppingListItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return read(json);
    }

    /**
     * Called by ShoppingListItemsDeserializer for each array element. Anything but a JSON object
     * gives null, and that caller skips it.
     */
    static ShoppingListItem read(JsonElement json) {
        if (json == null || !json.isJsonObject()) return null;
        // Works on a copy, so removing "varieties" below leaves the caller's tree unchanged.
        JsonObject jsonObject = json.getAsJsonObject().deepCopy();
        JsonObject varieties = DataHelper.validateObjectObject(jsonObject, "varieties")
                ? jsonObject.getAsJsonObject("varieties") : null;
        // Taken out before Gson runs, so an empty array or null never reaches the varieties field.
        // The object form is set back afterwards.
        jsonObject.remove("varieties");
        ShoppingListItem item = new Gson().fromJson(jsonObject, ShoppingListItem.class);
        item.setVarieties(varieties);
        return item;
    }
}
