/*
 * Shared helpers for the SDK: null-safe emptiness checks, string formatting and key conversion,
 * URL building, hashing, log sanitizing, and a single-thread daemon executor.
 */
package com.aldabex.mobile.fortersdk;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Small helpers shared by the SDK: emptiness checks, value formatting, URLs and executors.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(CharSequence s) { return s == null || s.length() == 0; }
    public static boolean isEmpty(Collection<?> c) { return c == null || c.isEmpty(); }
    public static boolean isEmpty(Map<?, ?> m) { return m == null || m.isEmpty(); }
    public static boolean isEmpty(Object[] a) { return a == null || a.length == 0; }
    public static boolean isEmpty(JSONObject o) { return o == null || o.length() == 0; }
    public static boolean isEmpty(JSONArray a) { return a == null || a.length() == 0; }

    /** A single daemon thread, so SDK work never keeps the process alive. */
    public static ExecutorService createExecutor() {
        // One worker thread means tasks run one at a time, in the order they were submitted.
        return Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "aldabex-sdk");
            t.setDaemon(true);
            return t;
        });
    }

    public static String encodeUrlPart(String part) {
        try {
            // URLEncoder turns a space into "+", not "%20"; UTF-8 is always supported, so the
            // catch is not reached in practice.
            return URLEncoder.encode(part, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return part;
        }
    }

    /** The URL with every parameter appended as an encoded query pair. */
    public static String buildGetUrl(String url, JSONObject params) {
        // Picks the separator from the URL: "h/p?a=1" with {b:2} gives "h/p?a=1&b=2", and "h/p"
        // gives "h/p?b=2".
        StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
        for (Iterator<String> it = params.keys(); it.hasNext(); ) {
            String key = it.next();
            // A JSON null value is written as the text "null".
            sb.append(encodeUrlPart(key)).append('=').append(encodeUrlPart(params.opt(key).toString()));
            // No trailing "&"; with empty params the result ends in a bare "?" or "&".
            if (it.hasNext()) {
                sb.append('&');
            }
        }
        return sb.toString();
    }

    /** Null becomes "", anything else is trimmed. */
    public static String formatValue(String value) {
        return value == null ? "" : value.trim();
    }

    /** Null becomes "N/A". */
    public static String safeValue(String value) {
        return value == null ? "N/A" : value;
    }

    /** "model name" gives "model_name". */
    public static String normalizeKey(String key) {
        // Only spaces become underscores; tabs and other whitespace inside the key remain.
        return key == null ? null : key.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
    }

    /** "MERCHANT_ACCOUNT_ID" gives "merchantAccountId". */
    public static String toKey(String name) {
        StringBuilder sb = new StringBuilder();
        // Empty parts from leading or doubled underscores are skipped: "_A__B" gives "aB".
        for (String part : name.toLowerCase(Locale.ROOT).split("_")) {
            if (part.isEmpty()) {
                continue;
            }
            // The first part stays lowercase; each later part gets an uppercase first letter.
            sb.append(sb.length() == 0 ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
        }
        return sb.toString();
    }

    /** An IPv4 address packed little-endian, as WifiInfo and DhcpInfo give it. */
    public static String formatIpAddress(int ip) {
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
    }

    public static String generateGid() {
        return UUID.randomUUID().toString();
    }

    public static String localTime() {
        // Like AccountKeyMapper's normalized time, but with milliseconds.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
    }

    public static String nativeAppName() {
        // Uses the API level number, e.g. "android-33".
        return "android-" + Build.VERSION.SDK_INT;
    }

    /** Hex SHA-256 of the text. */
    public static String sign(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
            // Formatting a byte with %02x adds 256 to negative values, so byte -1 gives "ff" and
            // each byte gives exactly two digits.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public static String toJsonString(JSONObject json) {
        return json == null ? null : json.toString();
    }

    /** Text fit for a log line: control characters become spaces, at most 1000 characters. */
    public static String sanitize(String text) {
        if (text == null) {
            return null;
        }
        // \p{Cntrl} covers newlines and tabs, so the result stays on one line; the cut happens
        // after replacement, counting UTF-16 chars.
        String s = text.replaceAll("\\p{Cntrl}", " ");
        return s.length() > 1000 ? s.substring(0, 1000) : s;
    }
}
