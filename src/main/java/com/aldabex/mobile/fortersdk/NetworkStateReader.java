/*
 * Answers single connectivity questions for the app/network and app/network_conf events. Proxy
 * data comes from NetworkInfoUtils.getProxySettings, and the network type comes from
 * NetworkTypeResolver. The metered and internet checks use the ConnectivityManager of the
 * application context. The SSID, metered and internet readers catch any Throwable and fall back to
 * "FAILURE" or false.
 */
package com.aldabex.mobile.fortersdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connectivity facts for the app/network and app/network_conf events.
 */
public final class NetworkStateReader {

    private NetworkStateReader() {
    }

    private static ConnectivityManager cm(Context context) {
        return (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** {host, port} or {host, port, exclusion list} of the global proxy; null without one. */
    public static String[] getProxyInfo(Context context) {
        JSONObject proxy = NetworkInfoUtils.getProxySettings(context);
        String host = proxy.optString("host", null);
        // A proxy object without a "host" key means there is no global proxy, since optString with
        // a null fallback yields null only then.
        if (host == null) {
            return null;
        }
        String port = proxy.optString("port", "");
        String exclusions = proxy.optString("exclusionList", null);
        // A missing port becomes an empty string rather than null. The third entry exists only
        // when an exclusion list is present.
        return exclusions == null ? new String[]{host, port} : new String[]{host, port, exclusions};
    }

    public static String getNetworkType(Context context) {
        return NetworkTypeResolver.resolve(context);
    }

    public static String getCurrentSsid(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // getSSID wraps UTF-8 names in double quotes, so every quote is stripped; for example
            // "\"home\"" becomes home.
            return wm.getConnectionInfo().getSSID().replace("\"", "");
        } catch (Throwable t) {
            return "FAILURE";
        }
    }

    public static boolean isMetered(Context context) {
        try {
            return cm(context).isActiveNetworkMetered();
        } catch (Throwable t) {
            return false;
        }
    }

    public static JSONObject getInterfaces() {
        return NetworkInfoUtils.getInterfaceAddresses();
    }

    /** Proxy settings, the network type and whether a VPN carries the traffic. */
    public static JSONObject getNetworkConf(Context context) throws JSONException {
        JSONObject conf = new JSONObject();
        conf.put("proxy", NetworkInfoUtils.getProxySettings(context));
        String type = NetworkTypeResolver.resolve(context);
        conf.put("networkType", type);
        // isVpn is derived from the same resolved type rather than a second query, so the two
        // fields always agree.
        conf.put("isVpn", "vpn".equals(type));
        return conf;
    }

    public static boolean isInternetAvailable(Context context) {
        try {
            NetworkCapabilities caps = cm(context).getNetworkCapabilities(cm(context).getActiveNetwork());
            return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        } catch (Throwable t) {
            return false;
        }
    }
}
