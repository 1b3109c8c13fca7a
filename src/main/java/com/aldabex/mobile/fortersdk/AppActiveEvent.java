/*
 * Represents an "app/active" event whose fields are written by other code into the public data
 * object, stamped with the time of construction. getPayload hands out a copy of that object, and
 * getParams wraps the copy with the type string under "type" and "data". getExtras returns the
 * copy with a fixed list of device-state keys taken out.
 */
package com.aldabex.mobile.fortersdk;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public final class AppActiveEvent implements ExtendedEvent
{

    // * * * Members * * * //

    private long timestamp;
    /**
     * Callers write event fields here directly, and every accessor below reads it through a
     * serialized copy, so later edits to this object don't alter payloads already returned.
     */
    public final JSONObject data;


    // * * * Constructors * * * //

    public AppActiveEvent() {
        this(System.currentTimeMillis());
    }

    private AppActiveEvent(long timestamp) {
        this(timestamp, new JSONObject());
    }

    private AppActiveEvent(long timestamp, JSONObject data) {
        this.timestamp = timestamp;
        this.data = data;
    }


    // * * * Public Methods * * * //

    @Override
    public final JSONObject getPayload() {
        JSONObject p = null;
        try {
            // Round-tripping through toString builds a separate JSONObject, so the removals in
            // getExtras leave data untouched.
            p = new JSONObject(data.toString());
        } catch (JSONException e) {
            Logger2.getInstance().log(String.format("Failed converting to JSON event %s", getType()), e.toString());
        }
        return p;
    }

    @Override
    public final String getType() {
        return "app/active";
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
        JSONObject p = getPayload();
        // Only the listed keys are dropped and any other key stays; a key that is absent is
        // skipped by remove without error.
        p.remove("networkType");
        p.remove("deviceUptime");
        p.remove("deviceSleepTime");
        p.remove("deviceFirstBoot");
        p.remove("userFormatLocalTime");
        p.remove("normalizedLocalTime");
        p.remove("displayResolution");
        p.remove("availableStorageCapacity");
        p.remove("availableExtStorageCapacity");
        p.remove("availableSystemCapacity");
        p.remove("isFirstRun");
        p.remove("bat");
        return p;
    }

}
