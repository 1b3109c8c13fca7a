/*
 * Interceptor that EventSender.dispatch runs before queuing: it passes the URL, and a POST body,
 * through CollectionUtils.sanitize, issues verbose log calls and returns null, which dispatch does
 * not read.
 */
package com.aldabex.mobile.fortersdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class LoggingInterceptor implements RequestInterceptor {

    @Nullable
    @Override
    public final Request2 intercept(@NonNull final Request2 request) {
        final String url = request.url;
        CollectionUtils.sanitize(url);
        FtrLogger.verbose();
        FtrLogger.verbose();
        if (request instanceof PostRequest) {
            CollectionUtils.sanitize(((PostRequest) request).body);
            FtrLogger.verbose();
        }
        return null;
    }
}
