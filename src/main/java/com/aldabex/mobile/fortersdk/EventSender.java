/*
 * Builds event payloads and ping requests and hands them to a RequestQueue for background sending.
 * Static configure stores the base API URL used by buildEndpoint, and the constructor reads the
 * shared configuration from ErrorReporter to prepare common headers and registers a
 * LoggingInterceptor and a ResponseLogger. Event methods add common fields through
 * attachCommonFields, then enqueueRequest optionally compresses the payload, picks GET or POST
 * from configuration flags, attaches the headers and passes the request to dispatch, which runs
 * each interceptor before queuing. Responses come back through the listener field, which forwards
 * them to each registered ResponseCallback.
 */
package com.aldabex.mobile.fortersdk;

import android.content.Context;

import androidx.annotation.NonNull;

import com.aldabex.mobile.fortersdk.integrationkit.AldabexIntegrationUtils;
import com.aldabex.mobile.fortersdk.models.AldabexSDKConfiguration;

import java.net.IDN;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventSender {

    public final RequestQueue requestQueue;
    /**
     * Set only by configure and empty until then.
     */
    public static String errorReportingUrl = "";

    /**
     * Until configure runs this is empty, so buildEndpoint returns only a slash followed by the
     * encoded event type name.
     */
    private static String baseApiUrl = "";
    private final List<ResponseCallback> listeners;

    /**
     * Replaced from ErrorReporter in the constructor and again on each attachCommonFields call;
     * enqueueRequest and encryptPayload read whatever was stored last.
     */
    private AldabexSDKConfiguration configuration = null;

    private final List<RequestInterceptor> interceptors;
    private Map<String, String> headers;

    public enum EventType {
        CONNECT,
        DATA
    }

    /**
     * Given to every request built here as its callback, so one response fans out to the entries
     * of listeners in insertion order, starting with the ResponseLogger added by the constructor.
     */
    private final ResponseCallback listener = new ResponseCallback() {
        @Override
        public final void onResult(final Request2 request, final Response2 response) {
            for (final ResponseCallback listener : listeners) {
                listener.onResult(request, response);
            }
        }
    };

    /**
     * Static, so it affects every EventSender; it has to run before endpoints are built or the
     * base URL stays empty.
     */
    public static void configure(@NonNull final AldabexSDKConfiguration configuration) {
        baseApiUrl = configuration.getBaseApiUrl();
        errorReportingUrl = configuration.getErrorReportingUrl();
    }

    public EventSender() {
        this(new RequestQueue());
    }

    private EventSender(@NonNull final RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
        this.interceptors = new ArrayList<RequestInterceptor>();
        this.listeners = new ArrayList<ResponseCallback>();

        // Headers are filled only when a configuration exists at construction time; otherwise
        // requests receive an empty map.
        Map<String, String> tempHeaders = new HashMap<String, String>();

        configuration = ErrorReporter.getInstance().getConfiguration();
        if (configuration != null) {
            tempHeaders.put("User-agent", configuration.getDefaultUserAgent());
            tempHeaders.put("x-aldabex-siteid", configuration.getSiteId());
            tempHeaders.put("x-aldabex-nativeapp", CollectionUtils.nativeAppName());
        }

        this.headers = tempHeaders;

        // Interceptors run in list order inside dispatch.
        interceptors.add(new LoggingInterceptor());
        listeners.add(new ResponseLogger());
    }

    /**
     * Enum toString gives the constant name, so with base URL B and EventType.DATA the result is
     * B, a slash and the encoded form of "DATA".
     */
    public static String buildEndpoint(@NonNull final EventType eventType) {
        return baseApiUrl + "/" + CollectionUtils.encodeUrlPart(eventType.toString());
    }

    @NonNull
    public final JSONObject attachCommonFields(@NonNull final Event event) {

        final JSONObject params = event.getParams();

        try {
            configuration = ErrorReporter.getInstance().getConfiguration();

            //mobile UID
            String id = configuration.getMobileUid();
            params.put("mobileUID", CollectionUtils.formatValue(id));
            // Account Id
            params.put("accountID", CollectionUtils.formatValue(configuration.getCurrentAccountId()));
            // Time
            params.put("timestamp", Long.toString(event.getTimestamp()));
            // Sent time
            params.put("sentTS", Long.toString(System.currentTimeMillis()));

        } catch (JSONException e) {
            FtrLogger.debug();
        }

        return params;
    }

    public final boolean sendActiveEvent(@NonNull AppActiveEvent event) {
        final JSONObject params = attachCommonFields(event);
        String endPoint = buildEndpoint(EventType.CONNECT);
        String endpointConnect = "app/active";

        try {
            // localTime is added only to active events, after the common fields.
            params.put("localTime", CollectionUtils.localTime());
        } catch (JSONException e) {
            FtrLogger.debug();
        }

        return enqueueRequest(endpointConnect, endPoint, params);
    }

    /**
     * Fills the #SID#, #MID# and #GID# placeholders and queues a GET. The request bypasses
     * enqueueRequest, so it gets no compression and no common headers but still passes through the
     * interceptors. Returns true once queued and false if any step throws, including when no
     * configuration is stored.
     */
    public final boolean sendPing(@NonNull String urlTemplate, @NonNull Context context) {
        try {

            AldabexSDKConfiguration config = ErrorReporter.getInstance().getConfiguration();
            String mid = resolveMobileUid(config, context);
            String sid = config.getSiteId();
            String gid = CollectionUtils.generateGid();

            String finalUrl = urlTemplate
                    .replace("#SID#", sid)
                    .replace(  "#MID#", mid)
                    .replace("#GID#", gid);

            Request2 request = new GetRequest(finalUrl, listener);

            dispatch(request);
            return true;
        } catch (final Exception e) {
            FtrLogger.trace();
        }
        return false;
    }

    /**
     * Uses IDN.toASCII with STD3 rules as a character check: a value is accepted only if it
     * converts as a host name, so letters, digits, hyphens and dots pass while, for example, "a_b"
     * fails on the underscore. Any exception counts as invalid.
     */
    private static boolean isInvalidHost(@NonNull final String host) {
        try {
            IDN.toASCII(host, IDN.USE_STD3_ASCII_RULES);
            return false;
        } catch (final Exception e) {
            return true;
        }
    }

    @NonNull
    @SuppressWarnings("Deprecation")
    private static String resolveMobileUid(@NonNull final AldabexSDKConfiguration configuration, @NonNull final Context context) {
        String str = configuration.getMobileUid();
        try {
            if (isInvalidHost(str)) {
                str = AldabexIntegrationUtils.getDeviceUID(context);
                if (isInvalidHost(str)) {
                    str = "error-no-ids";
                }
            }
        } catch (Exception ex) {
            FtrLogger.debug();
            str="error-ex";
        }
        return str;
    }

    /**
     * Returns true once the request is queued and false if building it throws. When
     * shouldForceGETRequests is set, the payload is placed in the URL through buildGetUrl instead
     * of a POST body.
     */
    public final boolean enqueueRequest(@NonNull final String endpoint, @NonNull final String fullUrl,
                                        @NonNull final JSONObject params) {
        try {
            JSONObject paramsToSend = params;
            if (configuration.shouldCompressEvents()) {
                paramsToSend = encryptPayload(params);
            }
            Request2 request;
            if (configuration.shouldForceGETRequests()) {
                String finalUrl = CollectionUtils.buildGetUrl(fullUrl, paramsToSend);
                request = new GetRequest(finalUrl, listener);
            } else {
                request = new PostRequest(fullUrl, paramsToSend, listener);
            }
            // Every request receives the same map instance, not a copy.
            if (headers != null) {
                request.headers = headers;
            }
            dispatch(request);
            return true;
        } catch (final Exception e) {
            FtrLogger.debug();
            return false;
        }
    }

    /**
     * An interceptor that throws stops the remaining interceptors for this request, but the
     * request is still queued; values the interceptors return are not used.
     */
    private void dispatch(@NonNull final Request2 request) {
        try {
            for (final RequestInterceptor interceptor : interceptors) {
                if (interceptor != null) {
                    interceptor.intercept(request);
                }
            }
        } catch (final Exception e) {
            FtrLogger.warn();
        }
        requestQueue.enqueue(request);
    }

    /**
     * Replaces the payload with a wrapper holding the compressed JSON text under data, type "enc",
     * a signature and the mobile UID. The signature input is the site id with the compressed
     * length appended as text, e.g. site id "77" and length 120 give sign("77120"). If any step
     * fails, the original uncompressed params are sent instead.
     */
    private JSONObject encryptPayload(JSONObject params) {
        try {
            // encrypt
            JSONObject encryptedParams = new JSONObject();
            String toSend = CompressionUtils.compress(params.toString());
            encryptedParams.put("data", toSend);
            encryptedParams.put("type", "enc");
            encryptedParams.put("signature", CollectionUtils.sign(configuration.getSiteId() + toSend.length()));
            encryptedParams.put("mobileUID", CollectionUtils.formatValue(configuration.getMobileUid()));

            return encryptedParams;
        } catch (Exception ex) {
            // Compression Error
            FtrLogger.error();
            return params;
        }
    }
}
