package com.aldabex.mobile.fortersdk;

/**
 * Takes failures to schedule SDK work, so they never reach the app.
 */
public final class ErrorHandler {

    private ErrorHandler() {
    }

    public static void handle() {
        try {
            // Any throwable from reporting is swallowed, so scheduling failures never reach the
            // caller.
            ErrorReporter.getInstance().report("Failed to schedule SDK task", null);
        } catch (Throwable ignored) {
        }
    }
}
