/*
 * Passes two config-entry lookups straight through to RemoteConfigUtils, with nothing added.
 */
package com.aldabex.mobile.fortersdk;

import org.json.JSONObject;

public final class ConfigUtils {

    private ConfigUtils() {
    }

    public static ConfigEntry findConfigEntry(ConfigEntry[] entries, String name) {
        return RemoteConfigUtils.findConfigEntry(entries, name);
    }

    public static JSONObject getConfigObject(ConfigEntry[] entries, String name) {
        return RemoteConfigUtils.getConfigObject(entries, name);
    }
}
