/*
 * Sends the signed-in user's account calls to the API: profile and sign-in, sign-up, password,
 * email and phone verification, payment methods, addresses, promotion codes, referrals, rewards
 * and store cards, product history, receipts and favourites. Each method builds its query with
 * params, puts its own keys on top of any caller values, then logs the path through api and calls
 * one method of the shared service. Ids in a path are joined into the logged string only; the
 * service method receives them as separate arguments.
 */
package com.velrivel.android.consumer.api.services;

import com.velrivel.android.consumer.model.products.Products;
import com.velrivel.android.consumer.model.digitalreceipts.DigitalReceipts;
import android.content.Context;

import com.google.gson.JsonObject;
import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.api.VelrivelApi;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.Logger;
import com.velrivel.android.consumer.model.paymentmethods.PaymentMethods;
import com.velrivel.android.consumer.model.rewards.Rewards;
import com.velrivel.android.consumer.model.user.Referral;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.model.useraddress.UserAddresses;
import com.velrivel.android.consumer.model.userproducts.UserProducts;
import com.velrivel.android.consumer.model.userstorecards.RewardsHistory;
import com.velrivel.android.consumer.model.userstorecards.UserStoreCards;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;

import java.util.Map;

import okhttp3.ResponseBody;
import rx.Observable;

public class VelrivelServiceUsers {

    /**
     * Logs the API base URL joined with path and returns the shared API service; path affects only
     * the log line.
     */
    private static VelrivelApi api(Context context, String path) {
        Logger.d(AppProperties.apiUri(context, AppProperties.VelrivelURIType.API) + path);
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService();
    }

    /**
     * Every method starts its query here. Methods with no caller values pass null, then put their
     * own keys.
     */
    private static Params<String, Object> params(Context context, Map<String, ?> values) {
        return new Params<>(context, values);
    }

    /**
     * The given token is put after the Params is built, so it replaces any token entry the Params
     * already holds.
     */
    public static Observable<Me> userMe(Context context, String token) {
        Params<String, Object> params = params(context, null);
        params.put("token", token);
        return api(context, "me").userMe(params);
    }

    /** Signs the session's token in as the user of the given username and password. */
    public static Observable<Me> apiLogin(Context context, Map<String, ?> values) {
        // The token is read from Preferences at call time. It is used both in the logged path and
        // as the session argument, while the caller's values carry the credentials.
        String token = Preferences.getToken(context);
        return api(context, "sessions/" + token + "/login").apiLogin(token, params(context, values));
    }

    /**
     * Sign-up answers a raw JsonObject, while updateUser answers a parsed Me.
     */
    public static Observable<JsonObject> createUser(Context context, Map<String, ?> values) {
        return api(context, "users").createUser(params(context, values));
    }

    public static Observable<Me> updateUser(Context context, Map<String, ?> values) {
        return api(context, "me").updateUser(params(context, values));
    }

    /**
     * Both password calls answer only a raw ResponseBody, with no parsed model.
     */
    public static Observable<ResponseBody> postForgotPassword(Context context, Map<String, ?> values) {
        return api(context, "password_reset_requests").postForgotPassword(params(context, values));
    }

    public static Observable<ResponseBody> postResetPassword(Context context, Map<String, ?> values) {
        return api(context, "password_resets").postResetPassword(params(context, values));
    }

    public static Observable<ResponseBody> emailVerify(Context context, Map<String, ?> values) {
        return api(context, "users/verify_email").emailVerify(params(context, values));
    }

    /**
     * Starts phone verification by sending phone and method; postPhoneConfirm then sends the same
     * phone together with a code.
     */
    public static Observable<ResponseBody> postPhoneVerify(Context context, String phone, String method) {
        Params<String, Object> params = params(context, null);
        params.put("phone", phone);
        params.put("method", method);
        return api(context, "users/phone_verify").postPhoneVerify(params);
    }

