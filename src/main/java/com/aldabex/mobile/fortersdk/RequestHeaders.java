/*
 * Holds JSON Content-Type and Accept defaults and merges them with a request's own headers onto an
 * HttpURLConnection.
 */
package com.aldabex.mobile.fortersdk;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Headers every connection gets before its request's own headers.
 */
public final class RequestHeaders {

    private final Map<String, String> defaults = new HashMap<>();

    public RequestHeaders() {
        defaults.put("Content-Type", "application/json; charset=utf-8");
        defaults.put("Accept", "application/json, text/plain, */*");
    }

    void applyTo(HttpURLConnection connection, Map<String, String> headers) {
        // Copying the defaults lets per-request headers override them by key without changing the
        // shared map. A header mapped to null is skipped, so giving a default key a null value
        // drops that header.
        Map<String, String> all = new HashMap<>(defaults);
        if (headers != null) {
            all.putAll(headers);
        }
        for (Map.Entry<String, String> header : all.entrySet()) {
            if (header.getValue() != null) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
    }
}
