package com.aldabex.mobile.fortersdk;

import java.io.IOException;

/**
 * An HTTP error status, with the body the server sent along.
 */
public final class HttpException2 extends IOException {
    public final int statusCode;
    public final String body;

    public HttpException2(int statusCode, String body) {
        // The message holds only the status, e.g. "HTTP 503"; the body is kept in its own field.
        super("HTTP " + statusCode);
        this.statusCode = statusCode;
        this.body = body;
    }
}
