package com.velrivel.android.consumer.model.products;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a single product object (products/{id}) into a Products page of one, so the caller gets
 * the same type as from a list call. A body that is already a page is read as a page.
 */
public class ProductDeserializer implements JsonDeserializer<Products> {
    @Override
    public Products deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A body with an items key is read as a page, even when it is a single product that
        // happens to carry that key.
        if (json != null && json.isJsonObject() && json.getAsJsonObject().has("items")) {
            // A new ProductsDeserializer per call, given the same context.
            return new ProductsDeserializer().deserialize(json, typeOfT, context);
        }
        Products products = new Products();
        List<Product> items = new ArrayList<>();
        // A null or non-object body gives an empty page, not null.
        if (json != null && json.isJsonObject()) {
            // Asks the context for Product, not Products, so the call does not come back into this
            // deserializer.
            items.add(context.deserialize(json, Product.class));
        }
        // items is always set, so the page never holds a null list from here.
        products.setItems(items);
        return products;
    }
}
