/*
 * Gathers app, install and clock facts, and keeps two values of the SDK's own in its preferences:
 * a random installation id created once and a first-run flag cleared on its first read. Both
 * preference methods are synchronized on the class, so two threads calling at once can't both see
 * the value missing and each write their own. Package lookups go through one helper, and their
 * failures become "FAILURE" or missing fields instead of exceptions reaching the caller.
 */
package com.aldabex.mobile.fortersdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App, install and clock facts for the app/active event, and the SDK's own ids.
 */
public final class AccountKeyMapper {

    private static final String SDK_VERSION = "2.4.12";

    private AccountKeyMapper() {
    }

    public static ExecutorService newExecutor() {
        return CollectionUtils.createExecutor();
    }

    /** Enum names become event path parts: "CART" gives "cart". */
    public static String mapKey(String name) {
        // Locale.ROOT keeps the result the same on every device; under a Turkish default locale,
        // "ITEM" would otherwise lowercase with a dotless i.
        return name.toLowerCase(Locale.ROOT);
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /** A random id made on first use and kept in the SDK's preferences. */
    public static synchronized String getInstallationId(Context context) {
        SharedPreferences prefs = DeviceInfoCollector.getPreferences(context);
        // Null only before the first call has stored an id; apply updates the in-memory
        // preferences at once, so later calls read the same id.
        String id = prefs.getString("installationId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("installationId", id).apply();
        }
        return id;
    }

    /** True until the first call in this installation. */
    public static synchronized boolean isFirstRun(Context context) {
        SharedPreferences prefs = DeviceInfoCollector.getPreferences(context);
        // A missing key counts as a first run, and writing false right away means only the first
        // caller gets true.
        boolean first = prefs.getBoolean("firstRun", true);
        if (first) {
            prefs.edit().putBoolean("firstRun", false).apply();
        }
        return first;
    }

    private static PackageInfo packageInfo(Context context) throws Exception {
        // Flags 0 asks for no extra package data; the lookup's checked exception is widened to
        // Exception, so callers catch broadly.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static String getAppVersion(Context context) {
        try {
            return packageInfo(context).versionName;
        } catch (Exception e) {
            // A fixed marker instead of null, so the field is always present in the event.
            return "FAILURE";
        }
    }

    public static JSONObject getAppInfo(Context context, EventConfigFilter filter) throws JSONException {
        JSONObject info = new JSONObject();
        info.put("pkg", context.getPackageName());
        // One try covers all package fields, so a failure partway leaves the earlier ones in place
        // and at least "pkg" is always there.
        try {
            PackageInfo pi = packageInfo(context);
            info.put("versionCode", pi.getLongVersionCode());
            info.put("firstInstall", pi.firstInstallTime);
            info.put("lastUpdate", pi.lastUpdateTime);
            // The installer is collected unless the event's config group sets "installer" to
            // "false".
            if (filter.isEnabled("installer")) {
                info.put("installer", context.getPackageManager().getInstallerPackageName(context.getPackageName()));
            }
        } catch (Exception ignored) {
        }
        return info;
    }

    /** Boot time in ms since the epoch. */
    public static String getDeviceFirstBoot() {
        // Wall clock minus time since boot: now 1,700,000,000,000 ms with 3,600,000 ms since boot
        // gives 1,699,996,400,000; changing the wall clock shifts the result.
        return Long.toString(System.currentTimeMillis() - SystemClock.elapsedRealtime());
    }

    public static int getBootCount(Context context) {
        // Gives -1 when the setting is absent.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.BOOT_COUNT, -1);
    }

    public static String getUserFormatLocalTime() {
        // Uses the device locale, so digits and layout can differ between users.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /** Local time in a fixed format, with its UTC offset. */
    public static String getNormalizedLocalTime() {
        // Locale.US keeps ASCII digits, and Z adds the offset as e.g. "+0200".
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date());
    }

    public static String getTimeZoneName() {
        // The zone's id, not its display name.
        return TimeZone.getDefault().getID();
    }
}
