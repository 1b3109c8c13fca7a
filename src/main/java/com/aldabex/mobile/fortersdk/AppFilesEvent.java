/*
 * Records, for each configured entry, whether any file in a list of absolute paths exists on the
 * device, storing one boolean per entry key in a private data object. The entries come from
 * EventConfigs under this event's type, "app/files". collectFiles has to run before getPayload or
 * getParams for them to carry any file results. The payload is a reparsed copy of data, and
 * getExtras returns the same shape as getParams.
 */
package com.aldabex.mobile.fortersdk;

import android.text.TextUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public final class AppFilesEvent implements ExtendedEvent
{

    // * * * Members * * * //

    private long timestamp;
    /**
     * Kept private, unlike in the other app events, so collectFiles is the only code in this class
     * that fills it.
     */
    private final JSONObject data;


    // * * * Constructors * * * //

    public AppFilesEvent() {
        this(System.currentTimeMillis());
    }

    private AppFilesEvent(long timestamp) {
        this(timestamp, new JSONObject());
    }

    private AppFilesEvent(long timestamp, JSONObject data) {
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
        return "app/files";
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

    /**
     * For each configured entry, records whether any of the listed file paths exists.
     *
     * @return false if no entries are configured for this event, true otherwise
     */
    public final boolean collectFiles() {
        // A null result means there is no configuration for this type; the method then writes
        // nothing and returns false.
        ConfigEntry[] fileEntries = EventConfigs.getEntries(getType());
        if (fileEntries != null) {
            try {
                for (ConfigEntry fileEntry: fileEntries) {
                    String key = fileEntry.key;
                    String filesListString = fileEntry.value;
                    try {
                        // The entry value must be a JSON array string such as ["/a/b","/c"]; if it
                        // fails to parse, the catch below skips this entry and no key is written
                        // for it.
                        JSONArray filesList = new JSONArray(filesListString);
                        boolean exists = false;
                        for (int i=0; i<filesList.length(); i++){
                            String absoluteFilePath = filesList.optString(i, null);
                            // Missing or empty items are skipped rather than checked as paths.
                            if (!TextUtils.isEmpty(absoluteFilePath)) {
                                File file = new File(absoluteFilePath);
                                // The scan stops at the first path that exists, e.g. for
                                // ["/x","/y"] with only /x present it records true without
                                // checking /y.
                                if (file.exists()) {
                                    exists = true;
                                    break;
                                }
                            }
                        }
                        data.put(key, exists);
                    } catch (Exception e) {
                        // ignore
                    }
                }
            } catch (Throwable e) {
                // Only failures outside the per-entry handling reach this log, and the method
                // still returns true afterwards.
                Logger2.getInstance().log(String.format("Failed generating event %s", getType()), e.toString());
            }
            return true;
        }
        return false;
    }

}
