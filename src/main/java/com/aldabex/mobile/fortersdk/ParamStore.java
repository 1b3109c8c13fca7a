/*
 * Keeps configuration values in one map of strings keyed by ConfigKey, turning ints and booleans
 * into text when set and parsing them back when read. The copy constructor builds a separate map
 * with the same entries.
 */
package com.aldabex.mobile.fortersdk;

import java.util.HashMap;

/**
 * Stores string, int and boolean values as strings, keyed by ConfigKey
 */
public final class ParamStore
{

    // * * * Instance Members * * * //

    public HashMap<ConfigKey, String> values = new HashMap<>();


    // * * * Constructors * * * //

    public ParamStore() {
    }

    public ParamStore(ParamStore other) {
        values = new HashMap<>(other.values);
    }


    // * * * Private Methods * * * //

    private static String toBooleanString(boolean b) {
        return b ? "true" : "false";
    }

    private static boolean isBooleanString(String str) {
        return (str.equalsIgnoreCase("true") || str.equalsIgnoreCase("false"));
    }


    // * * * Public Methods * * * //

    public final String getValue(ConfigKey key) {
        return  values.get(key);
    }

    public final void setInt(ConfigKey key, int value) {
        values.put(key, String.valueOf(value));
    }

    public final void setString(ConfigKey key, String value) {
        values.put(key, value);
    }

    public final void setBoolean(ConfigKey key, boolean value) {
        values.put(key, toBooleanString(value));
    }

    public final int getInt(ConfigKey key) {
        // A missing key gives -1; stored text that isn't an integer, such as "abc", makes
        // Integer.valueOf throw NumberFormatException.
        int r = -1;
        String v = values.get(key);
        if (v != null)
            r = Integer.valueOf(v);
        return r;
    }

    public final boolean getBoolean(ConfigKey key) {
        boolean r = false;
        String v = values.get(key);
        // A missing key or text other than true or false in any letter case, such as "yes", reads
        // as false.
        if (v != null && ParamStore.isBooleanString(v)) {
            r = Boolean.parseBoolean(v);
        }
        return r;
    }

}
