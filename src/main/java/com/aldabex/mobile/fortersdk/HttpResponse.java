package com.aldabex.mobile.fortersdk;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * An open connection from HttpConnector. For a POST, outputStream is open for the body; for a
 * GET, rawBody is the already opened response stream. close releases both and the connection.
 */
public final class HttpResponse implements Closeable {
    public final HttpURLConnection connection;
    public final OutputStream outputStream;
    public final InputStream rawBody;

    HttpResponse(HttpURLConnection connection, OutputStream outputStream, InputStream rawBody) {
        this.connection = connection;
        this.outputStream = outputStream;
        this.rawBody = rawBody;
    }

    @Override
    public void close() {
        // Streams are closed before disconnecting. One of them is always null: outputStream for a
        // GET, rawBody for a POST.
        RequestQueue.closeQuietly(outputStream);
        RequestQueue.closeQuietly(rawBody);
        connection.disconnect();
    }
}
