/*
 * Stand-in for Google Pay's com.google.android.gms.wallet.PaymentData (not served): the JSON a wallet answered,
 * read from the result Intent under "com.google.android.gms.wallet.PaymentData".
 */
package com.google.android.gms.wallet;

import android.content.Intent;

public final class PaymentData {
    static final String EXTRA = "com.google.android.gms.wallet.PaymentData";
    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    public static PaymentData getFromIntent(Intent data) {
        String json = data == null ? null : data.getStringExtra(EXTRA);
        return json == null ? null : new PaymentData(json);
    }

    public String toJson() {
        return json;
    }
}
