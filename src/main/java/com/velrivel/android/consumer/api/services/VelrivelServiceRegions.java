/*
 * Fetches the regions of a store from the API's regions endpoint. It logs the GET URL through api,
 * then calls the shared service with store_id as the only key added to the context's Params.
 */
package com.velrivel.android.consumer.api.services;

import android.content.Context;

import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.api.VelrivelApi;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.helper.Logger;
import com.velrivel.android.consumer.model.regions.Regions;
import com.velrivel.android.consumer.utils.Params;

import rx.Observable;

public class VelrivelServiceRegions {

    /**
     * path goes only into the log; getRegions on the returned service decides the route.
     */
    private static VelrivelApi api(Context context, String path) {
        Logger.d("GET" + AppProperties.apiUri(context, AppProperties.VelrivelURIType.API) + path);
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService();
    }

    public static Observable<Regions> getRegions(Context context, String storeId) {
        Params<String, Object> params = new Params<>(context);
        params.put("store_id", storeId);
        return api(context, "regions").getRegions(params);
    }
}
