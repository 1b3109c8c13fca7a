/*
 * Holds the card part of a tokenization request: the fields are final, set once in the
 * constructor, and written by Gson under the exact keys shown, so renaming a key changes the
 * request body.
 */
package com.velrivel.android.consumer.model.securenet;

import com.google.gson.annotations.SerializedName;

/**
 * A card of a Securenet tokenization request.
 */
public class Card {
    @SerializedName("address")
    private final Address address;
    @SerializedName("cvv")
    private final String cvv;
    @SerializedName("expirationDate")
    private final String expirationDate;
    @SerializedName("fullName")
    private final String fullName;
    @SerializedName("number")
    private final String number;

    /**
     * Each argument is stored as given, with no check or formatting, so the number and expiry date
     * go out exactly as passed.
     */
    public Card(
            Address address,
            String cvv,
            String expirationDate,
            String fullName,
            String number) {
        this.address = address;
        this.cvv = cvv;
        this.expirationDate = expirationDate;
        this.fullName = fullName;
        this.number = number;
    }
}