    public static Observable<ResponseBody> postPhoneConfirm(Context context, String phone, String code) {
        Params<String, Object> params = params(context, null);
        params.put("phone", phone);
        params.put("code", code);
        return api(context, "users/phone_confirm").postPhoneConfirm(params);
    }

    /**
     * This overload filters by store_id alone, while the Map overload sends whatever the caller
     * gives.
     */
    public static Observable<PaymentMethods> getPaymentMethods(Context context, String storeId) {
        Params<String, Object> params = params(context, null);
        params.put("store_id", storeId);
        return api(context, "payment_methods").getPaymentMethods(params);
    }

    public static Observable<PaymentMethods> getPaymentMethods(Context context, Map<String, ?> values) {
        return api(context, "payment_methods").getPaymentMethods(params(context, values));
    }

    /**
     * payment_type is put after values, so it replaces any payment_type the caller gave; userId
     * goes to the service as its own argument.
     */
    public static Observable<ResponseBody> postPaymentMethodsId(Context context, String userId, String paymentTypeIdentifier, Map<String, ?> values) {
        Params<String, Object> params = params(context, values);
        params.put("payment_type", paymentTypeIdentifier);
        return api(context, "users/" + userId + "/payment_methods").postPaymentMethodsId(userId, params);
    }

    public static Observable<ResponseBody> deletePaymentMethod(Context context, String paymentMethodId) {
        return api(context, "payment_methods/" + paymentMethodId).deletePaymentMethod(paymentMethodId, params(context, null));
    }

    /**
     * Asks user_addresses only for the addresses flagged is_default_delivery=true.
     */
    public static Observable<UserAddresses> getDefaultDeliveryUserAddresses(Context context) {
        Params<String, Object> params = params(context, null);
        params.put("is_default_delivery", "true");
        return api(context, "user_addresses").getUserAddresses(params);
    }

    /** A promotion code for the user's next order. */
    public static Observable<ResponseBody> addPromoCode(Context context, String code) {
        Params<String, Object> params = params(context, null);
        params.put("code", code);
        return api(context, "promotion_codes").addPromoCode(params);
    }

    /**
     * Binds the code to one order: orderId goes to the service as a separate argument. The
     * one-argument addPromoCode, by contrast, posts to promotion_codes with no order.
     */
    public static Observable<ResponseBody> addPromoCode(Context context, String code, String orderId) {
        Params<String, Object> params = params(context, null);
        params.put("code", code);
        return api(context, "orders/" + orderId + "/promotion_codes").addPromoCode(orderId, params);
    }

    /**
     * Removes the code from the order, using the same query shape as the order-bound addPromoCode.
     */
    public static Observable<ResponseBody> deletePromoCode(Context context, String code, String orderId) {
        Params<String, Object> params = params(context, null);
        params.put("code", code);
        return api(context, "orders/" + orderId + "/promotion_codes").deletePromoCode(orderId, params);
    }

    public static Observable<Referral> getReferral(Context context) {
        return api(context, "referral").getReferral(params(context, null));
    }

    /**
     * Posts with no keys of its own and answers a Me, unlike getReferral, which answers a
     * Referral.
     */
    public static Observable<Me> postReferralCode(Context context) {
        return api(context, "referral").postReferralCode(params(context, null));
    }

    /**
     * userId is used both in the logged path and as the service argument; everything else in the
     * query comes from values.
     */
    public static Observable<JsonObject> emailReferralCode(Context context, Map<String, ?> values, String userId) {
        return api(context, "users/" + userId + "/referral_emails").emailReferralCode(userId, params(context, values));
    }

    public static Observable<Rewards> getRewards(Context context, Map<String, ?> values) {
        return api(context, "rewards").getRewards(params(context, values));
    }

    /**
     * store_card_number is added only when it is non-empty, so a null card asks for history
     * without that filter. The two-argument overload passes null values.
     */
    public static Observable<RewardsHistory> getRewardsHistory(Context context, String storeCardNumber, Map<String, ?> values) {
        Params<String, Object> params = params(context, values);
        if (!DataHelper.isNullOrEmpty(storeCardNumber)) params.put("store_card_number", storeCardNumber);
        return api(context, "rewards_history").getRewardsHistory(params);
    }

