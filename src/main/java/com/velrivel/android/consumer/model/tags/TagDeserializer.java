package com.velrivel.android.consumer.model.tags;

import com.velrivel.android.consumer.helper.DataHelper;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads a tag and keeps the server object in json. A config that is not an object
 * (null, or an empty array) leaves config null.
 */
public class TagDeserializer implements JsonDeserializer<Tag> {
    @Override
    public Tag deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Input that is not an object yields null, not an empty tag.
        if (json == null || !json.isJsonObject()) return null;
        JsonObject jsonObject = json.getAsJsonObject();
        // The removal works on a copy, so the object kept in json still holds the original
        // "config".
        JsonObject copy = jsonObject.deepCopy();
        if (!DataHelper.validateObjectObject(copy, "config")) copy.remove("config");
        // A fresh Gson is used instead of context, because context would call this deserializer
        // again for Tag.
        Tag tag = new Gson().fromJson(copy, Tag.class);
        tag.setJson(jsonObject);
        return tag;
    }
}
