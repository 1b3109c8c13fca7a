package com.aldabex.mobile.fortersdk.integrationkit;

import android.content.Context;

import com.aldabex.mobile.fortersdk.ErrorReporter;

/**
 * Helpers for apps that pass the SDK's device id on to their own back end.
 */
public final class AldabexIntegrationUtils {

    private AldabexIntegrationUtils() {
    }

    public static String getDeviceUID(Context context) {
        // Delegates to the ErrorReporter singleton and passes context on unchanged.
        return ErrorReporter.getInstance().getDeviceUid(context);
    }
}
