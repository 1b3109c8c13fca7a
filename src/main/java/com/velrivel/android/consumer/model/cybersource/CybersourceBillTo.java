/*
 * Immutable billing details that Gson writes as a billTo object. The same class goes into both
 * CybersourcePaymentInstrumentsParams and CybersourceOrderInformation, so a change here alters
 * both request bodies.
 */
package com.velrivel.android.consumer.model.cybersource;

import com.google.gson.annotations.SerializedName;

/**
 * Cybersource billTo: the card holder's billing details.
 */
public class CybersourceBillTo {
    @SerializedName("firstName")
    private final String firstName;
    @SerializedName("lastName")
    private final String lastName;
    @SerializedName("address1")
    private final String address1;
    /**
     * Stored as given; under Gson's default settings a null address2 is left out of the JSON.
     */
    @SerializedName("address2")
    private final String address2;
    @SerializedName("locality")
    private final String locality;
    @SerializedName("administrativeArea")
    private final String administrativeArea;
    @SerializedName("postalCode")
    private final String postalCode;
    @SerializedName("country")
    private final String country;
    @SerializedName("email")
    private final String email;

    /**
     * Nine strings of one type in a fixed order, so the compiler cannot catch swapped arguments;
     * keep call sites in step with this order.
     */
    public CybersourceBillTo(
            String firstName,
            String lastName,
            String address1,
            String address2,
            String locality,
            String administrativeArea,
            String postalCode,
            String country,
            String email) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.address1 = address1;
        this.address2 = address2;
        this.locality = locality;
        this.administrativeArea = administrativeArea;
        this.postalCode = postalCode;
        this.country = country;
        this.email = email;
    }
}
