/*
 * Retrieves offers and circulars from the default API service. Both offer queries call the same
 * getOffers endpoint and differ in the keys they add to the caller's map. Optional filters are
 * added only when present. The in-store and circular calls return raw JsonObject answers.
 */
package com.velrivel.android.consumer.api.services;

import android.content.Context;

import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.api.VelrivelApi;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.helper.Logger;
import com.google.gson.JsonObject;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.offers.Offers;

import java.util.Map;
import com.velrivel.android.consumer.utils.Params;

import rx.Observable;

public class VelrivelServiceOffers {

    /**
     * Only the log line uses path; the VelrivelApi method picks the endpoint.
     */
    private static VelrivelApi api(Context context, String path) {
        Logger.d("GET" + AppProperties.apiUri(context, AppProperties.VelrivelURIType.API) + path);
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService();
    }

    /** The circular's offers: query is the circular id, departmentId narrows them. */
    public static Observable<Offers> getOffers(Context context, String storeId, String query, String departmentId, Map<String, ?> values) {
        // The caller's values form the base, then store_id is put in. circular_id and
        // department_id are added only for non-empty strings, so a null or "" filter leaves the
        // request unnarrowed by it.
        Params<String, Object> params = new Params<>(context, values);
        params.put("store_id", storeId);
        if (!DataHelper.isNullOrEmpty(query)) params.put("circular_id", query);
        if (!DataHelper.isNullOrEmpty(departmentId)) params.put("department_id", departmentId);
        return api(context, "offers").getOffers(params);
    }

    /**
     * Sends no store_id of its own, so any store scoping has to come from values.
     */
    public static Observable<Offers> searchOffers(Context context, Map<String, ?> values, String departmentId, int skip) {
        Params<String, Object> params = new Params<>(context, values);
        if (!DataHelper.isNullOrEmpty(departmentId)) params.put("department_id", departmentId);
        // skip is sent as a string and only when positive: skip 20 puts "20", while 0 or a
        // negative value sends no skip key.
        if (skip > 0) params.put("skip", String.valueOf(skip));
        return api(context, "offers").getOffers(params);
    }

    public static Observable<JsonObject> getInStoreOffers(Context context) {
        return api(context, "offers/in_store").getInStoreOffers(new Params<String, Object>(context));
    }

    /** The circular's pages, each with its hotspots and the offer behind each hotspot. */
    public static Observable<JsonObject> getCircular(Context context, String circularId) {
        // circularId goes to getCircular directly; the params carry nothing beyond what the
        // context-bound Params supplies.
        return api(context, "circulars/" + circularId).getCircular(circularId, new Params<String, Object>(context));
    }
}
