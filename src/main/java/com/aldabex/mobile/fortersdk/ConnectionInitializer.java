/*
 * Callback that RequestQueue hands to HttpConnector to set up a connection, such as its connect
 * timeout.
 */
package com.aldabex.mobile.fortersdk;

import androidx.annotation.NonNull;

import java.net.HttpURLConnection;

public interface ConnectionInitializer {
    void initialize(@NonNull HttpURLConnection connection);
}
