/*
 * Reports, for each package name in the "packages" config array, whether the package manager knows
 * it. The result maps each name to true or false, or is null when the array is missing or empty.
 */
package com.aldabex.mobile.fortersdk;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Whether each package listed under "packages" in the app/applications config is installed; null
 * when the config lists none.
 */
public final class ApplicationsInfoCollector {

    private ApplicationsInfoCollector() {
    }

    public static JSONObject getApplicationsInfo(Context context, ConfigEntry[] entries) throws JSONException {
        JSONArray packages = RemoteConfigUtils.getConfigArray(entries, "packages");
        // Missing and empty both give null, so the event can leave the field out.
        if (CollectionUtils.isEmpty(packages)) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        JSONObject installed = new JSONObject();
        for (int i = 0; i < packages.length(); i++) {
            // Non-string elements are turned into text; a missing element gives "".
            String pkg = packages.optString(i);
            boolean found;
            try {
                pm.getPackageInfo(pkg, 0);
                found = true;
            } catch (PackageManager.NameNotFoundException e) {
                found = false;
            }
            // A name listed twice ends up as one key.
            installed.put(pkg, found);
        }
        return installed;
    }
}
