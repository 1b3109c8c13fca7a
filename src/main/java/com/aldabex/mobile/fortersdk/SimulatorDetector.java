/*
 * Reports an emulator when any one of eight Build fingerprint, model, hardware or product patterns
 * matches, such as the goldfish or ranchu hardware names. A device matching none of them gives
 * false.
 */
package com.aldabex.mobile.fortersdk;

import android.os.Build;

/**
 * Build values that emulators report.
 */
public final class SimulatorDetector {

    private SimulatorDetector() {
    }

    public static boolean isSimulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk") || Build.PRODUCT.contains("emulator");
    }
}
