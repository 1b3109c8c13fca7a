/*
 * Represents an "app/display" event built like the other app events: outside code fills the public
 * data object, getPayload returns a reparsed copy of it, and getParams wraps that copy with the
 * type under "type" and "data". getExtras returns the full params object rather than a trimmed
 * payload, so extras and params carry the same content.
 */
package com.aldabex.mobile.fortersdk;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public final class AppDisplayEvent implements ExtendedEvent
{

    // * * * Members * * * //

    private final long timestamp;
    public final JSONObject data;


    // * * * Constructors * * * //

    public AppDisplayEvent() {
        this(System.currentTimeMillis());
    }

    private AppDisplayEvent(long timestamp) {
        this(timestamp, new JSONObject());
    }

    private AppDisplayEvent(long timestamp, JSONObject data) {
        this.timestamp = timestamp;
        this.data = data;
    }


    // * * * Public Methods * * * //

    @Override
    public final JSONObject getPayload() {
        JSONObject p = null;
        try {
            // Parsing the string form yields a copy, so callers can edit the result without
            // touching data.
            p = new JSONObject(data.toString());
        } catch (JSONException e) {
            Logger2.getInstance().log(String.format("Failed converting to JSON event %s", getType()), e.toString());
        }
        return p;
    }

    @Override
    public final String getType() {
        return "app/display";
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
        return getParams();
    }

}
