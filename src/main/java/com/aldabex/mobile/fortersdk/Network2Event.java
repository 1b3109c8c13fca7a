/*
 * Wraps network data that callers write straight into the public data object under the
 * app/network2 type. getPayload returns a detached copy, getParams wraps that copy with the type,
 * and getExtras trims a copy to a smaller set.
 */
package com.aldabex.mobile.fortersdk;

import org.json.JSONException;
import org.json.JSONObject;

public final class Network2Event implements ExtendedEvent {

    private final long timestamp;
    public final JSONObject data;

    public Network2Event() {
        this(System.currentTimeMillis());
    }

    /**
     * Lets a caller supply the timestamp instead of the current time.
     */
    public Network2Event(long timestamp) {
        this(timestamp, new JSONObject());
    }

    private Network2Event(long timestamp, JSONObject data) {
        this.timestamp = timestamp;
        this.data = data;
    }

    @Override
    public JSONObject getPayload() {
        JSONObject payload = null;
        try {
            payload = new JSONObject(this.data.toString());
        } catch (JSONException e) {
            Logger2.getInstance().log(
                String.format(
                    "Failed converting to JSON event %s",
                    "app/network2"
                ),
                e.toString()
            );
        }
        return payload;
    }

    @Override
    public String getType() {
        return "app/network2";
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
        // Removals act on a fresh copy from getPayload, so data keeps the wifi frequency, link
        // speed, signal level, scan results, configured networks, DHCP lease duration and traffic
        // stats for getParams.
        JSONObject payload = getPayload();
        JSONObject wifi = payload.optJSONObject("wifi");
        if (wifi != null) {
            wifi.remove("freq");
            wifi.remove("linkSpeed");
            wifi.remove("signalLevel");
            wifi.remove("scanResults");
            wifi.remove("confNets");
            JSONObject dhcp = wifi.optJSONObject("dhcp");
            if (dhcp != null)
                dhcp.remove("leaseDur");
        }
        // trafficStats is dropped even when no wifi object exists.
        payload.remove("trafficStats");

        return payload;
    }
}
