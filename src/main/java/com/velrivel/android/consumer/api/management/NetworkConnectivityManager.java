/*
 * Reports whether the active network is connected, answering false when the connectivity service
 * or an active network is unavailable.
 */
package com.velrivel.android.consumer.api.management;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class NetworkConnectivityManager {

    /**
     * Used only to look up the connectivity service on each call.
     */
    private final Context context;

    public NetworkConnectivityManager(Context context) {
        this.context = context;
    }

    public boolean hasDataConnectivity() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
