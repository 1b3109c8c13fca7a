package com.velrivel.android.consumer.helper.events;

/** The card data key and browser details that the hosted card page hands back for an order payment. */
public class MonerisPaymentUpdateEvent {
    public String identifier;
    public String amount;
    public String dataKey;
    public String street_name;
    public String street_number;
    public String street_zipcode;
    public String language;
    /**
     * These are the browser's screen height, width and colour depth, kept as text.
     */
    public String height;
    public String width;
    public String colorDepth;
}
