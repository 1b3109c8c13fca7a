/*
 * Runs requests on a scheduled thread pool and reports each final result to the request's own
 * callback. enqueue counts the request as active and submits performRequest, which opens the
 * connection through HttpConnector with a ConnectionInitializer that grows the connect timeout on
 * each attempt, writes a POST body, reads the reply into Response2 and notifies the callback. HTTP
 * and I/O errors go to handleFailure, which reschedules the same request one second later until
 * its attempt count passes the configured maximum, then reports a substitute failure response.
 * activeRequests falls on success, on final failure, or when handleFailure itself throws.
 */
package com.aldabex.mobile.fortersdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aldabex.mobile.fortersdk.models.AldabexSDKConfiguration;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class RequestQueue {

    final public AtomicInteger activeRequests = new AtomicInteger(0);

    private final HttpConnector connector;
    private final ScheduledExecutorService executor;

    private static void notifyListener(@NonNull final Request2 request, @NonNull final Response2 response) {
        if (null != request.listener) {
            request.listener.onResult(request, response);
        }
    }

    /**
     * Refreshed from ErrorReporter by refreshConfiguration; handleFailure reads the last stored
     * value, which is null if no refresh ever found one.
     */
    AldabexSDKConfiguration configuration = null;

    final boolean refreshConfiguration() {

        configuration = ErrorReporter.getInstance().getConfiguration();
        return configuration != null;
    }

    /**
     * The pool size comes from configuration when it is positive; with no configuration or a value
     * of zero or less, one thread runs all requests and retries one at a time.
     */
    RequestQueue() {
        this.connector = new HttpConnector(new RequestHeaders());
        int defaultThreads = 1; // single threaded
        if (refreshConfiguration()){
            if (configuration.getNetworkExecutorThreadPoolSize() > 0) {
                defaultThreads = configuration.getNetworkExecutorThreadPoolSize();
            }
        }
        executor = Executors.newScheduledThreadPool(defaultThreads);
    }

    public final boolean enqueue(@NonNull final Request2 request) {
        try {
            activeRequests.incrementAndGet();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    performRequest(request);
                }
            });
            return true;
        } catch (Exception e) {
            FtrLogger.error();
            return false;
        }
    }

    private void performRequest(final Request2 request) {
        if (request == null) {
            closeQuietly(null);
            return;
        }
        HttpResponse response = null;
        try {
            // Runs on each attempt with the request's current attempt count: attempt 0 uses the
            // initial socket timeout, and later attempts multiply the previous timeout by 1 plus
            // the multiplier. With 5000 and 0.5, attempts 0, 1 and 2 get 5000, 7500 and 11250.
            // With no configuration the connection keeps its default timeout.
            ConnectionInitializer connectionInitializer = new ConnectionInitializer() {
                @Override
                public void initialize(final HttpURLConnection connection) {

                    if (!refreshConfiguration()) {
                        return;
                    }

                    final float multiplier = configuration.getNetworkTimeoutBackoffMultiplier();
                    final int initialTimeout = configuration.getNetworkInitialSocketTimeout();
                    final int attempts = request.attempts.get();
                    float timeout = request.timeout;
                    if (attempts == 0) {
                        timeout = initialTimeout;
                    } else if (attempts > 0) {
                        timeout = timeout + (timeout * multiplier);
                    }
                    request.timeout = timeout;
                    connection.setConnectTimeout(Math.round(request.timeout));
                    // Only logs; the retry decision is made in handleFailure.
                    if (attempts > configuration.getNetworkMaxRetries()) {
                        FtrLogger.warn();
                    }
                }
            };
            if (request.method == Request2.RequestMethod.POST) {
                response = connector.sendPost(request.url, request.headers, connectionInitializer);
            } else {
                response = connector.execute(request.url, request.headers, connectionInitializer);
            }
            // The body is written after sendPost returns, into the output stream exposed on the
            // response, and the writer is closed before Response2 reads the reply.
            if (request instanceof PostRequest) {
                final String body = ((PostRequest) request).body;
                if (null != body) {
                    Writer bodyWriter = null;
                    try {
                        bodyWriter = new BufferedWriter(new OutputStreamWriter(response.outputStream, Charset.forName("UTF-8")));
                        bodyWriter.write(body);
                        FtrLogger.debug();
                    } finally {
                        try {
                            if (null != bodyWriter) {
                                bodyWriter.close();
                            }
                        } catch (final IOException ignored) {
                        }
                    }
                }
            }
            // A read failure inside Response2 becomes status -1 rather than an exception, so it
            // reaches the callback as an ordinary result.
            final Response2 res = new Response2(response);
            notifyListener(request, res);

            // Decremented only after the callback returns.
            activeRequests.decrementAndGet();
            FtrLogger.verbose();
        } catch (final HttpException2 e) {
            FtrLogger.debug();
            handleFailure(request, e);
        } catch (final IOException e) {
            // IO error occurred
            FtrLogger.debug();
            handleFailure(request, e);
        } finally {
            closeQuietly(response);
        }
    }

    /**
     * getAndIncrement compares the count before this failure, so with a maximum of 2 the failures
     * at counts 0, 1 and 2 are retried and the fourth failure is final, four attempts in all.
     * Retries reuse the same Request2, so its timeout keeps growing.
     */
    private void handleFailure(@NonNull final Request2 request, @NonNull final IOException exception) {
        try {
            if (request.attempts.getAndIncrement() <= configuration.getNetworkMaxRetries()) {
                // Schedule a retry
                executor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        performRequest(request);
                    }
                }, 1000, TimeUnit.MILLISECONDS);
            } else {
                // Call the error handler if present and finish processing
                final Response2 response;
                // An HttpException2 keeps the server's status and body; any other IOException
                // becomes status 999 with a fixed message.
                if (exception instanceof HttpException2) {
                    HttpException2 httpException = (HttpException2) exception;
                    response = new Response2(httpException.statusCode, httpException.body);
                } else {
                    response = new Response2(999, "IOException -> can not parse result");
                }
                notifyListener(request, response);
                activeRequests.decrementAndGet();
                return;
            }
        } catch (Exception e) {
            // If configuration is null or scheduling throws, the request ends without a callback
            // but is still removed from activeRequests.
            FtrLogger.error();
            activeRequests.decrementAndGet();
        }
    }


    /**
     * Null is ignored and an IOException from close is swallowed, so it can be called from finally
     * blocks and on responses that were never opened.
     */
    public static void closeQuietly(@Nullable final Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (final IOException ignored) {
        }
    }
}
