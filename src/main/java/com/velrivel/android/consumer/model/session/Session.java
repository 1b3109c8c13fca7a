package com.velrivel.android.consumer.model.session;

import com.google.gson.annotations.SerializedName;

/**
 * A server session: its token (sent as the token query parameter on every call), the store it is
 * bound to and whether a user is signed in to it.
 */
public class Session {
    @SerializedName("token")
    private String token;
    @SerializedName("store_id")
    private String storeId;
    /**
     * A missing flag reads as not logged in.
     */
    @SerializedName("is_user_logged_in")
    private Boolean isUserLoggedIn;

    public String getToken() {
        return token;
    }

    public String getStoreId() {
        return storeId;
    }

    public boolean getIsUserLoggedIn() {
        return isUserLoggedIn != null && isUserLoggedIn;
    }
}
