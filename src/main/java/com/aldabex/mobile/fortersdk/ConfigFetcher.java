/*
 * Downloads a remote configuration document over HTTP GET and turns its decompressed body into a
 * ConfigResult, retrying by recursion until an attempt succeeds or the tries run out. fetchConfig
 * fills a URL template with the site and user ids, the current minute, the remaining try count and
 * a fresh random seed, runs it through the supplied HttpConnector, and wraps the reply in
 * Response2. A status below 300 with a non-empty decompressed body ends the recursion, and any
 * other outcome calls fetchConfig again with maxTries reduced by one. The minute formatter is
 * static, so every instance shares it.
 */
package com.aldabex.mobile.fortersdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.UUID;

public final class ConfigFetcher {

    private static final DecimalFormat minuteFormat = new DecimalFormat("#");

    public ConfigFetcher() {
        minuteFormat.setRoundingMode(RoundingMode.UP);
    }

    @Nullable
    public final ConfigResult fetchConfig(@NonNull final String sid, @NonNull final String uid, @NonNull final HttpConnector connector, final int maxTries) {
        // Base case of the recursion: zero or negative tries return a ConfigResult from the
        // no-argument constructor without making any request.
        if (maxTries <= 0) {
            return new ConfigResult();
        }

        // Declared outside the try so both the catch and the finally block can close it.
        HttpResponse response = null;
        try {
            final String bs = "5d28616add6fd8b22170274424d204a7";
            final String bd = "75";
            final String bn = "2.4.12";
            // String.replace fills every occurrence, and #SID# appears twice. #TS# is the whole
            // minute count since the epoch, e.g. 125000 ms gives 2. #RT# carries the tries left,
            // so a first call with maxTries 3 sends r=3 and its retry sends r=2. #SEED# is a new
            // random UUID on every attempt.
            final String getUrl = "https://#SID#.cdn4.forter.com/mob/v3/#SID#/prop.json?t=#TS#&s=#BS#&u=#UID#&r=#RT#&seed=#SEED#&bn=#BNUMBER#"
                    .replace("#SID#", sid)
                    .replace("#UID#", uid)
                    .replace("#TS#", minuteFormat.format(System.currentTimeMillis() / 60000))
                    .replace("#RT#", String.valueOf(maxTries))
                    .replace("#BS#", bs)
                    .replace("#BNUMBER#", bd)
                    .replace("#BNAME#", bn)
                    .replace("#SEED#", UUID.randomUUID().toString());
            FtrLogger.debug();
            response = connector.execute(getUrl, null, null);
            final Response2 httpResponse = new Response2(response);
            // Response2 reports -1 when it could not read the reply, so that case counts as a
            // failure along with any status of 300 or more.
            if (httpResponse.statusCode < 300 && httpResponse.statusCode != -1) {
                // parse data
                try {
                    // A null or empty decompressed body counts as a parse failure and costs one
                    // try, the same as an exception thrown while decompressing.
                    final String decodedBody = CompressionUtils.decompress(httpResponse.body);
                    if (decodedBody != null && decodedBody.length() > 0) {
                        return new ConfigResult(decodedBody);
                    }
                    FtrLogger.warn();
                    return fetchConfig(sid, uid, connector, maxTries - 1); // could not parse res
                } catch (final Throwable ex) {
                    FtrLogger.error();
                    return fetchConfig(sid, uid, connector, maxTries - 1); // could not parse res
                }
            } else {
                // The finally block closes this attempt's response only after the nested retry has
                // returned.
                return fetchConfig(sid, uid, connector, maxTries - 1);
            }
        } catch (final Throwable t) {
            FtrLogger.error();
            // release the failed response before retrying
            RequestQueue.closeQuietly(response);
            // Cleared after closing so the finally block does not close the same response a second
            // time.
            response = null;
            return fetchConfig(sid, uid, connector, maxTries - 1);
        } finally {
            RequestQueue.closeQuietly(response);
        }
    }
}
