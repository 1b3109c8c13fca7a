/*
 * Builds the JSON body for a Commerce Hub card tokenization call as a tree of mutable holders. The
 * caller creates each nested object, fills it through its setters and attaches it to its parent:
 * Source takes EncryptionData and Card, and the top level takes Source and MerchantDetails. No
 * setter checks or copies its argument. Nothing is produced until Gson serializes the finished
 * tree, so every part should be set and attached before that.
 */
package com.velrivel.android.consumer.model.commercehub;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a Commerce Hub card tokenization request: the card source (an RSA-encrypted block of
 * the card fields) and the merchant it is for. Enums are sent by name.
 */
public class CommerceHubParams {
    /**
     * Null until setSource is called; under Gson's default settings a null field is left out of
     * the JSON instead of being written as null.
     */
    @SerializedName("source")
    private Source source;
    @SerializedName("merchantDetails")
    private MerchantDetails merchantDetails;

    public void setSource(Source source) {
        this.source = source;
    }

    public void setMerchantDetails(MerchantDetails merchantDetails) {
        this.merchantDetails = merchantDetails;
    }

    /**
     * Carries the card fields as an encrypted block in encryptionData, while card carries only
     * flags about them.
     */
    public static class Source {
        /**
         * A single constant, so PaymentCard is the only sourceType this model can send.
         */
        public enum SourceType { PaymentCard }

        @SerializedName("sourceType")
        private SourceType sourceType;
        @SerializedName("encryptionData")
        private EncryptionData encryptionData;
        @SerializedName("card")
        private Card card;

        public void setSourceType(SourceType sourceType) {
            this.sourceType = sourceType;
        }

        public void setEncryptionData(EncryptionData encryptionData) {
            this.encryptionData = encryptionData;
        }

        public void setCardData(Card card) {
            this.card = card;
        }
    }

    public static class EncryptionData {
        /**
         * RSA and MANUAL are the only constants of their enums, so any request built here declares
         * RSA with target MANUAL.
         */
        public enum EncryptionType { RSA }

        public enum EncryptionTarget { MANUAL }

        @SerializedName("encryptionType")
        private EncryptionType encryptionType;
        @SerializedName("encryptionTarget")
        private EncryptionTarget encryptionTarget;
        /**
         * The encrypted card fields as one string, passed through exactly as the caller built it;
         * this class neither encrypts nor checks it.
         */
        @SerializedName("encryptionBlock")
        private String encryptionBlock;
        /**
         * Describes the same block as encryptionBlock, so set the two together from one encryption
         * step.
         */
        @SerializedName("encryptionBlockFields")
        private String encryptionBlockFields;
        /**
         * Stored as given, with no check that it goes with the block in encryptionBlock.
         */
        @SerializedName("keyId")
        private String keyId;

        public void setEncryptionType(EncryptionType encryptionType) {
            this.encryptionType = encryptionType;
        }

        public void setEncryptionTarget(EncryptionTarget encryptionTarget) {
            this.encryptionTarget = encryptionTarget;
        }

        public void setEncryptionBlock(String encryptionBlock) {
            this.encryptionBlock = encryptionBlock;
        }

        public void setEncryptionBlockFields(String encryptionBlockFields) {
            this.encryptionBlockFields = encryptionBlockFields;
        }

        public void setKeyId(String keyId) {
            this.keyId = keyId;
        }
    }

    public static class Card {
        /**
         * PROVIDED is the only constant, so this flag can only state that a security code is part
         * of the data.
         */
        public enum SecurityCodeIndicator { PROVIDED }

        @SerializedName("securityCodeIndicator")
        private SecurityCodeIndicator securityCodeIndicator;

        public void setSecurityCodeIndicator(SecurityCodeIndicator securityCodeIndicator) {
            this.securityCodeIndicator = securityCodeIndicator;
        }
    }

    /**
     * Both ids are plain strings sent as set; the setters accept null or empty values without
     * complaint.
     */
    public static class MerchantDetails {
        @SerializedName("merchantId")
        private String merchantId;
        @SerializedName("terminalId")
        private String terminalId;

        public void setMerchantId(String merchantId) {
            this.merchantId = merchantId;
        }

        public void setTerminalId(String terminalId) {
            this.terminalId = terminalId;
        }
    }
}
