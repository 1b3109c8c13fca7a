/*
 * Sends requests to payment gateways at URLs supplied by the caller, plus a few calls to the app's
 * own API. Gateway calls join a gateway-specific path onto the caller's base URL. They add headers
 * where the gateway needs them and send either a form, a query map or a JSON object through the
 * generic postForm, postJson and getUrl methods of the default service. The answers come back as
 * raw ResponseBody for the caller to parse. getPayments and postBalanceCheck instead hit API
 * endpoints with Params. postCXPay alone uses an upload-file service built for its URL.
 */
package com.velrivel.android.consumer.api.services;

import android.content.Context;

import com.google.gson.JsonObject;
import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.api.VelrivelApi;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.helper.CybersourceManager;
import com.velrivel.android.consumer.helper.Logger;
import com.velrivel.android.consumer.model.clover.CloverParams;
import com.velrivel.android.consumer.model.commercehub.CommerceHubParams;
import com.velrivel.android.consumer.model.cybersource.CybersourcePaymentInstrumentsParams;
import com.velrivel.android.consumer.model.cybersource.CybersourcePaymentsParams;
import com.velrivel.android.consumer.model.payeezy.PayeezyParams;
import com.velrivel.android.consumer.model.paymentmethods.PaymentMethods;
import com.velrivel.android.consumer.model.securenet.SecurenetParams;
import com.velrivel.android.consumer.utils.Params;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import rx.Observable;

/**
 * The payment gateways' own endpoints, each at the URL that the caller gives, and the user's
 * payment methods for a store.
 */
public class VelrivelServicePayments {

    /**
     * Logs the given URL and returns the default API service. For gateway calls the target URL is
     * handed to the generic method separately, so this argument only affects logging.
     */
    private static VelrivelApi api(Context context, String url) {
        Logger.d("POST" + url);
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService();
    }

    /**
     * Joins with exactly one slash between base and path when base has none: join("a", "b") and
     * join("a/", "b") both give "a/b". A path that starts with "/" would produce a doubled slash.
     * A null base throws NullPointerException.
     */
    private static String join(String base, String path) {
        return base.endsWith("/") ? base + path : base + "/" + path;
    }

    public static Observable<PaymentMethods> getPayments(Context context, String storeId, String fulfillmentTypeId) {
        // store_id and fulfillment_type_id are the only keys added to the context-bound Params.
        Params<String, Object> params = new Params<>(context);
        params.put("store_id", storeId);
        params.put("fulfillment_type_id", fulfillmentTypeId);
        return api(context, "payment_methods").getPayments(params);
    }

    public static Observable<ResponseBody> getStripeToken(Context context, String url, Map<String, ?> card) {
        // The card map is copied into a fresh HashMap as form fields, and no headers are sent. A
        // null card throws in the HashMap copy constructor.
        String tokens = join(url, "v1/tokens");
        return api(context, tokens).postForm(tokens, new HashMap<>(), new HashMap<>(card));
    }

    /** A JSONP request whose answer is wrapped in the callback. */
    public static Observable<ResponseBody> getPayeezyToken(Context context, Map<String, ?> token, String url) {
        // No path is joined: the URL is used as given, with the token map copied as the query.
        return api(context, url).getUrl(url, new HashMap<>(token));
    }

    public static Observable<ResponseBody> getPayeezyv2Token(Context context, String url, PayeezyParams params, String bearerToken) {
        // The bearer token becomes the Authorization header value as given, with no prefix added
        // here.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", bearerToken);
        String tokens = join(url, "paymentjs/v2/merchant/authorize-session");
        return api(context, tokens).postJson(tokens, headers, params);
    }

    public static Observable<ResponseBody> makeSecurenetPayment(Context context, SecurenetParams params, String url) {
        // The URL is used as given and the params object is sent as the JSON body with no extra
        // headers.
        return api(context, url).postJson(url, new HashMap<>(), params);
    }

