package com.aldabex.mobile.fortersdk;

import java.lang.reflect.Method;

/**
 * Reads Android system properties through reflection.
 */
public final class SystemProperties
{
    // * * * Public Methods * * * //

    /**
     * Return the boolean value of the property that matches the 'key' parameter (using reflection)
     *
     * @param key The key of the system property that you want
     * @param defaultValue The default for this system property
     *
     * @return The boolean value of the property that matches the 'key', or 'defaultValue' if it cannot be read
     */
    public static Boolean getBoolean(String key, boolean defaultValue) throws IllegalArgumentException {
        // Starts at the caller's default so any failure below (class missing off-device, method
        // absent, invocation error) still returns a usable value.
        Boolean returnValue = defaultValue;
        try {
            // Looked up by name because this class is hidden from the public SDK; on a plain JVM
            // this throws and the default is kept.
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");

            Method getBooleanMethod = systemPropertiesClass.getMethod("getBoolean", String.class, boolean.class);

            // Static method, so the receiver argument is ignored; the platform applies
            // defaultValue itself when the key is unset.
            Object result = getBooleanMethod.invoke(systemPropertiesClass, key, defaultValue);

            // Guards the cast: a null or unexpected return type leaves the default in place.
            if (result instanceof Boolean) {
                returnValue = (Boolean) result;
            }

        } catch (Throwable ex) {
            // fall back to the default value
        }

        return (returnValue);
    }

    /**
     * Return the int value of the property that matches the 'key' parameter (using reflection)
     *
     * @param key The key of the system property that you want
     * @param defaultValue The default for this system property
     *
     * @return The int value of the property that matches the 'key', or 'defaultValue' if it cannot be read
     */
    public static Integer getInt(String key, int defaultValue) {
        // The result is boxed but never null, since it always holds at least defaultValue.
        Integer returnValue = defaultValue;;
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");

            Method integerMethod = systemPropertiesClass.getMethod("getInt", String.class, Integer.TYPE);

            // The primitive defaultValue is autoboxed to match the int parameter of the reflected
            // method.
            Object result = integerMethod.invoke(systemPropertiesClass, key, defaultValue);

            if (result instanceof Integer) {
                returnValue = (Integer) result;
            }

        } catch (Throwable ex) {
            // fall back to the default value
        }

        return (returnValue);
    }

    /**
     * Return the long value of the property that matches the 'key' parameter (using reflection)
     *
     * @param key The key of the system property that you want
     * @param defaultValue The default for this system property
     *
     * @return The long value of the property that matches the 'key', or 'defaultValue' if it cannot be read
     */
    public static Long getLong(String key, long defaultValue) {
        Long returnValue = defaultValue; ;
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");

            // Must name Long.TYPE, not Long.class, or getMethod finds no matching signature and
            // the default is returned.
            Method integerMethod = systemPropertiesClass.getMethod("getLong", String.class, Long.TYPE);

            Object result = integerMethod.invoke(systemPropertiesClass, key, defaultValue);

            if (result instanceof Long) {
                returnValue = (Long) result;
            }

        } catch (Throwable ex) {
            // fall back to the default value
        }

        return (returnValue);
    }

    /**
     * Return the string value of the property that matches the 'key' parameter (using reflection)
     *
     * @param key The key of the system property that you want
     *
     * @return The string value of the property that matches the 'key', or null if it cannot be read
     */
    public static String get(String key) {
        // Unlike the other getters there is no caller default, so any failure yields null rather
        // than an empty string.
        String returnValue = null;
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");

            Method getMethod = systemPropertiesClass.getMethod("get", String.class);

            Object result = getMethod.invoke(systemPropertiesClass, key);

            if (result instanceof String) {
                returnValue = (String) result;
            }

        } catch (Throwable ex) {
            // fall back to null
        }

        return (returnValue);
    }

    /**
     * Return the string value of the property that matches the 'key' parameter (using reflection)
     *
     * @param key The key of the system property that you want
     * @param defaultValue The default for this system property
     *
     * @return The string value of the property that matches the 'key', or 'defaultValue' if it cannot be read
     */
    public static String get(String key, String defaultValue) {
        // defaultValue may be null; it is returned unchanged when the lookup fails.
        String returnValue = defaultValue;
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");

            Method getMethod = systemPropertiesClass.getMethod("get", String.class, String.class);

            Object result = getMethod.invoke(systemPropertiesClass, key, defaultValue);

            if (result instanceof String) {
                returnValue = (String) result;
            }

        } catch (Throwable ex) {
            // fall back to the default value
        }

        return (returnValue);
    }

}
