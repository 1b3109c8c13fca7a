/*
 * Maps the capabilities of the active network to one label. VPN is checked before Wi-Fi, cellular
 * and Ethernet, so a VPN running over Wi-Fi reports "vpn".
 */
package com.aldabex.mobile.fortersdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/**
 * Names the transport of the active network: wifi, cellular, ethernet, vpn, other or none.
 */
public final class NetworkTypeResolver {

    private NetworkTypeResolver() {
    }

    public static String resolve(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
            // No active network, or one without capabilities, is reported as "none".
            if (caps == null) {
                return "none";
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return "vpn";
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "wifi";
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return "cellular";
            }
            return caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ? "ethernet" : "other";
        } catch (Throwable t) {
            // Any Throwable, such as a missing service or permission, gives "FAILURE" instead of a
            // type.
            return "FAILURE";
        }
    }
}
