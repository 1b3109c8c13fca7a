package com.velrivel.android.consumer.model.userstorecards;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A store (loyalty) card of the user, with the card number as text, as barcode content and as
 * QR content, and its named balances.
 */
public class UserStoreCard {
    @SerializedName("id")
    private String id;
    @SerializedName("card_number")
    private String cardNumber;
    /**
     * The barcode and QR contents are separate server values. Encode each from its own field, not
     * from cardNumber.
     */
    @SerializedName("card_number_barcode")
    private String cardNumberBarcode;
    @SerializedName("card_number_qr_code")
    private String cardNumberQrCode;
    /**
     * This has no initializer, so it is null when "balance" is absent.
     */
    @SerializedName("balance")
    private List<Balance> balance;

    public String getId() {
        return id;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardNumberBarcode() {
        return cardNumberBarcode;
    }

    public String getCardNumberQrCode() {
        return cardNumberQrCode;
    }

    public List<Balance> getBalance() {
        return balance;
    }

    /**
     * A named balance of the card, as display text.
     */
    public static class Balance {
        @SerializedName("name")
        private String name;
        @SerializedName("balance")
        private String balance;

        public String getName() {
            return name;
        }

        public String getBalance() {
            return balance;
        }
    }
}
