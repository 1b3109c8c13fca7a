package com.velrivel.android.consumer.helper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Small checks used while reading server JSON by hand: a missing key, a JSON null or a value of
 * another type never throws, it gives the fallback instead.
 */
public class DataHelper {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * The int to write for a nullable Integer: 0 for null.
     */
    public static int validateInteger(Integer value) {
        return value != null ? value : 0;
    }

    /**
     * The primitive at key as text (a number gives its digits), or null.
     */
    public static String validateObjectString(JsonObject object, String key) {
        JsonElement element = primitive(object, key);
        return element != null ? element.getAsString() : null;
    }

    /**
     * The number at key as an int, or null when it is missing or not a number.
     */
    public static Integer validateObjectInt(JsonObject object, String key) {
        JsonElement element = primitive(object, key);
        if (element == null || !element.getAsJsonPrimitive().isNumber()) return null;
        return element.getAsInt();
    }

    public static boolean validateObjectBoolean(JsonObject object, String key) {
        return validateObjectBoolean(object, key, false);
    }

    /**
     * The boolean at key; fallback when it is missing or not a boolean.
     */
    public static boolean validateObjectBoolean(JsonObject object, String key, boolean fallback) {
        JsonElement element = primitive(object, key);
        if (element == null || !element.getAsJsonPrimitive().isBoolean()) return fallback;
        return element.getAsBoolean();
    }

    /**
     * Whether key holds a JSON object.
     */
    public static boolean validateObjectObject(JsonObject object, String key) {
        return object != null && key != null && object.has(key) && object.get(key).isJsonObject();
    }

    /**
     * Whether key holds a JSON array.
     */
    public static boolean validateObjectArray(JsonObject object, String key) {
        return object != null && key != null && object.has(key) && object.get(key).isJsonArray();
    }

    private static JsonElement primitive(JsonObject object, String key) {
        if (object == null || key == null || !object.has(key)) return null;
        JsonElement element = object.get(key);
        return element.isJsonPrimitive() ? element : null;
    }
}
