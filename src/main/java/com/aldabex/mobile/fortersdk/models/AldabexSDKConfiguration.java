/*
 * Keeps the SDK's settings in a ParamStore and reads them back through typed getters. The
 * constructor seeds defaults for the user agent, event buffering, caching and networking.
 * setConfigurationValue stores any key as a string. It can override a default or supply keys that
 * have none, such as the site id, base URL and account id.
 */
package com.aldabex.mobile.fortersdk.models;

import com.aldabex.mobile.fortersdk.AccountKeyMapper;
import com.aldabex.mobile.fortersdk.ConfigKey;
import com.aldabex.mobile.fortersdk.ErrorReporter;
import com.aldabex.mobile.fortersdk.ParamStore;

/**
 * SDK settings kept as strings in a ParamStore. The site id, the collector base URL and the
 * account id are set with setConfigurationValue; the other keys start at their defaults.
 */
public final class AldabexSDKConfiguration {

    private final ParamStore params;

    public AldabexSDKConfiguration() {
        params = new ParamStore();
        // Embeds the SDK version, giving a value of the form "AldabexSDK/<version> (Android)".
        params.setString(ConfigKey.DEFAULT_USER_AGENT, "AldabexSDK/" + AccountKeyMapper.getSdkVersion() + " (Android)");
        params.setInt(ConfigKey.BUFFER_MAX_EVENTS, 500);
        // Event defaults: 500 buffered events, a size limit of 200000 per event, a maximum age of
        // one day (86400 s) and five minutes (300 s) of caching.
        params.setInt(ConfigKey.MAX_EVENT_SIZE, 200000);
        params.setInt(ConfigKey.EVENT_MAX_AGE_SECONDS, 86400);
        params.setInt(ConfigKey.EVENT_CACHE_FOR_SECONDS, 300);
        params.setBoolean(ConfigKey.CACHE_EVENTS, true);
        params.setInt(ConfigKey.NETWORK_EXECUTOR_THREAD_POOL_SIZE, 1);
        // Network defaults: one executor thread, an initial socket timeout of 10000 and two
        // retries. The backoff multiplier of 0.5 is kept as a string, which
        // getNetworkTimeoutBackoffMultiplier parses.
        params.setInt(ConfigKey.NETWORK_INITIAL_SOCKET_TIMEOUT, 10000);
        params.setInt(ConfigKey.NETWORK_MAX_RETRIES, 2);
        params.setString(ConfigKey.NETWORK_TIMEOUT_BACKOFF_MULTIPLIER, "0.5");
    }

    public AldabexSDKConfiguration(AldabexSDKConfiguration other) {
        params = new ParamStore(other.params);
    }

    public void setConfigurationValue(ConfigKey key, String value) {
        params.setString(key, value);
    }

    public String getSiteId() { return params.getValue(ConfigKey.SITE_ID); }
    public String getBaseApiUrl() { return params.getValue(ConfigKey.BASE_API_URL); }
    /** Empty when unset; errors are then only logged on the device. */
    public String getErrorReportingUrl() {
        String url = params.getValue(ConfigKey.ERROR_REPORTING_URL);
        return url == null ? "" : url;
    }
    public String getMobileUid() { return params.getValue(ConfigKey.MOBILE_UID); }
    public String getCurrentAccountId() { return params.getValue(ConfigKey.CURRENT_ACCOUNT_ID); }
    public String getDefaultUserAgent() { return params.getValue(ConfigKey.DEFAULT_USER_AGENT); }
    /** Null when the app did not say, so the SDK checks the device itself. */
    public Boolean isRooted() {
        // Checking the raw value first keeps three states: null when never set, otherwise the
        // parsed boolean.
        return params.getValue(ConfigKey.IS_ROOTED) == null ? null : params.getBoolean(ConfigKey.IS_ROOTED);
    }
    public int getBufferMaxEvents() { return params.getInt(ConfigKey.BUFFER_MAX_EVENTS); }
    public int getMaxEventSize() { return params.getInt(ConfigKey.MAX_EVENT_SIZE); }
    public int getEventMaxAgeSeconds() { return params.getInt(ConfigKey.EVENT_MAX_AGE_SECONDS); }
    public int getEventCacheForSeconds() { return params.getInt(ConfigKey.EVENT_CACHE_FOR_SECONDS); }
    public boolean shouldCacheEvents() { return params.getBoolean(ConfigKey.CACHE_EVENTS); }
    /**
     * COMPRESS_EVENTS, FORCE_GET_REQUESTS and REDUCE_BACKGROUND_NETWORKING get no default in the
     * constructor. Their value when never set is whatever ParamStore.getBoolean gives.
     */
    public boolean shouldCompressEvents() { return params.getBoolean(ConfigKey.COMPRESS_EVENTS); }
    public boolean shouldForceGETRequests() { return params.getBoolean(ConfigKey.FORCE_GET_REQUESTS); }
    public boolean shouldReduceBackgroundNetworking() { return params.getBoolean(ConfigKey.REDUCE_BACKGROUND_NETWORKING); }
    public int getNetworkExecutorThreadPoolSize() { return params.getInt(ConfigKey.NETWORK_EXECUTOR_THREAD_POOL_SIZE); }
    public int getNetworkInitialSocketTimeout() { return params.getInt(ConfigKey.NETWORK_INITIAL_SOCKET_TIMEOUT); }
    public int getNetworkMaxRetries() { return params.getInt(ConfigKey.NETWORK_MAX_RETRIES); }
    public float getNetworkTimeoutBackoffMultiplier() {
        // Float.parseFloat throws NumberFormatException if a non-numeric string was set for this
        // key.
        return Float.parseFloat(params.getValue(ConfigKey.NETWORK_TIMEOUT_BACKOFF_MULTIPLIER));
    }

    /** The connectivity state the core last saw. */
    public boolean isInternetAvailable() {
        // Reads the connectivity object of the ErrorReporter singleton on each call; this
        // configuration stores nothing for it.
        return ErrorReporter.getInstance().connectivity.isInternetAvailable();
    }
}
