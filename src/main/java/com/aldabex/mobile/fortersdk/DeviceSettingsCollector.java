/*
 * Reads the Android settings named in the "deviceSettings" group, looking each name up in the
 * table of the array it is listed under. Each result is stored under "table.name"; the whole
 * result is null when the group is missing or disabled.
 */
package com.aldabex.mobile.fortersdk;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings named in the "deviceSettings" config, under "global", "secure" and "system"
 * arrays; null without that config.
 */
public final class DeviceSettingsCollector {

    private DeviceSettingsCollector() {
    }

    public static JSONObject getDeviceSettings(Context context) throws JSONException {
        ConfigEntry[] entries = EventConfigs.getConfig("deviceSettings");
        // A group with none of the three arrays gives an empty object, not null.
        if (entries == null) {
            return null;
        }
        ContentResolver cr = context.getContentResolver();
        JSONObject settings = new JSONObject();
        for (String table : new String[]{"global", "secure", "system"}) {
            JSONArray names = RemoteConfigUtils.getConfigArray(entries, table);
            // The null check in the loop condition skips a table the config does not list.
            for (int i = 0; names != null && i < names.length(); i++) {
                String name = names.optString(i);
                String value;
                try {
                    // Any table name other than "global" or "secure" reads from System; only the
                    // three fixed names reach here.
                    value = "global".equals(table) ? Settings.Global.getString(cr, name)
                            : "secure".equals(table) ? Settings.Secure.getString(cr, name) : Settings.System.getString(cr, name);
                } catch (Throwable t) {
                    // Any failure on one name is recorded, and the loop goes on to the next name.
                    value = "FAILURE";
                }
                // The key is e.g. "global.adb_enabled"; an unset value becomes "N/A", which keeps
                // it apart from "FAILURE".
                settings.put(table + "." + name, CollectionUtils.safeValue(value));
            }
        }
        return settings;
    }
}
