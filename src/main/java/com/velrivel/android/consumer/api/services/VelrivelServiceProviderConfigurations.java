/*
 * Fetches service provider configurations from the service_provider_configurations endpoint as an
 * RxJava Observable. Each convenience overload builds a Params from its arguments and passes it to
 * the Map overload. That overload is the only one that logs and calls the service, so every lookup
 * shares one request path and one Gson deserializer setup. Most optional filters are dropped when
 * they are null or empty instead of being sent blank.
 */
package com.velrivel.android.consumer.api.services;

import android.content.Context;

import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.Logger;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.utils.Params;

import java.util.Map;

import rx.Observable;

public class VelrivelServiceProviderConfigurations {

    /**
     * Every other method in this class ends here. It wraps values in a Params for the context,
     * logs the URL and the query, and calls the service that ApiBuilder builds with its
     * provider-configurations Gson deserializer setup, passing the key string with it.
     */
    public static Observable<ServiceProviderConfigurations> getServiceProviderConfigurations(Context context, Map<String, ?> values) {
        Params<String, Object> params = new Params<>(context, values);
        Logger.d("GET" + AppProperties.apiUri(context, AppProperties.VelrivelURIType.API) + "service_provider_configurations");
        Logger.d(params.toString());
        return ApiBuilder.getInstanceCustomService(context, AppProperties.VelrivelURIType.API, ApiBuilder.gsonServiceProviderConfigurationsDeserializerBuilder(), "spc.deserializer")
                .getService().getServiceProviderConfigurations(params);
    }

    /**
     * Shorthand with no is_active or fulfillment_type_id filter: it passes null for both, and the
     * six-argument overload leaves them out.
     */
    public static Observable<ServiceProviderConfigurations> getServiceProviderConfigurations(Context context, String type, String provider, String storeId) {
        return getServiceProviderConfigurations(context, type, provider, null, storeId, null);
    }

    public static Observable<ServiceProviderConfigurations> getServiceProviderConfigurations(Context context, String type, String provider, String isActive, String storeId) {
        return getServiceProviderConfigurations(context, type, provider, isActive, storeId, null);
    }

    /**
     * isActive, where given, is sent as is_active ("1" asks only for active configurations).
     */
    public static Observable<ServiceProviderConfigurations> getServiceProviderConfigurations(Context context, String type, String provider, String isActive, String storeId, String fulfillmentTypeId) {
        // service_provider_type is always put, even when null or empty. Every other filter is
        // added only when DataHelper.isNullOrEmpty returns false, so storeId "12" with every other
        // filter null sends only service_provider_type and store_id=12.
        Params<String, Object> params = new Params<>(context);
        params.put("service_provider_type", type);
        if (!DataHelper.isNullOrEmpty(provider)) params.put("service_provider", provider);
        if (!DataHelper.isNullOrEmpty(isActive)) params.put("is_active", isActive);
        if (!DataHelper.isNullOrEmpty(storeId)) params.put("store_id", storeId);
        if (!DataHelper.isNullOrEmpty(fulfillmentTypeId)) params.put("fulfillment_type_id", fulfillmentTypeId);
        return getServiceProviderConfigurations(context, params);
    }

    /** A configuration looked up by its id, within a service provider type and provider given by id. */
    public static Observable<ServiceProviderConfigurations> getServiceProviderConfigurations2(Context context, String typeId, String providerId, String spcId) {
        // All three ids are put unconditionally, with no null or empty check, unlike the filters
        // of the six-argument overload.
        Params<String, Object> params = new Params<>(context);
        params.put("service_provider_type_id", typeId);
        params.put("service_provider_id", providerId);
        params.put("id", spcId);
        return getServiceProviderConfigurations(context, params);
    }

    /** Asked without a session token, as the site URL is read before sign-in. */
    public static Observable<ServiceProviderConfigurations> getServiceProviderConfigurationsSiteURL(Context context, String type, String provider, String isActive, String storeId) {
        Params<String, Object> params = new Params<>(context);
        params.put("token", "");
        params.put("service_provider_type", type);
        // Unlike the six-argument overload, provider and isActive are put even when null or empty;
        // only storeId is optional here.
        params.put("service_provider", provider);
        params.put("is_active", isActive);
        if (!DataHelper.isNullOrEmpty(storeId)) params.put("store_id", storeId);
        return getServiceProviderConfigurations(context, params);
    }
}
