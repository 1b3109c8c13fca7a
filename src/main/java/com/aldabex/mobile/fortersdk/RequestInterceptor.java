package com.aldabex.mobile.fortersdk;

/**
 * Sees each request before EventSender queues it.
 */
public interface RequestInterceptor {
    /**
     * Returns the request to queue in place of the one given.
     */
    Request2 intercept(Request2 request);
}
