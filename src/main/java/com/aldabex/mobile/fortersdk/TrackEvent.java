/*
 * Records one tracking action of a TrackType under the app/track type, with optional extra info
 * given as either a string or a JSON object. Public constructors stamp the current time.
 * getPayload builds a fresh payload on each call from the config filter, and getParams wraps it
 * with the type.
 */
package com.aldabex.mobile.fortersdk;

import com.aldabex.mobile.fortersdk.models.TrackType;

import org.json.JSONException;
import org.json.JSONObject;

public final class TrackEvent implements Event {

    private long timestamp;
    /**
     * trackType is public and not final, so it can be changed before getPayload reads it, and its
     * value there also decides whether unique_ids is added.
     */
    public TrackType trackType;
    /**
     * Each constructor sets at most one of these and nothing changes them afterwards; both stay
     * null with the type-only constructor.
     */
    private String trackInfoString = null;
    private JSONObject trackInfoJson = null;

    private TrackEvent(long timestamp, TrackType trackType) {
        this.timestamp = timestamp;
        this.trackType = trackType;
    }

    private TrackEvent(long timestamp, TrackType trackType, String trackInfo) {
        this.timestamp = timestamp;
        this.trackType = trackType;
        this.trackInfoString = trackInfo;
    }
    private TrackEvent(long timestamp, TrackType trackType, JSONObject trackInfo) {
        this.timestamp = timestamp;
        this.trackType = trackType;
        this.trackInfoJson = trackInfo;
    }

    public TrackEvent(TrackType trackType) {
        this(System.currentTimeMillis(), trackType);
    }

    public TrackEvent(TrackType trackType, String trackInfo) {
        this(System.currentTimeMillis(), trackType, trackInfo);
    }

    public TrackEvent(TrackType trackType, JSONObject trackInfo) {
        this(System.currentTimeMillis(), trackType, trackInfo);
    }

    @Override
    public JSONObject getPayload() {
        // A new object is built on each call; a disabled group yields it empty, and any throw
        // returns the keys added so far.
        JSONObject payload = new JSONObject();
        try {
            ConfigGroup cg = EventConfigs.getConfigGroup("app/track");
            EventConfigFilter cf = new EventConfigFilter(cg);
            if (cg != null && cg.isDisabled()) {
                return payload;
            }
            if (cf.isEnabled("trackInfo")) {
                // only sent when exactly one of the two forms is set
                if (trackInfoJson != null && trackInfoString == null)
                    payload.put("trackInfo", trackInfoJson);
                else if (trackInfoJson == null && trackInfoString != null)
                    payload.put("trackInfo", trackInfoString);
            }
            if (cf.isEnabled("trackType")) {
                payload.put("trackType", this.trackType);
            }
            // Other track types never carry unique_ids, even when the config enables it.
            if (cf.isEnabled("unique_ids") && this.trackType == TrackType.ACCOUNT_ID_ADDED) {
                payload.put("unique_ids", AccountIDs.getAllIds());
            }
        } catch (Throwable ignored) {
        }
        return payload;
    }

    @Override
    public String getType() {
        return "app/track";
    }

    @Override
    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public JSONObject getParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("type", getType());
            params.put("data", this.getPayload());

        } catch (JSONException e) {
            FtrLogger.init();
        }
        return params;
    }
}
