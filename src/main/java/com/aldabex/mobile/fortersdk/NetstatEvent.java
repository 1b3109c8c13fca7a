/*
 * Holds the app/netstat event, whose only filled key is lps, built by LpsProvider from the lps
 * entry of the app/netstat remote config. A caller runs addLpsProperty first. getPayload then
 * returns a parsed copy of data, getParams wraps it with the type, and getExtras returns that
 * whole wrapper rather than the bare payload.
 */
package com.aldabex.mobile.fortersdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetstatEvent implements ExtendedEvent {

    private final long timestamp;
    private final JSONObject data;

    public NetstatEvent() {
        this(System.currentTimeMillis());
    }

    private NetstatEvent(long timestamp) {
        this(timestamp, new JSONObject());
    }

    private NetstatEvent(long timestamp, JSONObject data) {
        this.timestamp = timestamp;
        this.data = data;
    }

    @Override
    public JSONObject getPayload() {
        JSONObject payload = null;
        try {
            // Round-trips data through its string form so the result is detached from data; on a
            // parse failure it returns null.
            payload = new JSONObject(this.data.toString());
        } catch (JSONException e) {
            Logger2.getInstance().log(
                String.format(
                    "Failed converting to JSON event %s",
                    "app/netstat"
                ),
                e.toString()
            );
        }
        return payload;
    }

    /**
     * Returns false only when no app/netstat config entries exist. A missing lps entry or a
     * failure while building it leaves data unchanged, is logged in the failure case, and still
     * returns true.
     */
    public boolean addLpsProperty(Context context) {
        ConfigEntry[] configEntries = EventConfigs.getConfigEntries("app/netstat");
        if (configEntries == null)
            return false;
        try {
            JSONObject lpsConf = RemoteConfigUtils.getConfigObject(configEntries, "lps");
            if (lpsConf != null) {
                this.data.put("lps", LpsProvider.getLpsData(context, lpsConf));
            }
        } catch (Throwable e) {
            Logger2.getInstance().log(
                String.format(
                    "Failed generating event %s",
                    "app/netstat"
                ),
                e.toString()
            );
        }
        return true;
    }

    @Override
    public String getType() {
        return "app/netstat";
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
        return getParams(); // alias
    }
}
