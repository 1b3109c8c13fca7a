/*
 * Builds the query maps for the coupon (offers) endpoints and returns each request as an
 * Observable from the API service made by ApiBuilder, without subscribing to it. Each method fills
 * a Params map with filter keys, then adds the token from Preferences and the app key from Config.
 * It logs the API base URI plus a path and the params with the token stripped, and then calls
 * getCoupons, getCoupon or clipCoupon on the service. The list variants that take a HashMap write
 * into the caller's map in place, so keys a caller put there may be overwritten.
 */
package com.velrivel.android.consumer.api.services;

import android.content.Context;

import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.Logger;
import com.velrivel.android.consumer.model.coupons.Coupon;
import com.velrivel.android.consumer.model.coupons.Coupons;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.utils.Config;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;

import java.util.HashMap;

import rx.Observable;

public class VelrivelServiceCoupons {
    /**
     * Forced keys (include_departments, store_id, is_clippable, token, app_key) replace any caller
     * values. Optional keys are added only when their inputs are set, so values the caller already
     * put for those keys stay when they are skipped.
     */
    public static Observable<Coupons> getCoupons(Context context, String storeId, String departemntId, int limit, int skip, String query, HashMap<String, String> params) {
        if (params == null) params = new Params<>(context);
        // getting others params
        params.put("include_departments", String.valueOf(true));
        // A null store id is sent as an empty string rather than left out.
        params.put("store_id", storeId == null ? "" : storeId);
        params.put("is_clippable", String.valueOf(true));
        // Zero or negative values are left out: limit 20 with skip 0 adds only limit=20.
        if (limit > 0) params.put("limit", String.valueOf(limit));
        if (skip > 0) params.put("skip", String.valueOf(skip));
        if (departemntId != null && !departemntId.isEmpty()) params.put("department_id", departemntId);
        if (!DataHelper.isNullOrEmpty(query)) params.put("q", query);
        // If the caller supplied personalized_sort, the default sort keys are not added, so that
        // sort choice is kept.
        if (!params.containsKey("personalized_sort")) {
            params.put("default_sort", "asc");
            params.put("sort", "default");
        }
        // Setting token
        String token = Preferences.getToken(context);
        String api_key = Config.appKey(context, AppProperties.VelrivelURIType.API);
        // Setting explicit params
        params.put("token", token);
        params.put("app_key", api_key);
        String url = AppProperties.apiUri(context, AppProperties.VelrivelURIType.API);
        Logger.d("GET" + url + "offers");
        // paramsForLog works on a copy, so the token stays in the map that is sent next.
        Logger.d(paramsForLog(params));
        return ApiBuilder
                .getInstance(context, AppProperties.VelrivelURIType.API)
                .getService()
                .getCoupons(params);
    }
    /**
     * This overload always starts from a fresh Params and takes no query. It sorts by start_date,
     * fixes is_clipped to false and does not ask for departments.
     */
    public static Observable<Coupons> getCoupons(Context context, String store_id, String department_id, int limit, int skip) {

        // Setting store_id and getting others params
        Params<String, String> params = new Params<>(context);
        params.put("store_id", store_id == null ? "" : store_id);
        params.put("is_clippable", String.valueOf(true));
        if (limit > 0) params.put("limit", String.valueOf(limit));
        if (skip > 0) params.put("skip", String.valueOf(skip));
        if (department_id != null && !department_id.isEmpty()) params.put("department_id", department_id);
        // Setting token
        String token = Preferences.getToken(context);
        String api_key = Config.appKey(context, AppProperties.VelrivelURIType.API);
        // Setting explicit params
        params.put("token", token);
        params.put("app_key", api_key);
        params.put("sort", "start_date");
        params.put("is_clipped", "false");
        String url = AppProperties.apiUri(context, AppProperties.VelrivelURIType.API);
        Logger.d("GET" + url + "offers");
        Logger.d(paramsForLog(params));
        return ApiBuilder
                .getInstance(context, AppProperties.VelrivelURIType.API)
                .getService()
                .getCoupons(params);
    }

    /**
     * Same flow as the first getCoupons, except is_clipped is forced to true so only clipped
     * offers are requested.
     */
    public static Observable<Coupons> getClippedCoupons(Context context, String store_id, String department_id, int limit, int skip, String query, HashMap<String, String> params) {
        if (params == null) params = new Params<>(context);
        // getting others params
        params.put("include_departments", String.valueOf(true));
        params.put("store_id", store_id == null ? "" : store_id);
        params.put("is_clippable", String.valueOf(true));
        params.put("is_clipped", String.valueOf(true));
        if (limit > 0) params.put("limit", String.valueOf(limit));
        if (skip > 0) params.put("skip", String.valueOf(skip));
        if (department_id != null && !department_id.isEmpty()) params.put("department_id", department_id);
        if (!DataHelper.isNullOrEmpty(query)) params.put("q", query);
        if (!params.containsKey("personalized_sort")) {
            params.put("default_sort", "asc");
            params.put("sort", "default");
        }
        // Setting token
        String token = Preferences.getToken(context);
        String api_key = Config.appKey(context, AppProperties.VelrivelURIType.API);
        // Setting explicit params
        params.put("token", token);
        params.put("app_key", api_key);
        String url = AppProperties.apiUri(context, AppProperties.VelrivelURIType.API);
        Logger.d("GET" + url + "offers");
        Logger.d(paramsForLog(params));
        return ApiBuilder
                .getInstance(context, AppProperties.VelrivelURIType.API)
                .getService()
                .getCoupons(params);
    }

