/*
 * Fetches tags from the API with a caller-built query, parsed through the service that ApiBuilder
 * builds with the tag Gson deserializer setup. Unlike VelrivelServiceStores.getTags, it adds no
 * store_id or type of its own.
 */
package com.velrivel.android.consumer.api.services;

import android.content.Context;

import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.api.VelrivelApi;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.helper.Logger;
import com.velrivel.android.consumer.model.tags.Tags;

import java.util.Map;
import com.velrivel.android.consumer.utils.Params;

import rx.Observable;

public class VelrivelServiceTags {

    private static VelrivelApi api(Context context, String path) {
        Logger.d("GET" + AppProperties.apiUri(context, AppProperties.VelrivelURIType.API) + path);
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService();
    }

    /**
     * values is wrapped in a Params for the context and sent as it is; the logged line carries
     * only the URL.
     */
    public static Observable<Tags> getTags(Context context, Map<String, ?> values) {
        Logger.d(AppProperties.apiUri(context, AppProperties.VelrivelURIType.API) + "tags");
        return ApiBuilder.getInstanceCustomService(context, AppProperties.VelrivelURIType.API, ApiBuilder.gsonTagDeserializerBuilder(), "tag.deserializer")
                .getService().getTags(new Params<String, Object>(context, values));
    }
}
