/*
 * Fetches departments through a service built with a department-specific Gson deserializer rather
 * than the default instance. Both public entry points funnel into one private method. They differ
 * only in how the Params is filled: with a single store_id, or with the caller's whole map.
 */
package com.velrivel.android.consumer.api.services;

import android.content.Context;

import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.api.VelrivelApi;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.helper.Logger;
import com.velrivel.android.consumer.model.departments.Departments;

import java.util.Map;
import com.velrivel.android.consumer.utils.Params;

import rx.Observable;

public class VelrivelServiceDepartments {

    private static VelrivelApi api(Context context, String path) {
        Logger.d("GET" + AppProperties.apiUri(context, AppProperties.VelrivelURIType.API) + path);
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService();
    }

    /**
     * Asks ApiBuilder for a custom service that pairs the departments Gson with the key
     * "departments.deserializer", so the answer is parsed into Departments.
     */
    private static Observable<Departments> getDepartments(Context context, Params<String, Object> params) {
        Logger.d(AppProperties.apiUri(context, AppProperties.VelrivelURIType.API) + "departments");
        return ApiBuilder.getInstanceCustomService(context, AppProperties.VelrivelURIType.API, ApiBuilder.gsonDepartmentsDeserializerBuilder(), "departments.deserializer")
                .getService().getDepartments(params);
    }

    public static Observable<Departments> getDepartments(Context context, String storeId) {
        Params<String, Object> params = new Params<>(context);
        params.put("store_id", storeId);
        return getDepartments(context, params);
    }

    /**
     * Unlike the storeId overload, no keys are added here; the request carries only what the
     * caller's map and Params supply.
     */
    public static Observable<Departments> getDepartmentsWithIds(Context context, Map<String, ?> values) {
        return getDepartments(context, new Params<String, Object>(context, values));
    }
}
