// Stand-in for livefront Bridge (not served by the registries): keeps each screen's saved state in memory under a
// key, so the Bundle handed to the system carries only that key; the state is dropped when the screen finishes.
package com.livefront.bridge;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class Bridge {
    private static final String KEY = "com.livefront.bridge.uuid";
    /**
     * This stub keeps saved state in memory only, whereas Bridge also writes it to disk, so after
     * process death restore finds nothing here.
     */
    private static final Map<String, Bundle> STORE = new HashMap<>();
    private static final Map<Object, String> KEYS = new HashMap<>();

    private Bridge() {}

    /** Moves the state into the store and leaves only its key in the bundle. */
    public static void saveInstanceState(Object target, Bundle state) {
        if (state == null) return;
        String uuid = KEYS.get(target);
        if (uuid == null) KEYS.put(target, uuid = UUID.randomUUID().toString());
        Bundle kept = new Bundle(state);
        kept.remove(KEY);
        STORE.put(uuid, kept);
        state.putString(KEY, uuid);
    }

    /** Puts the stored state back into the bundle that names it. */
    public static void restoreInstanceState(Object target, Bundle state) {
        String uuid = state == null ? null : state.getString(KEY);
        Bundle kept = uuid == null ? null : STORE.get(uuid);
        if (kept == null) return;
        KEYS.put(target, uuid);
        Bundle missing = new Bundle(kept);
        for (String key : state.keySet()) missing.remove(key);
        state.putAll(missing);
    }

    /** Forgets the target's state once it is finishing for good. */
    public static void clear(Object target) {
        if (target instanceof Activity && (!((Activity) target).isFinishing() || ((Activity) target).isChangingConfigurations())) return;
        String uuid = KEYS.remove(target);
        if (uuid != null) STORE.remove(uuid);
    }
}
