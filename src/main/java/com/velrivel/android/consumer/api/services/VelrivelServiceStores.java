/*
 * Wraps store-related API calls: a store's configuration from the asset server, single stores and
 * store lists, fulfillment types, tags and store slots. The store-list variants differ only in the
 * Params they fill before calling the private getStores, which logs and queries the stores
 * endpoint. Configuration, tags and slots need custom parsing, so they go through
 * ApiBuilder.getInstanceCustomService with a matching Gson deserializer setup. The other calls use
 * the shared ApiBuilder.getInstance service for the API base URL.
 */
package com.velrivel.android.consumer.api.services;

import android.content.Context;

import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.helper.Logger;
import com.velrivel.android.consumer.model.fulfillmenttypes.FulfillmentTypes;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.Stores;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.store.slot.StoreSlots;
import com.velrivel.android.consumer.model.tags.Tags;
import com.velrivel.android.consumer.utils.Config;
import com.velrivel.android.consumer.utils.Params;

import java.util.Map;

import rx.Observable;

public class VelrivelServiceStores {

    /** The store configuration of an asset key, from the asset server, read by StoreConfigurationDeserializer. */
    public static Observable<Configuration> getConfiguration(Context context, String assetKey) {
        Params<String, Object> params = new Params<>(context);
        // The app_key is the one Config gives for the ASSET URI type, which matches the server
        // this request is sent to.
        params.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.ASSET));
        Logger.d("GET" + AppProperties.apiUri(context, AppProperties.VelrivelURIType.ASSET) + assetKey + "/configuration");
        return ApiBuilder.getInstanceCustomService(context, AppProperties.VelrivelURIType.ASSET, ApiBuilder.gsonStoreConfigurationDeserializerBuilder(), "configuration.deserializer")
                .getService().getConfiguration(assetKey, params);
    }

    /**
     * Fetches one store by path (stores/{storeId}) and returns a Store. getStoreById, by contrast,
     * filters the list endpoint by id and returns Stores.
     */
    public static Observable<Store> getStore(Context context, String storeId) {
        Logger.d("GET" + AppProperties.apiUri(context, AppProperties.VelrivelURIType.API) + "stores/" + storeId);
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getStore(storeId, new Params<String, Object>(context));
    }

    public static Observable<Stores> getStoreById(Context context, String storeId) {
        Params<String, Object> params = new Params<>(context);
        params.put("id", storeId);
        return getStores(context, params);
    }

    public static Observable<Stores> getStores(Context context) {
        return getStores(context, new Params<String, Object>(context));
    }

    public static Observable<Stores> getStoresAll(Context context) {
        Params<String, Object> params = new Params<>(context);
        // limit is sent as the string "-1"; the other list variants send no limit.
        params.put("limit", "-1");
        return getStores(context, params);
    }

    public static Observable<Stores> getSelectableStores(Context context) {
        Params<String, Object> params = new Params<>(context);
        params.put("is_selectable", "true");
        return getStores(context, params);
    }

    /**
     * The coordinates go in as the given strings; no parsing or range check happens here.
     */
    public static Observable<Stores> getStoresListByLoc(Context context, String latitude, String longitude) {
        Params<String, Object> params = new Params<>(context);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        return getStores(context, params);
    }

    /**
     * Accepts any caller-built query, such as coordinates plus other filters, wrapped in a Params
     * for the context.
     */
    public static Observable<Stores> getStoresListByLoc(Context context, Map<String, ?> params) {
        return getStores(context, new Params<String, Object>(context, params));
    }

    /**
     * Single exit for every store-list request: it logs the URL and the query, then calls the
     * shared API service.
     */
    private static Observable<Stores> getStores(Context context, Map<String, Object> params) {
        Logger.d("GET" + AppProperties.apiUri(context, AppProperties.VelrivelURIType.API) + "stores");
        Logger.d(params.toString());
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getStores(params);
    }

    public static Observable<FulfillmentTypes> getFulfillmentTypes(Context context) {
        Logger.d("GET" + AppProperties.apiUri(context, AppProperties.VelrivelURIType.API) + "fulfillment_types");
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getFulfillmentTypes(new Params<String, Object>(context));
    }

    /**
     * Uses the same endpoint as getFulfillmentTypes, narrowed by store_id.
     */
    public static Observable<FulfillmentTypes> getFulfillmentTypesByStoreId(Context context, String storeId) {
        Params<String, Object> params = new Params<>(context);
        params.put("store_id", storeId);
        Logger.d("GET" + AppProperties.apiUri(context, AppProperties.VelrivelURIType.API) + "fulfillment_types");
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getFulfillmentTypes(params);
    }

    /**
     * store_id and type are put after the Params is built from values, so they replace any entry
     * with the same key that values brought in.
     */
    public static Observable<Tags> getTags(Context context, String storeId, String type, Map<String, ?> values) {
        Params<String, Object> params = new Params<>(context, values);
        params.put("store_id", storeId);
        params.put("type", type);
        Logger.d("GET" + AppProperties.apiUri(context, AppProperties.VelrivelURIType.API) + "tags");
        Logger.d(params.toString());
        return ApiBuilder.getInstanceCustomService(context, AppProperties.VelrivelURIType.API, ApiBuilder.gsonTagDeserializerBuilder(), "tag.deserializer")
                .getService().getTags(params);
    }

    /**
     * The query is whatever values holds, with no keys added here; the response is parsed by the
     * store-slots Gson deserializer setup.
     */
    public static Observable<StoreSlots> getStoreSlots(Context context, Map<String, ?> values) {
        Params<String, Object> params = new Params<>(context, values);
        Logger.d("GET" + AppProperties.apiUri(context, AppProperties.VelrivelURIType.API) + "store_slots");
        Logger.d(params.toString());
        return ApiBuilder.getInstanceCustomService(context, AppProperties.VelrivelURIType.API, ApiBuilder.gsonStoreSlotsDeserializerBuilder(), "storeslots.deserializer")
                .getService().getStoreSlots(params);
    }
}
