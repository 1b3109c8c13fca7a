/*
 * Collects network and Wi-Fi details from ConnectivityManager, WifiManager, NetworkInterface,
 * TrafficStats and JVM proxy properties into JSONObject and JSONArray trees. Each public getter
 * builds a fresh result. The config-driven getters read boolean flags and integer filter arrays
 * from the supplied config JSONObject to decide which optional fields to gather. Private helpers
 * turn addresses, proxies, DNS data, transports and capabilities into JSON fragments that the
 * getters attach. Exceptions are mostly caught, so callers get partial or empty results instead of
 * errors, and keys whose values are absent or empty are usually left out.
 */
package com.aldabex.mobile.fortersdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.ProxyInfo;
import android.net.TrafficStats;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetworkInfoUtils {
    /**
     * Removes one pair of surrounding double quotes, since Android reports UTF-8 SSIDs quoted:
     * "\"Home\"" becomes Home, and an unquoted name comes back as is. The input must be non-null.
     */
    private static String unquote(String quotedStr) {
        if (quotedStr.startsWith("\"") && quotedStr.endsWith("\"")) {
            return quotedStr.substring(1, quotedStr.length() - 1);
        }
        return quotedStr;
    }

    /**
     * Returns one JSON object per network known to ConnectivityManager. The array is empty when
     * ACCESS_NETWORK_STATE is not granted, the service is missing, or nothing was collected.
     * Config keys read: dhcpServer (boolean), proxy (object with useRef), and trans and caps
     * (arrays of platform constants used as filters).
     */
    public static JSONArray getNetworkStates(Context context, JSONObject config) {
        JSONArray ret = new JSONArray();

        if (DeviceInfoCollector.checkPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                Context appContext = context.getApplicationContext();
                ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

                if (cm == null) {
                    return ret;
                }

                android.net.Network[] networks = cm.getAllNetworks();

                if (!CollectionUtils.isEmpty(networks)) {
                    for (android.net.Network network : networks) {
                        // A JSONException drops only the current network. Any other exception
                        // escapes to the outer catch, which ends the loop but keeps the networks
                        // already added to ret.
                        try {
                            JSONObject netJSON = new JSONObject();

                            LinkProperties linkProperties = cm.getLinkProperties(network);

                            if (linkProperties != null) {
                                netJSON.put("iface", String.valueOf(linkProperties.getInterfaceName()));
                                addLinkAddresses(netJSON, linkProperties);

                                // getDhcpServerAddress exists only from API 30, so the version
                                // test must stay ahead of the call; the field is also opt-in
                                // through config.
                                if (Build.VERSION.SDK_INT >= 30 && config.optBoolean("dhcpServer")) {
                                    Inet4Address dhcpServerAddress = linkProperties.getDhcpServerAddress();

                                    if (dhcpServerAddress != null) {
                                        netJSON.put("dhcp", addressToJson(dhcpServerAddress));
                                    }
                                }

                                ProxyInfo proxyInfo = linkProperties.getHttpProxy();

                                if (proxyInfo != null) {
                                    addProxy(netJSON, proxyInfo);
                                } else if (network != null) {
                                    JSONObject proxyConfig = config.optJSONObject("proxy");

                                    if (proxyConfig != null && proxyConfig.optBoolean("useRef")) {
                                        try {
                                            Method getProxyForNetwork = ConnectivityManager.class.getMethod("getProxyForNetwork", android.net.Network.class);
                                            Object proxyRef = getProxyForNetwork.invoke(cm, network);
                                            // The instanceof test also rejects a null return, in
                                            // which case no proxy key is written.
                                            if (proxyRef instanceof ProxyInfo) {
                                                addProxy(netJSON, (ProxyInfo) proxyRef);
                                            }
                                        } catch (Throwable ignored) {
                                        }
                                    }
                                }

                                addDnsInfo(netJSON, linkProperties);
                            }

                            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);

                            if (networkCapabilities != null) {
                                // trans and caps list the constant values to test; when either
                                // array is absent from config, that key is left out entirely
                                // instead of being written empty.
                                JSONArray trans = config.optJSONArray("trans");

                                if (trans != null) {
                                    addTransports(netJSON, networkCapabilities, trans);
                                }

                                JSONArray caps = config.optJSONArray("caps");

                                if (caps != null) {
                                    addCapabilities(netJSON, networkCapabilities, caps);
                                }
                            }

                            // The network is compared by equals against the default active
                            // network; networks that are not active get no active key at all, not
                            // false.
                            if (network != null && network.equals(cm.getActiveNetwork())) {
                                netJSON.put("active", true);
                            }

                            // Networks for which nothing was collected are not appended, so the
                            // array holds no empty objects.
                            if (netJSON.length() > 0) {
                                ret.put(netJSON);
                            }
                        } catch (JSONException ignored) {
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
        }

        return ret;
    }

    /**
     * Converts saved Wi-Fi configurations to JSON, skipping null entries and dropping any entry
     * whose JSONException fires. config is the confNets object passed from getWifiInfo, and its
     * useRef flag defaults to true here.
     */
    private static JSONArray configuredNetworksToJson(List<WifiConfiguration> wifiConfigurations, JSONObject config) {
        JSONArray ret = new JSONArray();

        for (WifiConfiguration wifiConfiguration : wifiConfigurations) {
            if (wifiConfiguration != null) {
                try {
                    JSONObject j = new JSONObject();

                    j.put("ssid", unquote(wifiConfiguration.SSID));

                    if (wifiConfiguration.hiddenSSID) {
                        j.put("hidden", true);
                    }

                    // Written as true only when an enterprise config exists and its EAP method is
                    // not NONE; otherwise false is written.
                    j.put("enterprise", wifiConfiguration.enterpriseConfig != null && wifiConfiguration.enterpriseConfig.getEapMethod() != WifiEnterpriseConfig.Eap.NONE);

                    ProxyInfo proxyInfo = wifiConfiguration.getHttpProxy();

                    if (proxyInfo != null) {
                        j.put("proxy", proxyInfoToJson(proxyInfo));
                    }

                    JSONArray security = new JSONArray();

                    // allowedKeyManagement is a BitSet whose bit positions match indexes into
                    // KeyMgmt.strings, so each set bit adds that scheme's name. For example, bits
                    // 1 and 2 set add strings[1] and strings[2].
                    for (int i = 0; i < WifiConfiguration.KeyMgmt.strings.length; ++i) {
                        if (wifiConfiguration.allowedKeyManagement.get(i)) {
                            security.put(WifiConfiguration.KeyMgmt.strings[i]);
                        }
                    }

                    j.put("security", security);

                    // Each hidden field is read by reflection in its own try block. A field
                    // missing on a given platform release skips only that key, and the rest are
                    // still read.
                    if (config.optBoolean("useRef", true)) {
                        try {
                            String creatorName = (String) WifiConfiguration.class.getField("creatorName").get(wifiConfiguration);

                            // Creator names that are empty, the literal text null, or the system
                            // uid string are left out, so only other creators are reported.
                            if (!TextUtils.isEmpty(creatorName) && !"android.uid.system:1000".equals(creatorName) && !"null".equals(creatorName)) {
                                j.put("creator", creatorName);
                            }
                        } catch (Throwable ignored) {
                        }

                        try {
                            String lastUpdateName = (String) WifiConfiguration.class.getField("lastUpdateName").get(wifiConfiguration);

                            // Uses the same filter as the creator name above.
                            if (!TextUtils.isEmpty(lastUpdateName) && !"android.uid.system:1000".equals(lastUpdateName) && !"null".equals(lastUpdateName)) {
                                j.put("modifier", lastUpdateName);
                            }
                        } catch (Throwable ignored) {
                        }

                        try {
                            j.put("trusted", WifiConfiguration.class.getField("trusted").getBoolean(wifiConfiguration));
                        } catch (Throwable ignored) {
                        }

                        try {
                            j.put("validated", WifiConfiguration.class.getField("validatedInternetAccess").getBoolean(wifiConfiguration));
                        } catch (Throwable ignored) {
                        }

                        try {
                            String dhcpServer = (String) WifiConfiguration.class.getField("dhcpServer").get(wifiConfiguration);

                            if (!TextUtils.isEmpty(dhcpServer)) {
                                j.put("dhcpServer", dhcpServer);
                            }
                        } catch (Throwable ignored) {
                        }

                        try {
                            j.put("assocs", WifiConfiguration.class.getField("numAssociation").getInt(wifiConfiguration));
                        } catch (Throwable ignored) {
                        }

                        try {
                            j.put("metered", WifiConfiguration.class.getField("meteredHint").getBoolean(wifiConfiguration));
                        } catch (Throwable ignored) {
                        }
                    }

                    ret.put(j);
                } catch (JSONException ignore) {
                }
            }
        }

        return ret;
    }

    public static JSONObject getInterfaceAddresses() {
        JSONObject ifAddrs = new JSONObject();

        try {
            // Any failure outside the per-interface JSONException handler, such as the
            // SocketException that getNetworkInterfaces can throw, ends the scan and returns
            // whatever was collected.
            Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();

            if (networkInterfaceEnumeration.hasMoreElements()) {
                while (networkInterfaceEnumeration.hasMoreElements()) {
                    try {
                        NetworkInterface networkInterface = networkInterfaceEnumeration.nextElement();
                        List<InterfaceAddress> addresses = networkInterface.getInterfaceAddresses();

                        // Interfaces with no addresses or an empty display name are skipped.
                        if (CollectionUtils.isEmpty(addresses)) {
                            continue;
                        }

                        String name = networkInterface.getDisplayName();

                        if (TextUtils.isEmpty(name)) {
                            continue;
                        }

                        JSONObject j = new JSONObject();
                        JSONArray addrs = new JSONArray();

                        for (InterfaceAddress ifAddr : addresses) {
                            InetAddress address = ifAddr.getAddress();

                            // Null and loopback addresses are excluded. An interface whose only
                            // address is loopback produces no entry, because addrs stays empty.
                            if (address == null || address.isLoopbackAddress()) {
                                continue;
                            }

                            JSONObject addr = addressToJson(address);
                            addrs.put(addr);
                        }

                        if (addrs.length() > 0) {
                            j.put("addrs", addrs);
                            // Results are keyed by display name, so a later interface with the
                            // same name replaces the earlier one.
                            ifAddrs.put(name, j);
                        }
                    } catch (JSONException ignore) {
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        return ifAddrs;
    }

    /**
     * Reads the global proxy in two ways. It first uses reflection on ConnectivityManager.getProxy
     * and android.net.ProxyProperties, and returns as soon as that yields a non-null object.
     * Otherwise it reads the http.proxyHost, http.proxyPort and http.nonProxyHosts system
     * properties. A missing ConnectivityManager returns an empty object without trying the
     * properties.
     */
    public static JSONObject getProxySettings(Context context) {
        JSONObject ret = new JSONObject();

        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return ret;
        }

        try {
            Method getProxy = ConnectivityManager.class.getMethod("getProxy");
            Object proxy = getProxy.invoke(cm);

            if (proxy != null) {
                Class<?> proxyPropertiesClass = Class.forName("android.net.ProxyProperties");
                Method getHost = proxyPropertiesClass.getMethod("getHost");
                Object host = getHost.invoke(proxy);

                if (host instanceof String && ((String) host).length() > 0) {
                    ret.put("host", host);
                }

                Method getPort = proxyPropertiesClass.getMethod("getPort");
                // The port is stored as whatever object getPort returns, while the fallback path
                // below stores it as a String.
                ret.put("port", getPort.invoke(proxy));
                Method getExclusionList = proxyPropertiesClass.getMethod("getExclusionList");
                Object exclusionList = getExclusionList.invoke(proxy);

                if (exclusionList instanceof String && ((String) exclusionList).length() > 0) {
                    ret.put("exclusionList", exclusionList);
                }

                return ret;
            }
        } catch (Throwable ignored) {
        }

        // If the reflective path failed partway, the keys it already wrote stay in ret. They are
        // overwritten here only when the matching property is non-empty.
        try {
            String httpProxyHost = System.getProperty("http.proxyHost");
            String httpProxyPort = System.getProperty("http.proxyPort");
            String nonProxyHosts = System.getProperty("http.nonProxyHosts");

            if (!TextUtils.isEmpty(httpProxyHost)) {
                ret.put("host", httpProxyHost);
            }

            if (!TextUtils.isEmpty(httpProxyPort)) {
                ret.put("port", httpProxyPort);
            }

            if (!TextUtils.isEmpty(nonProxyHosts)) {
                ret.put("exclusionList", nonProxyHosts);
            }
        } catch (Throwable ignored) {
        }

        return ret;
    }

    /**
     * Copies host and port, and writes the exclusion list as an array only when it has at least
     * one non-empty entry. JSONException propagates to the caller.
     */
    private static JSONObject proxyInfoToJson(ProxyInfo proxyInfo) throws JSONException {
        JSONObject proxy = new JSONObject();
        proxy.put("host", proxyInfo.getHost());
        proxy.put("port", proxyInfo.getPort());

        String[] exclusionList = proxyInfo.getExclusionList();

        if (!CollectionUtils.isEmpty(exclusionList)) {
            JSONArray excludedHosts = new JSONArray();

            for (String s : exclusionList) {
                if (!TextUtils.isEmpty(s)) {
                    excludedHosts.put(s);
                }
            }

            if (excludedHosts.length() > 0) {
                proxy.put("exclusionList", excludedHosts);
            }
        }

        return proxy;
    }

    /**
     * Builds an object holding the address text and, when different, a host name.
     * getCanonicalHostName may perform a reverse DNS lookup, so this call can block; hostname is
     * recorded only when the lookup returns something other than the plain address.
     */
    private static JSONObject addressToJson(InetAddress address) {
        JSONObject addr = new JSONObject();

        try {
            String addrString = address.getHostAddress();
            String hostname = address.getCanonicalHostName();

            if (!TextUtils.equals(hostname, addrString)) {
                addr.put("hostname", hostname);
            }

            if (address instanceof Inet6Address) {
                // strip the scope id suffix
                int i = addrString != null ? addrString.indexOf("%") : 0;
                // IPv6 text may carry a zone suffix: fe80::1%wlan0 becomes fe80::1. A null string
                // gives i = 0, so nothing is cut, and a % at index 0 is also left alone.
                if (i > 0) {
                    addrString = addrString.substring(0, i);
                }
            }

            addr.put("addr", addrString);
        } catch (JSONException ignored) {
        }

        return addr;
    }

    /**
     * Adds one object per connected legacy NetworkInfo to networks. Config flags state and reason
     * add the detailed state and the reason; type, subtype and extra info are added only when
     * non-empty.
     */
    private static void addNetworkInfos(JSONArray networks, JSONObject config, ConnectivityManager cm) {
        NetworkInfo[] allNetworkInfo = cm.getAllNetworkInfo();

        if (!CollectionUtils.isEmpty(allNetworkInfo)) {
            for (NetworkInfo networkInfo : allNetworkInfo) {
                if (networkInfo != null && networkInfo.isConnected()) {
                    try {
                        JSONObject net = new JSONObject();

                        String type = networkInfo.getTypeName();

                        if (!TextUtils.isEmpty(type)) {
                            net.put("type", type);
                        }

                        String subType = networkInfo.getSubtypeName();

                        if (!TextUtils.isEmpty(subType)) {
                            net.put("subtype", subType);
                        }

                        if (config.optBoolean("state")) {
                            net.put("state", networkInfo.getDetailedState());
                        }

                        if (config.optBoolean("reason")) {
                            String reason = networkInfo.getReason();
                            if (!TextUtils.isEmpty(reason)) {
                                net.put("reason", reason);
                            }
                        }

                        String extraInfo = networkInfo.getExtraInfo();
                        if (!TextUtils.isEmpty(extraInfo)) {
                            net.put("extraInfo", extraInfo);
                        }

                        net.put("roaming", networkInfo.isRoaming());

                        // The active network info is fetched again for every entry. Matching is by
                        // type only, so every connected entry that shares the active network's
                        // type gets metered and active.
                        NetworkInfo currentNetworkInfo = cm.getActiveNetworkInfo();

                        if (currentNetworkInfo != null) {
                            if (networkInfo.getType() == currentNetworkInfo.getType()) {
                                net.put("metered", cm.isActiveNetworkMetered());
                                net.put("active", true);
                            }
                        }

                        if (net.length() > 0) {
                            networks.put(net);
                        }
                    } catch (JSONException ignore) {
                    }
                }
            }
        }
    }

    /**
     * Writes addrs only when at least one non-null address exists, each formatted by
     * addressToJson.
     */
    private static void addLinkAddresses(JSONObject json, LinkProperties linkProperties) throws JSONException {
        List<LinkAddress> linkAddresses = linkProperties.getLinkAddresses();

        if (!CollectionUtils.isEmpty(linkAddresses)) {
            JSONArray addresses = new JSONArray();

            for (LinkAddress linkAddress : linkAddresses) {
                if (linkAddress != null) {
                    InetAddress address = linkAddress.getAddress();
                    if (address != null) {
                        addresses.put(addressToJson(address));
                    }
                }
            }

            if (addresses.length() > 0) {
                json.put("addrs", addresses);
            }
        }
    }

    /**
     * Adds the capability constants from capFilter that the network actually has. Non-integer
     * filter entries read as -1 and are skipped. caps is always written, possibly empty.
     */
    private static void addCapabilities(JSONObject json, NetworkCapabilities networkCapabilities, JSONArray capFilter) throws JSONException {
        JSONArray capabilities = new JSONArray();
        Boolean hasMeteredCap = null;

        for (int i = 0; i < capFilter.length(); ++i) {
            int cap = capFilter.optInt(i, -1);

            // When the filter lists NET_CAPABILITY_NOT_METERED, metered is written as its inverse,
            // so a network lacking that capability gets metered true. Without that filter entry,
            // no metered key is written.
            if (NetworkCapabilities.NET_CAPABILITY_NOT_METERED == cap) {
                boolean notMeteredCap = networkCapabilities.hasCapability(cap);
                hasMeteredCap = !notMeteredCap;
            }

            if (-1 != cap && networkCapabilities.hasCapability(cap)) {
                capabilities.put(cap);
            }
        }

        json.put("caps", capabilities);

        if (hasMeteredCap != null) {
            json.put("metered", hasMeteredCap);
        }
    }

    private static void addProxy(JSONObject networkJSON, ProxyInfo proxyInfo) throws JSONException {
        JSONObject proxy = proxyInfoToJson(proxyInfo);
        networkJSON.put("proxy", proxy);
    }

    /**
     * Scan results need location permission: coarse location is enough up to API 28 (P), and fine
     * location is accepted on any release. Without either, nothing is added.
     */
    private static void addScanResults(JSONObject json, WifiManager wm, Context context, JSONObject config) throws JSONException {
        if (((Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) && (DeviceInfoCollector.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED)) ||
                (DeviceInfoCollector.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            List<ScanResult> scanResults = wm.getScanResults();

            // A null or empty list adds no key. Otherwise scanResults is written even if every
            // entry failed, which leaves it empty.
            if (!CollectionUtils.isEmpty(scanResults)) {
                JSONArray scanResultsArray = new JSONArray();

                for (ScanResult scanResult : scanResults) {
                    if (scanResult != null) {
                        try {
                            JSONObject result = new JSONObject();
                            result.put("ssid", scanResult.SSID);

                            if (config.optBoolean("frequency")) {
                                result.put("freq", scanResult.frequency);
                            }

                            result.put("caps", scanResult.capabilities);

                            if (config.optBoolean("channelWidth")) {
                                // channelWidth is used as an index into these labels, so 0 gives
                                // 20MHz and 4 gives 80+80MHz; any value outside 0 to 4 omits the
                                // key.
                                String[] allChannelWidths = {"20MHz", "40MHz", "80MHz", "160MHz", "80+80MHz"};
                                if (scanResult.channelWidth >= 0 && scanResult.channelWidth < allChannelWidths.length) {
                                    result.put("channelWidth", allChannelWidths[scanResult.channelWidth]);
                                }
                            }

                            CharSequence venueName = scanResult.venueName;

                            if (!TextUtils.isEmpty(venueName)) {
                                result.put("venueName", venueName);
                            }

                            if (config.optBoolean("signalLevel")) {
                                // calculateSignalLevel maps the dBm reading onto 100 buckets,
                                // giving a value from 0 to 99.
                                int signalLevel = WifiManager.calculateSignalLevel(scanResult.level, 100);
                                result.put("signalLevel", signalLevel);
                            }

                            scanResultsArray.put(result);
                        } catch (JSONException ignored) {
                        }
                    }
                }

                json.put("scanResults", scanResultsArray);
            }
        }
    }

    /**
     * Byte counters since boot, for mobile and for all interfaces. TrafficStats reports -1
     * (UNSUPPORTED) where a counter is unavailable, and that value is stored as is.
     */
    public static JSONObject getTrafficStats() {
        JSONObject ret = new JSONObject();

        try {
            ret.put("mobileTx", TrafficStats.getMobileTxBytes());
            ret.put("mobileRx", TrafficStats.getMobileRxBytes());
            ret.put("totalTx", TrafficStats.getTotalTxBytes());
            ret.put("totalRx", TrafficStats.getTotalRxBytes());
        } catch (Throwable ignored) {
        }

        return ret;
    }

    /**
     * Describes the current Wi-Fi connection. Config flags frequency, linkSpeed, signalLevel and
     * scanResults default to off, dhcpInfo defaults to on, and a confNets object turns on
     * saved-network listing with its own settings. Any failure ends collection and returns the
     * keys gathered so far.
     */
    public static JSONObject getWifiInfo(Context context, JSONObject config) {
        JSONObject ret = new JSONObject();

        try {
            Context appContext = context.getApplicationContext();
            WifiManager wm = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);

            if (wm == null) {
                return ret;
            }

            WifiInfo wifiInfo = wm.getConnectionInfo();
            String ssid = wifiInfo.getSSID();

            // Android returns the literal <unknown ssid> when the name is withheld from the
            // caller, so that value is skipped along with empty ones.
            if (!"<unknown ssid>".equals(ssid) && !TextUtils.isEmpty(ssid)) {
                ret.put("ssid", unquote(ssid));
            }

            int ipAddress = wifiInfo.getIpAddress();

            // A zero value means no address.
            if (ipAddress != 0) {
                ret.put("ipAddr", CollectionUtils.formatIpAddress(ipAddress));
            }

            if (config.optBoolean("frequency")) {
                int freq = wifiInfo.getFrequency();

                if (freq > 0) {
                    // Unit suffixes turn freq and linkSpeed into strings; for example, 2412
                    // becomes "2412MHz".
                    ret.put("freq", freq + "MHz");
                }
            }

            if (config.optBoolean("linkSpeed")) {
                int linkSpeed = wifiInfo.getLinkSpeed();

                if (linkSpeed > 0) {
                    ret.put("linkSpeed", linkSpeed + "Mbps");
                }
            }

            if (config.optBoolean("signalLevel")) {
                int rssi = wifiInfo.getRssi();

                // Readings at or below -127 are skipped; higher ones are bucketed into 0 to 99.
                if (rssi > -127) {
                    int signalLevel = WifiManager.calculateSignalLevel(rssi, 100);
                    ret.put("signalLevel", signalLevel);
                }
            }

            if (config.optBoolean("dhcpInfo", true)) {
                DhcpInfo dhcpInfo = wm.getDhcpInfo();

                if (dhcpInfo != null) {
                    JSONObject dhcpInfoJSON = new JSONObject();

                    // Every DHCP address field is formatted and written even when it is zero;
                    // leaseDur is stored as the raw integer.
                    dhcpInfoJSON.put("ipAddr", CollectionUtils.formatIpAddress(dhcpInfo.ipAddress));
                    dhcpInfoJSON.put("gw", CollectionUtils.formatIpAddress(dhcpInfo.gateway));
                    dhcpInfoJSON.put("nm", CollectionUtils.formatIpAddress(dhcpInfo.netmask));
                    dhcpInfoJSON.put("dns1", CollectionUtils.formatIpAddress(dhcpInfo.dns1));
                    dhcpInfoJSON.put("dns2", CollectionUtils.formatIpAddress(dhcpInfo.dns2));
                    dhcpInfoJSON.put("dhcpAddr", CollectionUtils.formatIpAddress(dhcpInfo.serverAddress));
                    dhcpInfoJSON.put("leaseDur", dhcpInfo.leaseDuration);

                    ret.put("dhcp", dhcpInfoJSON);
                }
            }

            if (config.optBoolean("scanResults")) {
                addScanResults(ret, wm, context, config);
            }

            // The nested confNets object becomes configuredNetworksToJson's config, so the useRef
            // read there comes from this object.
            JSONObject confNetsConfig = config.optJSONObject("confNets");

            if (confNetsConfig != null) {
                List<WifiConfiguration> netConf = wm.getConfiguredNetworks();

                if (!CollectionUtils.isEmpty(netConf)) {
                    JSONArray configNetworks = configuredNetworksToJson(netConf, confNetsConfig);

                    if (configNetworks.length() > 0) {
                        ret.put("confNets", configNetworks);
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        return ret;
    }

    /**
     * Adds dns, privateDnsName and domains, each only when present, and privateDnsActive only when
     * it is true.
     */
    private static void addDnsInfo(JSONObject netJSON, LinkProperties linkProperties) throws JSONException {
        List<InetAddress> dnsServers = linkProperties.getDnsServers();

        if (!CollectionUtils.isEmpty(dnsServers)) {
            JSONArray dns = new JSONArray();

            for (InetAddress address : dnsServers) {
                if (address != null) {
                    dns.put(addressToJson(address));
                }
            }

            if (dns.length() > 0) {
                netJSON.put("dns", dns);
            }
        }

        if (linkProperties.isPrivateDnsActive()) {
            netJSON.put("privateDnsActive", true);
        }

        String privateDnsServerName = linkProperties.getPrivateDnsServerName();

        if (!TextUtils.isEmpty(privateDnsServerName)) {
            netJSON.put("privateDnsName", privateDnsServerName);
        }

        String domains = linkProperties.getDomains();

        if (!TextUtils.isEmpty(domains)) {
            netJSON.put("domains", domains);
        }
    }

    /**
     * Uses the same filter scheme as addCapabilities, applied to transport constants; trans is
     * always written, possibly empty.
     */
    private static void addTransports(JSONObject netJSON, NetworkCapabilities networkCapabilities, JSONArray transFilter) throws JSONException {
        JSONArray transports = new JSONArray();

        for (int i = 0; i < transFilter.length(); ++i) {
            int trans = transFilter.optInt(i, -1);

            if (-1 != trans && networkCapabilities.hasTransport(trans)) {
                transports.put(trans);
            }
        }

        netJSON.put("trans", transports);
    }
}
