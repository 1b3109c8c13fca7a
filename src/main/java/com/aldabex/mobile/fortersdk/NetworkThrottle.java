/*
 * One shared throttle: setForced records the flag and the time. The network counts as throttled
 * while forced, or for 10 seconds after any setForced call, even one that passes false.
 */
package com.aldabex.mobile.fortersdk;

public final class NetworkThrottle {
    private static final NetworkThrottle INSTANCE = new NetworkThrottle();
    private boolean forced = false;
    /**
     * -1 puts the window in the past, so nothing is throttled before the first setForced.
     */
    private long lastChangeTime = -1;

    private synchronized boolean isThrottled() {
        return forced || lastChangeTime + 10000 >= System.currentTimeMillis();
    }

    private NetworkThrottle() {
    }

    public static synchronized NetworkThrottle getInstance() {
        return INSTANCE;
    }

    public synchronized void setForced(boolean forced) {
        this.forced = forced;
        lastChangeTime = System.currentTimeMillis();
    }

    public boolean allowsNetwork() {
        return !isThrottled();
    }

    /**
     * True only when the core is ready, the configuration asks to reduce background networking,
     * and no throttle is active.
     */
    public synchronized boolean shouldThrottle() {
        return ErrorReporter.getInstance().isReady(false) && ErrorReporter.getInstance().getConfiguration().shouldReduceBackgroundNetworking() && !isThrottled();
    }
}
