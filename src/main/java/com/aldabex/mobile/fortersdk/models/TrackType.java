package com.aldabex.mobile.fortersdk.models;

/**
 * Kinds of "app/track" event.
 */
public enum TrackType {
    SEARCH_QUERY,
    REFERRER,
    ACCOUNT_ID_ADDED
}
