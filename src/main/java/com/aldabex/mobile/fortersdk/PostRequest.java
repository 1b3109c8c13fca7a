/*
 * POST request type whose JSON payload is turned into a string at construction, so later changes
 * to the JSONObject do not reach the request.
 */
package com.aldabex.mobile.fortersdk;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public final class PostRequest extends Request2 {
    public final String body;

    public PostRequest(@NonNull final String url, @NonNull final JSONObject body, @NonNull final ResponseCallback listener) {
        super(RequestMethod.POST, url, listener);
        this.body = body.toString();
    }

}
