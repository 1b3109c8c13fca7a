/*
 * Collects ANDROID_ID and the SDK installation id, but only while the "deviceUIDs" group is
 * present and enabled; the group's entries themselves are not read.
 */
package com.aldabex.mobile.fortersdk;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's ids, collected only when the "deviceUIDs" config exists; null otherwise.
 */
public final class DeviceUidCollector {

    private DeviceUidCollector() {
    }

    public static JSONObject getDeviceUids(Context context) throws JSONException {
        // Only the group's presence matters; otherwise the result is null.
        if (EventConfigs.getConfig("deviceUIDs") == null) {
            return null;
        }
        JSONObject ids = new JSONObject();
        // A missing ANDROID_ID becomes "N/A".
        ids.put("androidId", CollectionUtils.safeValue(
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
        // Creates and stores an installation id the first time it is asked for.
        ids.put("installationId", AccountKeyMapper.getInstallationId(context));
        return ids;
    }
}
