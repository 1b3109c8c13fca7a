package com.aldabex.mobile.fortersdk;

import android.content.Context;

import com.aldabex.mobile.fortersdk.models.AldabexSDKConfiguration;

import java.util.concurrent.ExecutorService;

/**
 * Entry point the event code logs and queues through; it also loads the remote configuration.
 */
public final class Logger2 {

    private static final Logger2 INSTANCE = new Logger2();

    /** Runs remote-configuration loading off the caller's thread. */
    public final ExecutorService executor = CollectionUtils.createExecutor();

    private Logger2() {
    }

    public static Logger2 getInstance() {
        return INSTANCE;
    }

    /** True once a remote configuration has been loaded. */
    public boolean isInitialized() {
        // Loaded means a stored result with at least one feature.
        return ConfigStore.getInstance().isLoaded();
    }

    /**
     * Fetches the remote configuration and applies its overrides. Without a configured core, or
     * when the fetch fails, the SDK keeps its defaults and a later call tries again.
     */
    public synchronized void initialize(Context context) {
        ErrorReporter core = ErrorReporter.getInstance();
        AldabexSDKConfiguration configuration = core.getConfiguration();
        // Does nothing once loaded, and without a configuration there is no site id to fetch for.
        if (isInitialized() || configuration == null) {
            return;
        }
        // The fetch blocks the calling thread; being synchronized, concurrent calls fetch only
        // once.
        ConfigResult result = new ConfigFetcher().fetchConfig(configuration.getSiteId(), core.getDeviceUid(context),
                new HttpConnector(new RequestHeaders()), 3);
        // An empty feature list is not stored, so isInitialized stays false and a later call
        // fetches again.
        if (result == null || result.features.length() == 0) {
            log("Remote configuration unavailable, using defaults");
            return;
        }
        // Stored before the overrides are applied, so the re-init below already sees the loaded
        // configuration.
        ConfigStore.getInstance().setResult(result);
        AldabexSDKConfiguration updated = RemoteConfigUtils.applyConfigOverrides(configuration, result.features);
        // Re-inits only when applyConfigOverrides returned a different object.
        if (updated != configuration) {
            core.init(context, updated);
        }
    }

    public void queueEvent(Event event) {
        ErrorReporter.getInstance().queue(event);
    }

    /** Network events are dropped while the network is throttled. */
    public void queueNetworkEvent(Event event) {
        if (NetworkThrottle.getInstance().allowsNetwork()) {
            queueEvent(event);
        }
    }

    public void log(String msg) {
        log(msg, null);
    }

    public void log(String msg, String detail) {
        FtrLogger.log("Logger2", detail == null ? msg : msg + ": " + detail);
    }

    public void logError(String msg) {
        logError(msg, null);
    }

    public void logError(String msg, String detail) {
        // Errors go through the core, so they are both logged and sent when reporting is possible.
        ErrorReporter.getInstance().report(msg, detail);
    }
}
