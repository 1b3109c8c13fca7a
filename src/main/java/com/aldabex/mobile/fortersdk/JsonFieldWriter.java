/*
 * Writes one key into a JSONObject, either the raw value or the result of JsonConverter.convert. A
 * JSONException is dropped silently, so a rejected value just leaves the object without that
 * write.
 */
package com.aldabex.mobile.fortersdk;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonFieldWriter {
    public static <T> void putConverted(JSONObject json, String key, JsonConverter.ValueConverter<T> converter, T value) {
        try {
            json.put(key, JsonConverter.convert(converter, value));
        } catch (JSONException e) {
        }
    }
    public static <T> void putValue(JSONObject json, String key, T value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
        }
    }
}
