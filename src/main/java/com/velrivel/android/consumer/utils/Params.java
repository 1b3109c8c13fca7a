package com.velrivel.android.consumer.utils;

import android.content.Context;
import android.os.Build;

import com.velrivel.android.consumer.api.utils.AppProperties;

import java.util.HashMap;

/**
 * A query map that starts with the device token, app and device information, as ParamsKt does.
 */
public class Params<K, V> extends HashMap<K, V> {

    @SuppressWarnings("unchecked")
    public Params(Context context) {
        // The unchecked casts put String keys and values. Type arguments other than String or
        // Object fail with ClassCastException only when the entries are read. The token is ""
        // before a session.
        put((K) "token", (V) Preferences.getToken(context));
        put((K) "app_key", (V) Config.appKey(context, AppProperties.VelrivelURIType.API));
        put((K) "app_build", (V) Config.appBuild());
        put((K) "app_version", (V) Config.appVersion());
        put((K) "model", (V) Build.MODEL);
        put((K) "manufacturer", (V) Build.MANUFACTURER);
    }

    /** The defaults, then the given values; a value left null is not sent (a query cannot carry it). */
    public Params(Context context, java.util.Map<? extends K, ? extends V> values) {
        this(context);
        // Given values go in after the defaults, so a given "token" or "app_key" replaces the
        // default one. A null value leaves the default in place.
        if (values != null) for (java.util.Map.Entry<? extends K, ? extends V> e : values.entrySet()) if (e.getValue() != null) put(e.getKey(), e.getValue());
    }
}
