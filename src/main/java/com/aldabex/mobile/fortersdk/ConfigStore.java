/*
 * Holds the one ConfigResult in use for the whole process, which Logger2 sets and EventConfigs
 * reads.
 */
package com.aldabex.mobile.fortersdk;

/**
 * Holds the remote configuration in use; EventConfigs reads it.
 */
public final class ConfigStore {

    private static final ConfigStore INSTANCE = new ConfigStore();
    /**
     * Volatile so a result set on the loading thread is seen by every reader thread.
     */
    private volatile ConfigResult result;

    public static ConfigStore getInstance() {
        return INSTANCE;
    }

    public boolean isLoaded() {
        // A local copy, so the null check and the length check see the same result.
        ConfigResult r = result;
        // An empty feature array counts as not loaded.
        return r != null && r.features.length() > 0;
    }

    ConfigResult getResult() {
        return result;
    }

    void setResult(ConfigResult result) {
        this.result = result;
    }
}
