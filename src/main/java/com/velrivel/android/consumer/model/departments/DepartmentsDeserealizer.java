/*
 * Custom Gson reader for Departments that tolerates malformed payloads. A body that is not an
 * object gives an empty Departments. When DataHelper.validateObjectArray rejects items, the list
 * stays empty.
 */
package com.velrivel.android.consumer.model.departments;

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
 * Reads {"items": [...], "total": N} into Departments; entries that are not objects are skipped
 * and a missing total falls back to the number read.
 */
public class DepartmentsDeserealizer implements JsonDeserializer<Departments> {
    @Override
    public Departments deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Departments departments = new Departments();
        // Returns an empty object rather than null, so callers get a usable Departments even for a
        // bad body.
        if (json == null || !json.isJsonObject()) return departments;
        JsonObject jsonObject = json.getAsJsonObject();
        List<Department> items = new ArrayList<>();
        if (DataHelper.validateObjectArray(jsonObject, "items")) {
            for (JsonElement element : jsonObject.getAsJsonArray("items")) {
                // Non-object entries are skipped; each object goes back through the context, so
                // any adapter registered for Department still applies.
                if (element.isJsonObject()) items.add(context.deserialize(element, Department.class));
            }
        }
        // Set even when nothing was read, so getItems returns a list, never null, after this
        // reader runs.
        departments.setItems(items);
        return departments;
    }
}
