/*
 * ResponseCallback that EventSender registers: it reads the request URL and the response status
 * and body, then issues a debug and a verbose log call.
 */
package com.aldabex.mobile.fortersdk;

import androidx.annotation.NonNull;

public final class ResponseLogger implements ResponseCallback {

    @Override
    public final void onResult(@NonNull final Request2 request, @NonNull final Response2 response) {
        final String url = request.url;
        final int statusCode = response.statusCode;
        FtrLogger.debug();
        final String body = response.body;
        FtrLogger.verbose();
    }
}