    public static Observable<RewardsHistory> getRewardsHistory(Context context, String storeCardNumber) {
        return getRewardsHistory(context, storeCardNumber, null);
    }

    /**
     * The card filter here is named card_number, not store_card_number as in getRewardsHistory,
     * and it is likewise dropped when null or empty.
     */
    public static Observable<UserStoreCards> getUserStoreCards(Context context, String storeCardNumber) {
        Params<String, Object> params = params(context, null);
        if (!DataHelper.isNullOrEmpty(storeCardNumber)) params.put("card_number", storeCardNumber);
        return api(context, "user_store_cards").getUserStoreCards(params);
    }

    public static Observable<UserStoreCards> requestStoreCards(Context context) {
        return api(context, "user_store_cards/request").requestStoreCards(params(context, null));
    }

    public static Observable<UserStoreCards> createUserStoreCards(Context context, Map<String, ?> values) {
        return api(context, "user_store_cards").createUserStoreCards(params(context, values));
    }

    /**
     * card_number is always put, but pin only when it is non-empty, so an update without a pin
     * sends the card number alone.
     */
    public static Observable<UserStoreCards> updateUserStoreCards(Context context, String id, String cardNumber, String pin) {
        Params<String, Object> params = params(context, null);
        params.put("card_number", cardNumber);
        if (!DataHelper.isNullOrEmpty(pin)) params.put("pin", pin);
        return api(context, "user_store_cards/" + id).updateUserStoreCards(id, params);
    }

    public static Observable<ResponseBody> validateUserStoreCardNumber(Context context, Map<String, ?> values) {
        return api(context, "user_store_cards/validate").validateUserStoreCardNumber(params(context, values));
    }

    public static Observable<ResponseBody> deleteUserStoreCard(Context context, String id) {
        return api(context, "user_store_cards/" + id).deleteUserStoreCard(id, params(context, null));
    }

    /**
     * store_id is put after values and replaces any same-named key the caller gave;
     * getUserProductUpsell follows the same rule.
     */
    public static Observable<UserProducts> getUserProductBuys(Context context, String storeId, Map<String, ?> values) {
        Params<String, Object> params = params(context, values);
        params.put("store_id", storeId);
        return api(context, "user_products/buys").getUserProductBuys(params);
    }

    public static Observable<UserProducts> getUserProductUpsell(Context context, String storeId, Map<String, ?> values) {
        Params<String, Object> params = params(context, values);
        params.put("store_id", storeId);
        return api(context, "user_products/upsell").getUserProductUpsell(params);
    }

    public static Observable<ResponseBody> getZiftPassword(Context context, Map<String, ?> values) {
        return api(context, "users/zift_password").getZiftPassword(params(context, values));
    }

    /** The user's digital (in-store) receipts, newest first. */
    public static Observable<DigitalReceipts> getDigitalReceipts(Context context, Map<String, ?> values) {
        return api(context, "digital_receipts").getDigitalReceipts(params(context, values));
    }

    /** The products the user marked as favourites, at the store's prices. */
    public static Observable<Products> getFavorites(Context context, String storeId) {
        // store_id is the only key added, and it is put even when null.
        Params<String, Object> params = params(context, null);
        params.put("store_id", storeId);
        return api(context, "favorites").getFavorites(params);
    }

    /** Marks the recipe as one of the signed-in user's favourites, or no longer one; answers the recipe's new state. */
    public static Observable<com.velrivel.android.consumer.model.recipes.RecipeFavorite> postUserFavoritesRecipes(Context context, String recipeId, boolean favorite) {
        // The flag is sent as the string "true" or "false", so favorite false sends favorite=false
        // to me/favorite_recipes.
        Params<String, Object> params = params(context, null);
        params.put("recipe_id", recipeId);
        params.put("favorite", String.valueOf(favorite));
        return api(context, "me/favorite_recipes").postUserFavoritesRecipes(params);
    }
}
