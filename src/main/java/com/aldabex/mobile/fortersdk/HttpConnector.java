package com.aldabex.mobile.fortersdk;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Opens HTTP connections with HttpURLConnection.
 */
public final class HttpConnector {

    private final RequestHeaders defaultHeaders;

    public HttpConnector(RequestHeaders defaultHeaders) {
        this.defaultHeaders = defaultHeaders;
    }

    private HttpURLConnection open(String url, String method, Map<String, String> headers,
                                   ConnectionInitializer initializer) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // 10 s to connect and 30 s per read; both throw SocketTimeoutException, which is an
        // IOException.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        // Every call goes to the network, never to an HTTP cache.
        connection.setUseCaches(false);
        defaultHeaders.applyTo(connection, headers);
        // The initializer runs after the headers are set, so whatever it sets is applied last.
        if (initializer != null) {
            initializer.initialize(connection);
        }
        return connection;
    }

    /**
     * Sends a GET. A status of 400 or more throws HttpException2 with the error body; otherwise
     * the response body stream is opened and returned with the connection.
     */
    public HttpResponse execute(String url, Map<String, String> headers, ConnectionInitializer initializer) throws IOException {
        HttpURLConnection connection = open(url, "GET", headers, initializer);
        try {
            // getResponseCode sends the request and waits for the status.
            int status = connection.getResponseCode();
            if (status >= 400) {
                // For a status of 400 or more, openStream picks the error stream.
                InputStream error = openStream(connection);
                try {
                    throw new HttpException2(status, StreamUtils.readAll(StreamUtils.toReader(error)));
                } finally {
                    error.close();
                }
            }
            // On success the connection stays open; the HttpResponse owns it, and its close
            // releases it.
            return new HttpResponse(connection, null, openStream(connection));
        } catch (IOException e) {
            connection.disconnect();
            throw e;
        }
    }

    /**
     * Starts a POST and returns with its output stream open; the request goes out once the
     * caller has written and closed the body and asks for the response.
     */
    public HttpResponse sendPost(String url, Map<String, String> headers, ConnectionInitializer initializer) throws IOException {
        HttpURLConnection connection = open(url, "POST", headers, initializer);
        // Must come before getOutputStream, which throws when output is not enabled.
        connection.setDoOutput(true);
        try {
            // getOutputStream connects; if that fails, the connection is dropped here so it does
            // not leak.
            return new HttpResponse(connection, connection.getOutputStream(), null);
        } catch (IOException e) {
            connection.disconnect();
            throw e;
        }
    }

    /** The response body, or the error body for an error status; empty when there is none. */
    public static InputStream openStream(HttpURLConnection connection) throws IOException {
        // Either stream can be null (the error stream when there is no body), so an empty stream
        // is returned instead and callers need no null check.
        InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        return in != null ? in : new ByteArrayInputStream(new byte[0]);
    }
}
