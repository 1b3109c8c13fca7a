/*
 * Parses a remote configuration body, a JSON array of features, and indexes each feature by its
 * featureName as a ConfigGroup. It keeps the raw array in features, and getGroup reads the index.
 */
package com.aldabex.mobile.fortersdk;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A decoded remote configuration: an array of features, each
 * {"featureName": ..., "status": ..., "disabled": ..., "config": {key: value}}.
 */
public final class ConfigResult {

    /** Empty when nothing was fetched. */
    public final JSONArray features;
    /**
     * Keyed by featureName; a name that appears twice keeps its last feature.
     */
    private final HashMap<String, ConfigGroup> groups = new HashMap<>();

    public ConfigResult() {
        features = new JSONArray();
    }

    public ConfigResult(String body) throws JSONException {
        // A body that is not a JSON array, or a feature without featureName, throws, and no result
        // is built.
        features = new JSONArray(body);
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.getJSONObject(i);
            // An absent status stays null, and an absent "disabled" reads as false.
            groups.put(feature.getString("featureName"), new ConfigGroup(feature.optString("status", null),
                    feature.optBoolean("disabled"), RemoteConfigUtils.toConfigEntries(feature.optJSONObject("config"))));
        }
    }

    public ConfigGroup getGroup(String name) {
        // Null for a name no feature used.
        return groups.get(name);
    }
}
