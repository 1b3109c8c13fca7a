/*
 * Carries an error message and a detail string as an "error" event, stamped with the time of
 * construction. getPayload looks up the config group for "error": when the group is absent or not
 * disabled, each field is added only if the filter built from that group allows its name.
 * getParams wraps the result with the type under "type" and "data".
 */
package com.aldabex.mobile.fortersdk;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public final class ErrorEvent implements Event
{

    // * * * Members * * * //

    private long timestamp;
    private String msg;
    private String data;


    // * * * Constructors * * * //

    public ErrorEvent()
    {
		this(System.currentTimeMillis(), null, null);
    }

    private ErrorEvent(long timestamp, String msg, String data)
    {
        this.timestamp = timestamp;
        this.msg = msg;
        this.data = data;
    }

    public ErrorEvent(String msg, String data) {
        this(System.currentTimeMillis(), msg, data);
    }


    // * * * Public Methods * * * //

    @Override
    public final JSONObject getPayload() {
        JSONObject p = new JSONObject();
        try {
            ConfigGroup g = EventConfigs.getGroup(getType());
            EventConfigFilter filter = new EventConfigFilter(g);
            // A missing group is treated as enabled, while a disabled group yields an empty
            // payload.
            if (g == null || !g.isDisabled()) {
                if (filter.isAllowed("msg")) {
                    // In org.json, put with a null value removes the key, so an event built with
                    // the no-argument constructor has no "msg" or "data" here.
                    p.put("msg", msg);
                }
                if (filter.isAllowed("data")) {
                    p.put("data", data);
                }
            }
        } catch (Throwable e) {
            // errors while building the payload are ignored
        }
        return p;
    }

    @Override
    public final String getType() {
        return "error";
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

}