    public static Observable<ResponseBody> getZiftToken(Context context, Map<String, ?> params, String url) {
        // Unlike most JSON calls, this sends the params as a copied query map on a GET to the
        // joined URL.
        String tokens = join(url, "gates/xurl");
        return api(context, tokens).getUrl(tokens, new HashMap<>(params));
    }

    public static Observable<ResponseBody> getCloverToken(Context context, String url, CloverParams params, String apiKey) {
        // The API key travels in an apikey header; the params object is the JSON body.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("apikey", apiKey);
        String tokens = join(url, "v1/tokens");
        return api(context, tokens).postJson(tokens, headers, params);
    }

    public static Observable<ResponseBody> getCommerceHubToken(Context context, String url, String clientRequestId, String apiKey, String timeStamp, String signature, CommerceHubParams params) {
        // All four headers are put unconditionally, and the signature is sent as the Authorization
        // value. A null argument is stored as a null header value.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Client-Request-Id", clientRequestId);
        headers.put("Api-Key", apiKey);
        headers.put("Timestamp", timeStamp);
        headers.put("Authorization", signature);
        String tokens = join(url, "api/v1/tokens");
        return api(context, tokens).postJson(tokens, headers, params);
    }

    public static Observable<ResponseBody> getCybersourcePayments(Context context, CybersourceManager manager, String url, String date, String digest, String signature, CybersourcePaymentsParams params) {
        // The manager's path constant loses its first character before join, so a constant that
        // starts with a slash joins without a doubled one. The logged URL is the base, not the
        // joined target.
        return api(context, url).postJson(join(url, CybersourceManager.PAYMENTS_PATH.substring(1)), cybersourceHeaders(manager, date, digest, signature), params);
    }

    public static Observable<ResponseBody> getCybersourcePaymentInstruments(Context context, CybersourceManager manager, String url, String date, String digest, String signature, CybersourcePaymentInstrumentsParams params) {
        // Same header set and joining as the payments call, with the payment-instruments path
        // constant instead.
        return api(context, url).postJson(join(url, CybersourceManager.PAYMENT_INSTRUMENTS_PATH.substring(1)), cybersourceHeaders(manager, date, digest, signature), params);
    }

    private static HashMap<String, String> cybersourceHeaders(CybersourceManager manager, String date, String digest, String signature) {
        // Merchant id and host come from the manager, while date, digest and signature come from
        // the caller, so they must belong to the same signed request.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("v-c-merchant-id", manager.getMerchantId());
        headers.put("Date", date);
        headers.put("Host", manager.getHost());
        headers.put("Digest", digest);
        headers.put("Signature", signature);
        // profile-id is the only optional header, added only when the manager has one.
        if (manager.getProfileId() != null) headers.put("profile-id", manager.getProfileId());
        return headers;
    }

    public static Observable<ResponseBody> getAcculynkToken(Context context, String url, Map<String, ?> params) {
        // Form post like the token call above: an empty header map and a copied params map, sent
        // to base plus "tokenize".
        String tokens = join(url, "tokenize");
        return api(context, tokens).postForm(tokens, new HashMap<>(), new HashMap<>(params));
    }

    /** Posts the card form to the gateway's URL plus the slug; the gateway answers with a redirect. */
    public static Observable<ResponseBody> postCXPay(Context context, Map<String, ?> form, String url, String slug) {
        String target = join(url, slug);
        // The service comes from getInstanceUploadFile built for the base URL, not the default API
        // service, while the form goes to base plus slug.
        return ApiBuilder.getInstanceUploadFile(context, url).getService().postForm(target, new HashMap<>(), new HashMap<>(form));
    }

    /** The balance of a stored-value card ("ebt" or "gift_card") by its number: remaining_balance, card_type. */
    public static Observable<JsonObject> postBalanceCheck(Context context, String cardType, Map<String, ?> values) {
        // cardType appears in the logged path and is also passed to postBalanceCheck; the card
        // number comes from values.
        return api(context, "balance_checks/" + cardType).postBalanceCheck(cardType, new Params<String, Object>(context, values));
    }
}
