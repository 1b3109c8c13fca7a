/*
 * Looks up string key-value config entries and parses their values as JSON. It also builds a
 * configuration from a base one plus the keysOverride map of the globalConfiguration feature in a
 * runtime config array. Status-code helpers decide whether a config group came back without a
 * server error. Failures are caught and reported instead of thrown, and yield null, an empty array
 * or the base configuration.
 */
package com.aldabex.mobile.fortersdk;

import com.aldabex.mobile.fortersdk.models.AldabexSDKConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RemoteConfigUtils {
    /**
     * Linear search that returns the first entry whose key equals featureName. A null element
     * raises an exception that is caught, so null is returned even if a later entry matches.
     */
    public static ConfigEntry findConfigEntry(ConfigEntry[] entries, String featureName) {
        try {
            if (!CollectionUtils.isEmpty(entries)) {
                for (ConfigEntry entry : entries) {
                    if (entry.key.equals(featureName)) {
                        return entry;
                    }
                }
            }
        } catch (Throwable t) {
            FtrLogger.onError();
        }
        return null;
    }

    public static AldabexSDKConfiguration applyConfigOverrides(AldabexSDKConfiguration baseConfig, JSONArray rtConfig) {
        try {
            JSONObject featureConfig = findFeatureObject(rtConfig, "globalConfiguration");
            if (featureConfig == null) {
                return baseConfig;
            }

            // A missing or non-object keysOverride throws, and the catch below turns that into a
            // return of baseConfig.
            JSONObject configOverrides = featureConfig.getJSONObject("keysOverride");

            if (configOverrides == null || !configOverrides.keys().hasNext()) {
                return baseConfig;
            }

            // Overrides are applied to a new configuration built from baseConfig; every early or
            // failing path returns baseConfig itself.
            AldabexSDKConfiguration newConfig = new AldabexSDKConfiguration(baseConfig);

            for (Iterator<String> it = configOverrides.keys(); it.hasNext(); ) {
                String key = it.next();
                String value = configOverrides.getString(key);

                if (key != null && value != null) {
                    String.format("Overriding configuration value: %s with %s", key, value);
                    FtrLogger.resume();
                    // ConfigKey.valueOf throws for a name that is not a constant. The catch then
                    // returns baseConfig, dropping every override already applied to newConfig.
                    newConfig.setConfigurationValue(ConfigKey.valueOf(key), value);
                }
            }

            return newConfig;
        } catch (Throwable t) {
            FtrLogger.onError();
            Logger2.getInstance().log("RTConfigurationUtils::processSDKConfigurationArray got exception", t.getMessage());
        }

        return baseConfig;
    }

    /**
     * Only JSONObject and JSONArray are handled. Any other class, a missing entry, or unparsable
     * text gives null, and parse failures are logged.
     */
    private static <T> T parseConfigAs(ConfigEntry[] entries, String configName, Class<T> clazz) {
        ConfigEntry configEntry = findConfigEntry(entries, configName);
        if (configEntry != null) {
            T value;
            if (JSONObject.class == clazz) {
                try {
                    value = clazz.cast(new JSONObject(configEntry.value));
                    return value;
                } catch (JSONException e) {
                    Logger2.getInstance().log(String.format("Failed parsing %s config JSON", configName), e.toString());
                }
            } else if (JSONArray.class == clazz) {
                try {
                    value = clazz.cast(new JSONArray(configEntry.value));
                    return value;
                } catch (JSONException e) {
                    Logger2.getInstance().log(String.format("Failed parsing %s config JSON", configName), e.toString());
                }
            }
        }
        return null;
    }

    public static String getConfigValue(ConfigResult configResult, String groupName, String configKey) {
        ConfigGroup configGroup = configResult.getGroup(groupName);
        // An unparsable status code counts as an error here, so a value is returned only for a
        // group with a numeric status below 500.
        if (configGroup != null && isNotServerError(configGroup.statusCode)) {
            ConfigEntry entry = findConfigEntry(configGroup.entries, configKey);
            if (entry != null) {
                return entry.value;
            }
        }
        return null;
    }

    /**
     * Returns the first element whose featureName matches. An element that is not an object, or
     * that lacks featureName, throws and ends the search with null.
     */
    public static JSONObject findFeatureObject(JSONArray rtConfig, String featureName) {
        try {
            for (int i = 0; i < rtConfig.length(); ++i) {
                JSONObject featureConfig = rtConfig.getJSONObject(i);
                String name = featureConfig.getString("featureName");
                if (name.equals(featureName)) {
                    return featureConfig;
                }
            }
        } catch (Throwable t) {
            FtrLogger.onError();
        }
        return null;
    }

    private static boolean isServerErrorCode(int statusCode) {
        return statusCode >= 500;
    }

    /**
     * Codes of 500 and above count as server errors: "503" gives true, "404" false. Unparsable or
     * null input gives false both here and in isNotServerError, so the two methods are not exact
     * opposites.
     */
    public static boolean isServerError(String statusCodeStr) {
        try {
            int statusCode = Integer.parseInt(statusCodeStr);
            return isServerErrorCode(statusCode);
        } catch (NumberFormatException nfe) {
            // ignore exceptions
        }
        return false;
    }

    /**
     * Returns an empty array for null or empty input. Because entries is replaced only after the
     * loop, any exception while reading values leaves the result empty instead of partial.
     */
    public static ConfigEntry[] toConfigEntries(JSONObject jsonObject) {
        ConfigEntry[] entries = new ConfigEntry[0];
        if (jsonObject != null) {
            try {
                if (jsonObject.keys().hasNext()) {
                    List<ConfigEntry> l = new ArrayList<>();
                    for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                        String key = it.next();
                        String value = jsonObject.getString(key);
                        if (key != null && value != null) {
                            l.add(new ConfigEntry(key, value));
                        }
                    }
                    entries = l.toArray(entries);
                }
            } catch (Exception e) {
                FtrLogger.onError();
            }
        }
        return entries;
    }

    public static JSONObject getConfigObject(ConfigEntry[] entries, String configName) {
        return parseConfigAs(entries, configName, JSONObject.class);
    }

    public static boolean isNotServerError(String statusCodeStr) {
        try {
            int statusCode = Integer.parseInt(statusCodeStr);
            return !isServerErrorCode(statusCode);
        } catch (NumberFormatException nfe) {
            // ignore exceptions
        }
        return false;
    }

    public static JSONArray getConfigArray(ConfigEntry[] entries, String configName) {
        return parseConfigAs(entries, configName, JSONArray.class);
    }
}
