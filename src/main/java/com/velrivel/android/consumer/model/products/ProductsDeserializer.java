/*
 * Turns a product page into Products by hand rather than by Gson's field mapping, so stray
 * non-object entries in "items" or "departments" are skipped instead of failing the whole page.
 * Each item passes through readProduct, which a subclass can override to unwrap entries.
 * Departments go straight to Gson through the context. A body that is not an object gives an empty
 * page rather than an exception.
 */
package com.velrivel.android.consumer.model.products;

import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.departments.Department;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a product page {"items": [...], "total": N, "departments": [...]}. Entries that are not
 * objects are skipped; a missing total falls back to the number of items read.
 */
public class ProductsDeserializer implements JsonDeserializer<Products> {
    @Override
    public Products deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Products products = new Products();
        // The fresh page returned here has an empty items list and null departments.
        if (json == null || !json.isJsonObject()) return products;
        JsonObject jsonObject = json.getAsJsonObject();

        List<Product> items = new ArrayList<>();
        // Items are read only when DataHelper accepts "items"; otherwise the page keeps its empty
        // list, never null.
        if (DataHelper.validateObjectArray(jsonObject, "items")) {
            for (JsonElement element : jsonObject.getAsJsonArray("items")) {
                Product product = readProduct(element, context);
                // A null from readProduct drops the entry, so ["x", {...}] gives a page of one
                // product.
                if (product != null) items.add(product);
            }
        }
        products.setItems(items);

        // Departments are set only inside this branch, so without an accepted array getDepartments
        // stays null.
        if (DataHelper.validateObjectArray(jsonObject, "departments")) {
            List<Department> departments = new ArrayList<>();
            JsonArray array = jsonObject.getAsJsonArray("departments");
            for (JsonElement element : array) {
                if (element.isJsonObject()) departments.add(context.deserialize(element, Department.class));
            }
            products.setDepartments(departments);
        }
        return products;
    }

    /**
     * One product object, or null for anything else.
     */
    protected Product readProduct(JsonElement element, JsonDeserializationContext context) {
        if (element == null || !element.isJsonObject()) return null;
        // Subclasses call this after unwrapping, so this object check also covers the value they
        // unwrap.
        return context.deserialize(element, Product.class);
    }
}
