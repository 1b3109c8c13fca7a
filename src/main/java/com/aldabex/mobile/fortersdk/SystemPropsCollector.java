/*
 * Builds a JSON object of system properties from the "keys" array of the systemProps config, with
 * one entry per key read through SystemPropertyReader.
 */
package com.aldabex.mobile.fortersdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The system properties listed under "keys" in the "systemProps" config; null without that
 * config.
 */
public final class SystemPropsCollector {

    private SystemPropsCollector() {
    }

    public static JSONObject getSystemProps() throws JSONException {
        ConfigEntry[] entries = EventConfigs.getConfig("systemProps");
        if (entries == null) {
            return null;
        }
        JSONObject props = new JSONObject();
        JSONArray keys = RemoteConfigUtils.getConfigArray(entries, "keys");
        // A config without "keys" gives an empty object, not null; null is returned only when the
        // systemProps config is missing. Each value is read with a null default and passed through
        // CollectionUtils.safeValue.
        for (int i = 0; keys != null && i < keys.length(); i++) {
            String key = keys.optString(i);
            props.put(key, CollectionUtils.safeValue(SystemPropertyReader.get(key, null)));
        }
        return props;
    }
}
