/*
 * Holds app/network_conf data written by callers into the public data object. getPayload and
 * getExtras both return a copy made by a serialize-and-parse round trip, and getParams wraps that
 * copy with the type.
 */
package com.aldabex.mobile.fortersdk;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkConfEvent implements ExtendedEvent {

    /**
     * Neither field is final, so the timestamp and the data object can be replaced after
     * construction.
     */
    private long timestamp;
    public JSONObject data;

    public NetworkConfEvent() {
        this(System.currentTimeMillis());
    }

    private NetworkConfEvent(long timestamp) {
        this(timestamp, new JSONObject());
    }

    private NetworkConfEvent(long timestamp, JSONObject data) {
        this.timestamp = timestamp;
        this.data = data;
    }

    @Override
    public JSONObject getPayload() {
        JSONObject payload = null;
        // On a parse failure the copy is null, and getParams then has no data key, since org.json
        // put with null removes the key.
        try {
            payload = new JSONObject(this.data.toString());
        } catch (JSONException e) {
            Logger2.getInstance().log(
                String.format(
                    "Failed converting to JSON event %s",
                    "app/network_conf"
                ),
                e.toString()
            );
        }
        return payload;
    }

    @Override
    public String getType() {
        return "app/network_conf";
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
        return getPayload(); // alias
    }

}
