/*
 * GET request type: a Request2 with method RequestMethod.GET, which sends only its URL and
 * headers.
 */
package com.aldabex.mobile.fortersdk;

import androidx.annotation.NonNull;

public final class GetRequest extends Request2 {

    public GetRequest(@NonNull final String url, @NonNull final ResponseCallback listener) {
        super(RequestMethod.GET, url, listener);
    }

}
