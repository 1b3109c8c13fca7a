/*
 * Turns a payment answer into a PaymentOrder, parsing its order object through
 * OrderDeserializer.read and keeping the full answer for later lookups.
 */
package com.velrivel.android.consumer.model.orders;

import com.velrivel.android.consumer.helper.DataHelper;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads {"order": {...}, ...provider keys}: the order as OrderDeserializer does, the whole answer
 * kept in json.
 */
public class PaymentOrderDeserializer implements JsonDeserializer<PaymentOrder> {
    @Override
    public PaymentOrder deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Unlike OrdersDeserializer, input that is not an object yields null rather than an empty
        // result.
        if (json == null || !json.isJsonObject()) return null;
        JsonObject jsonObject = json.getAsJsonObject();
        PaymentOrder paymentOrder = new PaymentOrder();
        // When DataHelper.validateObjectObject rejects the order key, order stays null, but json
        // is still stored below.
        if (DataHelper.validateObjectObject(jsonObject, "order")) {
            paymentOrder.setOrder(OrderDeserializer.read(jsonObject.getAsJsonObject("order")));
        }
        paymentOrder.setJson(jsonObject);
        return paymentOrder;
    }
}
