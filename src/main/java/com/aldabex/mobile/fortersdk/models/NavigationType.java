package com.aldabex.mobile.fortersdk.models;

/**
 * Screen kinds; the lower-cased name becomes the path of a "nav/" event.
 */
public enum NavigationType {
    /**
     * The lower-cased name is the path, so renaming CART changes "nav/cart".
     */
    APP,
    SEARCH,
    CART,
    ACCOUNT
}
