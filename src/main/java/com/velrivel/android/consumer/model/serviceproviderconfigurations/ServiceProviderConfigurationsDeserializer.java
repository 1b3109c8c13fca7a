package com.velrivel.android.consumer.model.serviceproviderconfigurations;

import com.velrivel.android.consumer.helper.DataHelper;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Reads {"items": [...], "total": N}: each item object becomes a ServiceProviderConfiguration
 * holding it whole; entries that are not objects are skipped. A missing total falls back to the
 * number of items read.
 */
public class ServiceProviderConfigurationsDeserializer implements JsonDeserializer<ServiceProviderConfigurations> {
    /**
     * Non-object input gives no items and total 0.
     */
    @Override
    public ServiceProviderConfigurations deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        ArrayList<ServiceProviderConfiguration> items = new ArrayList<>();
        if (json == null || !json.isJsonObject()) return new ServiceProviderConfigurations(items, 0);
        JsonObject jsonObject = json.getAsJsonObject();
        if (DataHelper.validateObjectArray(jsonObject, "items")) {
            for (JsonElement element : jsonObject.getAsJsonArray("items")) {
                // Each item is kept whole as its JsonObject; entries that are not objects are
                // dropped.
                if (element.isJsonObject()) items.add(new ServiceProviderConfiguration(element.getAsJsonObject()));
            }
        }
        Integer total = DataHelper.validateObjectInt(jsonObject, "total");
        // For example, items [{...}, "x", {...}] with no "total" give 2 items and total 2.
        return new ServiceProviderConfigurations(items, total != null ? total : items.size());
    }
}
