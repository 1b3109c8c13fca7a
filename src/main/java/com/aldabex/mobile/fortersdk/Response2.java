/*
 * Status and body of one HTTP exchange, either given directly for substitute failures or read from
 * an HttpResponse. Reading prefers the response's rawBody and otherwise opens the connection's
 * stream through HttpConnector.openStream, closing only a stream it opened itself. Any IOException
 * leaves status -1 and a descriptive body instead of propagating, a value ConfigFetcher checks
 * for.
 */
package com.aldabex.mobile.fortersdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class Response2 {

    int statusCode;
    String body;

    Response2(final int status, final String body) {
        this.statusCode = status;
        this.body = body;
    }

    Response2(final HttpResponse response) {
        InputStream input = null;
        try {
            final HttpURLConnection connection = response.connection;
            this.statusCode = connection.getResponseCode();
            final BufferedReader reader;
            if (response.rawBody != null) {
                reader = StreamUtils.toReader(response.rawBody);
            } else {
                input = HttpConnector.openStream(connection);
                reader = StreamUtils.toReader(input);
            }
            this.body = StreamUtils.readAll(reader);
        } catch (final IOException e) {
            this.statusCode = -1;
            this.body = "Could not read response body for rejected message: " + e.toString();
        } finally {
            if (null != input) {
                try {
                    input.close();
                } catch (final IOException ignored) {
                }
            }
        }

    }
}
