/*
 * Suppresses repeat events by remembering, per event key, the extras text of the last stored event
 * and when that memory expires. isDuplicate reports true only when an unexpired entry holds
 * identical extras. All entries live in one static map guarded by the class lock, and clear drops
 * them.
 */
package com.aldabex.mobile.fortersdk;

import com.aldabex.mobile.fortersdk.models.AldabexSDKConfiguration;

import java.util.HashMap;

public final class EventCache {
    /**
     * The key is the event type, with the network type appended for network events. The value
     * pairs an expiry time in milliseconds with the extras text.
     */
    private static final HashMap<String, IdNamePair> entries = new HashMap<>();
    public static synchronized void clear() {
        entries.clear();
    }
    public static synchronized boolean isDuplicate(ExtendedEvent event) {
        if (event == null) {
            return false;
        }
        try {
            String key = event.getType();
            // A null type throws in this switch and is caught below, so it counts as not a
            // duplicate. Appending the network type keeps different network types from matching
            // each other.
            switch (key) {
                case "app/network":
                case "app/network2":
                    key = key + event.getPayload().optString("currentNetworkType","");
            }
            if (entries.containsKey(key)) {
                IdNamePair cached = entries.get(key);
                long curTime = System.currentTimeMillis();
                // An expired entry is replaced by the new event, which is not a duplicate.
                if (cached != null && cached.numericId < curTime) {
                    cacheEvent(event, key);
                    FtrLogger.verbose();
                    return false;
                } else {
                    if (cached != null) {
                        String bodyData = event.getExtras().toString();
                        // Identical extras inside the window is a duplicate and keeps the cached
                        // expiry, so the window runs from the stored event.
                        boolean gotDuplicate = cached.label != null && cached.label.equals(bodyData);
                        if (gotDuplicate) {
                            FtrLogger.verbose();
                            return true;
                        }
                    }
                    cacheEvent(event, key);
                    FtrLogger.verbose();
                    event.getExtras().toString();
                    FtrLogger.verbose();
                    FtrLogger.verbose();
                    return false;
                }
            } else {
                cacheEvent(event, key);
                event.getType();
                FtrLogger.verbose();
            }
        } catch (Exception ex) {
            FtrLogger.info();
        }
        return false;
    }

    private static boolean cacheEvent(ExtendedEvent event, String key) {
        AldabexSDKConfiguration configuration = ErrorReporter.getInstance().getConfiguration();
        if (configuration == null) {
            return false;
        }
        // With 30 seconds, the expiry lands 30,000 ms after now. Without a configuration nothing
        // is stored, so no later event matches.
        int seconds = configuration.getEventCacheForSeconds();
        long expiry = System.currentTimeMillis() + seconds * 1000;
        entries.put(key, new IdNamePair(expiry, event.getExtras().toString()));
        return true;
    }
}
