/*
 * Carries one page navigation whose public path and page fields the caller sets before reading.
 * Its config group and sent type are nav/ followed by the path, so path checkout gives
 * nav/checkout and an unset path gives nav/null.
 */
package com.aldabex.mobile.fortersdk;

import org.json.JSONException;
import org.json.JSONObject;

public final class NavigationEvent implements Event {

    public String path = null;
    public String pageTitle = null;
    public String pageId = null;
    public String pageCategory = null;
    public String other = null;

    private final long timestamp;
    private final JSONObject data;


    public NavigationEvent() {
        this(System.currentTimeMillis());
    }

    private NavigationEvent(long timestamp) {
        this(timestamp, new JSONObject());
    }

    private NavigationEvent(long timestamp, JSONObject data) {
        this.timestamp = timestamp;
        this.data = data;
    }

    @Override
    public JSONObject getPayload() {
        // Writes the enabled fields into data itself rather than a copy and returns it, so
        // repeated calls rewrite the same keys, a null field removes its key, and a disabled group
        // returns whatever earlier calls left.
        try {
            ConfigGroup cg = EventConfigs.getConfigGroup(String.format("%s%s", getType(), this.path));
            EventConfigFilter cf = new EventConfigFilter(cg);


            if (cg != null && cg.isDisabled()) {
                return this.data;
            }

            if (cf.isEnabled("pageTitle")) {
                this.data.put("pageTitle", this.pageTitle);
            }

            if (cf.isEnabled("pageID")) {
                this.data.put("pageID", this.pageId);
            }

            if (cf.isEnabled("pageCategory")) {
                this.data.put("pageCategory", this.pageCategory);
            }

            if (cf.isEnabled("other")) {
                this.data.put("other", this.other);
            }

        } catch (Exception ignored) {
        }
        return this.data;
    }

    @Override
    public String getType() {
        return "nav/";
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public JSONObject getParams() {
        JSONObject params = new JSONObject();
        try {
            // getType alone returns nav/ without the path; only here is the path appended.
            params.put("type", String.format("%s%s", getType(), this.path));
            params.put("data", this.getPayload());

        } catch (JSONException e) {
            FtrLogger.init();
        }
        return params;
    }
}
