package com.velrivel.android.consumer.model.products;

import com.velrivel.android.consumer.helper.DataHelper;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Recent products come in the same page envelope as products, but an entry may wrap the product
 * as {"product": {...}}; the product itself is read either way. ApiBuilder can hand this Gson to
 * the plain product calls too (shared instance id), and their pages read the same.
 */
public class RecentProductsDeserializer extends ProductsDeserializer {
    /**
     * The wrapper is unwrapped only when "product" passes DataHelper's object check. Both paths
     * end in the parent's check, so a non-object entry still gives null.
     */
    @Override
    protected Product readProduct(JsonElement element, JsonDeserializationContext context) {
        if (element != null && element.isJsonObject()
                && DataHelper.validateObjectObject(element.getAsJsonObject(), "product")) {
            JsonObject wrapped = element.getAsJsonObject().getAsJsonObject("product");
            return super.readProduct(wrapped, context);
        }
        return super.readProduct(element, context);
    }
}
