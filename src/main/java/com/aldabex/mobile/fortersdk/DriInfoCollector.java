/*
 * Probes media DRM support for three fixed schemes and, when the "dri" group is enabled, returns a
 * SHA-256 hex hash of the device id read from one scheme. Failures are swallowed: a scheme that
 * throws is left out of the list, and any error during the id read gives null.
 */
package com.aldabex.mobile.fortersdk;

import android.content.Context;
import android.media.MediaDrm;

import java.security.MessageDigest;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DRM facts: which schemes the device supports, and (with the "dri" config) a hash of the
 * Widevine device id.
 */
public final class DriInfoCollector {

    private static final UUID WIDEVINE = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
    private static final UUID PLAYREADY = new UUID(0x9A04F07998404286L, 0xAB92E65BE0885F95L);
    private static final UUID CLEARKEY = new UUID(0xE2719D58A985B3C9L, 0x781AB030AF78D30EL);

    private DriInfoCollector() {
    }

    public static JSONArray getAvailableDrmEngines(Context context) {
        JSONArray engines = new JSONArray();
        // Names and ids line up by index, so the two arrays must keep the same order and length.
        String[] names = {"widevine", "playready", "clearkey"};
        UUID[] ids = {WIDEVINE, PLAYREADY, CLEARKEY};
        for (int i = 0; i < ids.length; i++) {
            try {
                // A check that throws on one scheme is skipped, and the loop goes on to the
                // others.
                if (MediaDrm.isCryptoSchemeSupported(ids[i])) {
                    engines.put(names[i]);
                }
            } catch (Throwable ignored) {
            }
        }
        return engines;
    }

    /** Null without the "dri" config or when the id cannot be read. */
    public static JSONObject getDri() throws JSONException {
        if (EventConfigs.getConfig("dri") == null) {
            return null;
        }
        MediaDrm drm = null;
        try {
            // Opens a DRM session, which the finally block closes on every path.
            drm = new MediaDrm(WIDEVINE);
            // Only the hash leaves this method, never the raw id bytes.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(drm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return new JSONObject().put("widevine", sb.toString());
        } catch (Throwable t) {
            // Any failure gives null, the same as a missing config.
            return null;
        } finally {
            // drm stays null when the constructor threw, so there is nothing to close.
            if (drm != null) {
                drm.close();
            }
        }
    }
}
