/*
 * Holds the signed-in user's profile as Gson maps it from the server: ids, names, store choices,
 * store card number, referral codes, a guest flag, a saved-payment flag and phone. It is not
 * Parcelable. Only the selected store, last used shopping list and store card number have setters,
 * so the app updates those three in place.
 */
package com.velrivel.android.consumer.model.user.me;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user (or guest). selectedStoreId, lastUsedShoppingListId and storeCardNumber are
 * also updated by the app as the user changes them.
 */
public class Me {
    @SerializedName("id")
    private String id;
    @SerializedName("email")
    private String email;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("display_name")
    private String displayName;
    /**
     * store_id and selected_store_id are separate keys, and only the selected one can be changed
     * through a setter.
     */
    @SerializedName("store_id")
    private String storeId;
    @SerializedName("selected_store_id")
    private String selectedStoreId;
    @SerializedName("last_used_shopping_list_id")
    private String lastUsedShoppingListId;
    @SerializedName("preferred_fulfillment_type_id")
    private String preferredFulfillmentTypeId;
    @SerializedName("store_card_number")
    private String storeCardNumber;
    @SerializedName("referral_code")
    private String referralCode;
    @SerializedName("by_referral_code")
    private String byReferralCode;
    /**
     * Boxed, so it can be null; getIsGuestUser turns that null into false.
     */
    @SerializedName("is_guest_user")
    private Boolean isGuestUser;
    /**
     * Unlike the guest flag, its getter returns the boxed value as is, so callers can get null.
     */
    @SerializedName("allow_save_payment_under_my_account")
    private Boolean allowSavePaymentUnderMyAccount;

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getSelectedStoreId() {
        return selectedStoreId;
    }

    /**
     * Changes only this in-memory object.
     */
    public void setSelectedStoreId(String selectedStoreId) {
        this.selectedStoreId = selectedStoreId;
    }

    public String getLastUsedShoppingListId() {
        return lastUsedShoppingListId;
    }

    public void setLastUsedShoppingListId(String lastUsedShoppingListId) {
        this.lastUsedShoppingListId = lastUsedShoppingListId;
    }

    public String getPreferredFulfillmentTypeId() {
        return preferredFulfillmentTypeId;
    }

    public String getStoreCardNumber() {
        return storeCardNumber;
    }

    public void setStoreCardNumber(String storeCardNumber) {
        this.storeCardNumber = storeCardNumber;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public String getByReferralCode() {
        return byReferralCode;
    }

    /**
     * Returns a primitive, so a missing is_guest_user key gives false. A user with no flag is
     * therefore treated as not a guest.
     */
    public boolean getIsGuestUser() {
        return isGuestUser != null && isGuestUser;
    }

    public Boolean getAllowSavePaymentUnderMyAccount() {
        return allowSavePaymentUnderMyAccount;
    }

    /**
     * Declared after the methods but still mapped by Gson under phone; it has no setter.
     */
    @SerializedName("phone")
    private String phone;

    public String getPhone() {
        return phone;
    }
}
