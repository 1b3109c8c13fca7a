// Stand-in for Google Places (not served by the registries; not rebuilt): remembers only whether it was initialised
// with a key, so the code that initialises and de-initialises it runs.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static String apiKey;

    private Places() {}

    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }

    public static void deinitialize() {
        apiKey = null;
    }
}
