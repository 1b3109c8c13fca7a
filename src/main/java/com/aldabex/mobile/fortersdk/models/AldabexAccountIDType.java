package com.aldabex.mobile.fortersdk.models;

/**
 * Kinds of account id the app can hand to AccountIDs.
 */
public enum AldabexAccountIDType {
    /**
     * This is the only kind defined, so every account id given is a merchant account id.
     */
    MERCHANT_ACCOUNT_ID
}
