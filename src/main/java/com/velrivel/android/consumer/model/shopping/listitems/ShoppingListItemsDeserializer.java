/*
 * Builds a ShoppingListItems by reading each entry with ShoppingListItemDeserializer.read and
 * adding up quantities as it goes, then prefers the server's total_quantity over that sum.
 */
package com.velrivel.android.consumer.model.shopping.listitems;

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
 * Reads {"items": [...], "total": N, "total_quantity": Q}; each item as ShoppingListItemDeserializer
 * does. Without total_quantity the quantities of the items read are added up (whole units).
 */
public class ShoppingListItemsDeserializer implements JsonDeserializer<ShoppingListItems> {
    @Override
    public ShoppingListItems deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        ShoppingListItems listItems = new ShoppingListItems();
        // A missing or non-object body gives an empty result with a total of 0 instead of null.
        if (json == null || !json.isJsonObject()) return listItems;
        JsonObject jsonObject = json.getAsJsonObject();

        List<ShoppingListItem> items = new ArrayList<>();
        // Summed as a double because item quantities are Double and may have fractions.
        double quantity = 0;
        if (DataHelper.validateObjectArray(jsonObject, "items")) {
            for (JsonElement element : jsonObject.getAsJsonArray("items")) {
                ShoppingListItem item = ShoppingListItemDeserializer.read(element);
                // read returns null for entries that are not objects, so they are skipped and not
                // counted.
                if (item == null) continue;
                items.add(item);
                if (item.getQuantity() != null) quantity += item.getQuantity();
            }
        }
        listItems.setItems(items);
        Integer totalQuantity = DataHelper.validateObjectInt(jsonObject, "total_quantity");
        // The cast drops the fraction of the sum: quantities 1.5 and 2.25 add to 3.75 and give 3.
        listItems.setTotalQuantity(totalQuantity != null ? totalQuantity : (int) quantity);
        return listItems;
    }
}
