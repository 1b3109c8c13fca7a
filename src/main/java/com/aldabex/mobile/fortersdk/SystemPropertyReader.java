/*
 * Static pass-through to SystemProperties: each call forwards the key and default unchanged.
 */
package com.aldabex.mobile.fortersdk;

/**
 * Android system properties, read through SystemProperties.
 */
public final class SystemPropertyReader {

    private SystemPropertyReader() {
    }

    public static String get(String key, String defaultValue) {
        return SystemProperties.get(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return SystemProperties.getInt(key, defaultValue);
    }
}
