/*
 * Writes tagged info-level messages to Android's Log only while the static enabled flag is set,
 * and keeps a level limited to 0 through 5; the other static methods have empty bodies.
 */
package com.aldabex.mobile.fortersdk;

import android.util.Log;

public abstract class FtrLogger {
    private static int level;
    private static boolean enabled;

    public static synchronized void setLevel(int level) {
        // Values outside 0 to 5 inclusive leave the stored level unchanged, so setLevel(6) does
        // nothing.
        if (level > 5 || level < 0) {
            return;
        }

        FtrLogger.level = level;
    }

    public static void init() {
    }

    public static synchronized void setEnabled(boolean enabled) {
        FtrLogger.enabled = enabled;
    }

    public static void log(String tag, String message) {
        if (FtrLogger.enabled) {
            // The tag is cut to 19 characters before the four-character prefix is added, so a
            // 25-character tag ends up 23 characters long; tag must not be null.
            if (tag.length() > 19) {
                tag = tag.substring(0, 19);
            }
            tag = "Ftr-" + tag;

            Log.i(tag, message);
        }
    }

    public static void onError() {
    }

    public static void pause() {
    }

    public static void resume() {
    }

    public static void clear() {
    }

    public static void stop() {
    }

    // Stand-ins for log calls that carry no message, like the ones above.
    public static void debug() {}
    public static void verbose() {}
    public static void info() {}
    public static void warn() {}
    public static void warning() {}
    public static void error() {}
    public static void trace() {}
    public static void logWarning() {}
    public static void logError() {}
}
