/*
 * Reads three location facts for the app/location event: how many installed packages ask for the
 * mock-location permission, which accuracy the enabled providers allow, and whether the secure
 * mock-location setting is on. Each static method stands alone and needs only a Context.
 */
package com.aldabex.mobile.fortersdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Location settings for the app/location event.
 */
public final class NetworkInfo2 {

    private NetworkInfo2() {
    }

    /** Installed packages that request the mock-location permission. */
    public static int getMockLocationAppsCount(Context context) {
        int count = 0;
        // Each package counts once, because the break ends the scan of its permissions at the
        // first match.
        for (PackageInfo pi : context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            if (pi.requestedPermissions != null) {
                for (String permission : pi.requestedPermissions) {
                    if ("android.permission.ACCESS_MOCK_LOCATION".equals(permission)) {
                        count++;
                        break;
                    }
                }
            }
        }
        return count;
    }

    /** "fine" with GPS on, "coarse" with only network location, else "none". */
    public static String getLocationAccuracy(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            // Returned when there is no location service. This is a fourth value beside fine,
            // coarse and none.
            return "FAILURE";
        }
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return "fine";
        }
        return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? "coarse" : "none";
    }

    public static boolean isMockedLocationAllowed(Context context) {
        // Anything but the exact string "0" counts as allowed, including a null result for an
        // unset setting.
        return !"0".equals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION));
    }
}
