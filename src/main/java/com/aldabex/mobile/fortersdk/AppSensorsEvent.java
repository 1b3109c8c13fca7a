/*
 * Represents an "app/sensors" event whose fields outside code writes into the public data object.
 * getPayload returns a reparsed copy, getParams wraps that copy with the type under "type" and
 * "data", and getExtras returns the copy without its "sensors" key.
 */
package com.aldabex.mobile.fortersdk;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public final class AppSensorsEvent implements ExtendedEvent
{

    // * * * Members * * * //

    private final long timestamp;
    public final JSONObject data;


    // * * * Constructors * * * //

    public AppSensorsEvent() {
        this(System.currentTimeMillis());
    }

    private AppSensorsEvent(long timestamp) {
        this(timestamp, new JSONObject());
    }

    private AppSensorsEvent(long timestamp, JSONObject data) {
        this.timestamp = timestamp;
        this.data = data;
    }


    // * * * Public Methods * * * //

    @Override
    public final JSONObject getPayload() {
        JSONObject p = null;
        try {
            p = new JSONObject(data.toString());
        } catch (JSONException e) {
            Logger2.getInstance().log(String.format("Failed converting to JSON event %s", getType()), e.toString());
        }
        return p;
    }

    @Override
    public final String getType() {
        return "app/sensors";
    }

    @Override
    public final long getTimestamp() {
        return timestamp;
    }

    @Override
    public final JSONObject getParams() {
        JSONObject o = new JSONObject();
        try {
            o.put("type", getType());
            o.put("data", getPayload());
        } catch (JSONException e) {
            FtrLogger.init();
        }
        return o;
    }

    @Override
    public final JSONObject getExtras() {
        // Working on a copy means removing "sensors" here leaves it in data and in later payloads
        // and params.
        JSONObject p = getPayload();
        p.remove("sensors");
        return p;
    }

}
