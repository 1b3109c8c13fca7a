/*
 * Holds app/network data that callers write into the public data object, stamped with the current
 * time or a timestamp passed in. getPayload and getExtras return the same kind of detached copy,
 * and getParams wraps one with the type.
 */
package com.aldabex.mobile.fortersdk;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkEvent implements ExtendedEvent {

    private final long timestamp;
    public final JSONObject data;

    public NetworkEvent() {
        this(System.currentTimeMillis());
    }

    public NetworkEvent(long timestamp) {
        this(timestamp, new JSONObject());
    }

    private NetworkEvent(long timestamp, JSONObject data) {
        this.timestamp = timestamp;
        this.data = data;
    }

    @Override
    public JSONObject getPayload() {
        JSONObject payload = null;
        // Each call makes a new copy, so edits to a returned object never reach data or later
        // payloads.
        try {
            payload = new JSONObject(this.data.toString());
        } catch (JSONException e) {
            Logger2.getInstance().log(
                String.format(
                    "Failed converting to JSON event %s",
                    "app/network"
                ),
                e.toString()
            );
        }
        return payload;
    }

    @Override
    public String getType() {
        return "app/network";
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

    @Override
    public JSONObject getExtras() {
        // Unlike Network2Event, no keys are trimmed here.
        return getPayload();
    }
}
