/*
 * Base request record shared by GetRequest and PostRequest and consumed by RequestQueue. Method,
 * URL and callback are fixed at construction, while attempts and timeout stay mutable because
 * RequestQueue updates them across retries. Headers stay null unless EventSender assigns them.
 */
package com.aldabex.mobile.fortersdk;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class Request2 {
    public final AtomicInteger attempts = new AtomicInteger(0);

    public final ResponseCallback listener;
    public float timeout = 0.0f;
    public final int method;
    public final String url;
    public Map<String, String> headers = null;

    public static final class RequestMethod {
        public static final int GET = 1;
        public static final int POST = 2;
        protected RequestMethod() {
        }
    }

    public Request2(final int method, @NonNull final String url, @NonNull final ResponseCallback listener) {
        this.method = method;
        this.url = url;
        this.listener = listener;
    }
}
