/*
 * Groups the four readings of the app/network2 event behind one class. Each method passes its
 * arguments straight to NetworkInfoUtils and returns that result unchanged, so all gathering,
 * config handling and failure behaviour lives there.
 */
package com.aldabex.mobile.fortersdk;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The detailed network data of the app/network2 event, gathered by NetworkInfoUtils.
 */
public final class NetworkInfoCollector {

    private NetworkInfoCollector() {
    }

    public static JSONObject getInterfaceAddresses() {
        return NetworkInfoUtils.getInterfaceAddresses();
    }

    public static JSONArray getNetworkStates(Context context, JSONObject config) {
        return NetworkInfoUtils.getNetworkStates(context, config);
    }

    public static JSONObject getWifiInfo(Context context, JSONObject config) {
        return NetworkInfoUtils.getWifiInfo(context, config);
    }

    public static JSONObject getTrafficStats() {
        return NetworkInfoUtils.getTrafficStats();
    }
}