    /**
     * Fetches one coupon through getCoupon; the id is put unchanged, so a null id becomes a null
     * map value.
     */
    public static Observable<Coupon> getCoupon(Context context, String coupon_id) {
        // Setting coupon id and getting others params
        Params<String, String> params = new Params<>(context);
        params.put("id", coupon_id);
        // Setting token
        String token = Preferences.getToken(context);
        String api_key = Config.appKey(context, AppProperties.VelrivelURIType.API);
        // Setting explicit params
        params.put("token", token);
        params.put("app_key", api_key);
        String url = AppProperties.apiUri(context, AppProperties.VelrivelURIType.API);
        Logger.d("GET" + url + "offers");
        Logger.d(paramsForLog(params));
        return ApiBuilder
                .getInstance(context, AppProperties.VelrivelURIType.API)
                .getService()
                .getCoupon(params);
    }
    /**
     * The limit of 1 is only a default, so a limit already in the caller's map wins. When
     * stampsProgram is false, show_reward_coupons is not added, which leaves any caller value in
     * place.
     */
    public static Observable<Coupons> getCouponDepartments(Context context, boolean stampsProgram, String store_id, String q, HashMap<String, String> params) {
        if (params == null) params = new Params<>(context);
        // getting others params
        params.put("include_departments", String.valueOf(true));
        params.put("store_id", store_id == null ? "" : store_id);
        params.put("is_clippable", String.valueOf(true));
        if (!params.containsKey("limit")) params.put("limit", "1");
        if (!DataHelper.isNullOrEmpty(q)) params.put("q", q);
        if (stampsProgram) params.put("show_reward_coupons", String.valueOf(true));
        // Setting token
        String token = Preferences.getToken(context);
        String api_key = Config.appKey(context, AppProperties.VelrivelURIType.API);
        // Setting explicit params
        params.put("token", token);
        params.put("app_key", api_key);
        String url = AppProperties.apiUri(context, AppProperties.VelrivelURIType.API);
        Logger.d("GET" + url + "offers");
        Logger.d(paramsForLog(params));
        return ApiBuilder
                .getInstance(context, AppProperties.VelrivelURIType.API)
                .getService()
                .getCoupons(params);
    }
    /**
     * Mirrors getCouponDepartments with is_clipped forced to true and a default limit of "0"
     * instead of "1", again only when the caller set no limit.
     */
    public static Observable<Coupons> getClippedCouponDepartments(Context context, boolean stampsProgram, String store_id, String q, HashMap<String, String> params) {
        if (params == null) params = new Params<>(context);
        // getting others params
        params.put("include_departments", String.valueOf(true));
        params.put("store_id", store_id == null ? "" : store_id);
        params.put("is_clippable", String.valueOf(true));
        params.put("is_clipped", String.valueOf(true));
        if (!params.containsKey("limit")) params.put("limit", "0");
        if (!DataHelper.isNullOrEmpty(q)) params.put("q", q);
        if (stampsProgram) params.put("show_reward_coupons", String.valueOf(true));
        // Setting token
        String token = Preferences.getToken(context);
        String api_key = Config.appKey(context, AppProperties.VelrivelURIType.API);
        // Setting explicit params
        params.put("token", token);
        params.put("app_key", api_key);
        String url = AppProperties.apiUri(context, AppProperties.VelrivelURIType.API);
        Logger.d("GET" + url + "offers");
        Logger.d(paramsForLog(params));
        return ApiBuilder
                .getInstance(context, AppProperties.VelrivelURIType.API)
                .getService()
                .getCoupons(params);
    }
    /**
     * The store id comes from the user's saved store, not from a parameter; a missing store or a
     * null id is sent as an empty string.
     */
    public static Observable<Coupon> clipCoupon(Context context, String coupon_id) {
        // Setting store_id and getting others params
        Params<String, String> params = new Params<>(context);
        // Setting token
        String token = Preferences.getToken(context);
        Store userStore = Preferences.getUserStore(context);
        String store_id = (userStore != null) ?  Preferences.getUserStore(context).getId() : "";
        String api_key = Config.appKey(context, AppProperties.VelrivelURIType.API);
        // Setting explicit params
        params.put("token", token);
        params.put("store_id", store_id != null ? store_id : "");
        params.put("app_key", api_key);
        String url = AppProperties.apiUri(context, AppProperties.VelrivelURIType.API);
        Logger.d("POST" + url + "offers/" + coupon_id + "/clip");
        Logger.d(paramsForLog(params));
        return ApiBuilder
                .getInstance(context, AppProperties.VelrivelURIType.API)
                .getService()
                .clipCoupon(coupon_id, params);
    }
    /**
     * Sends only the base Params with token and app key, no store_id, through the same clipCoupon
     * service call and coupon-id path that clipCoupon uses.
     */
    public static Observable<Coupon> unclipCoupon(Context context, String coupon_id) {

        // Getting default params
        Params<String, String> params = new Params<>(context);
        // Setting token
        String token = Preferences.getToken(context);
        String api_key = Config.appKey(context, AppProperties.VelrivelURIType.API);
        // Setting explicit params
        params.put("token", token);
        params.put("app_key", api_key);
        String url = AppProperties.apiUri(context, AppProperties.VelrivelURIType.API);
        Logger.d("POST" + url + "offers/" + coupon_id + "/clip");
        Logger.d(paramsForLog(params));
        return ApiBuilder
                .getInstance(context, AppProperties.VelrivelURIType.API)
                .getService()
                .clipCoupon(coupon_id, params);
    }

    // Request params as text for the log, without the session token
    private static String paramsForLog(HashMap<String, String> params) {
        // Copying matters because callers log before sending the same map; removing the token from
        // the original would drop it from the request.
        HashMap<String, String> copy = new HashMap<>(params);
        copy.remove("token");
        return copy.toString();
    }

}
