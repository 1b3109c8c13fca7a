package com.aldabex.mobile.fortersdk;

/**
 * One key and its value (JSON text for objects and arrays) from a remote configuration group.
 */
public final class ConfigEntry {
    public final String key;
    /**
     * Objects and arrays are kept as JSON text, and the reader parses them.
     */
    public final String value;

    public ConfigEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
