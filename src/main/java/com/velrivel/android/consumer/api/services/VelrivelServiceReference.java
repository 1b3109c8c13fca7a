/*
 * Reads reference lists from the API: substitution, bagging and delivery area types, delivery
 * areas, locations, countries and phone country codes. Each public method logs its endpoint path
 * through api and calls one method of the shared service. The store-scoped lists take their query
 * from forStore; the others send a Params built from the context alone.
 */
package com.velrivel.android.consumer.api.services;

import android.content.Context;

import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.api.VelrivelApi;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.helper.Logger;
import com.google.gson.JsonObject;
import com.velrivel.android.consumer.model.baggingtypes.BaggingTypes;
import com.velrivel.android.consumer.model.countrieslist.CountriesList;
import com.velrivel.android.consumer.model.deliveryareas.DeliveryAreaTypes;
import com.velrivel.android.consumer.model.deliveryareas.DeliveryAreas;
import com.velrivel.android.consumer.model.locations.Locations;
import com.velrivel.android.consumer.model.substitutiontypes.SubstitutionTypes;
import com.velrivel.android.consumer.utils.Params;

import rx.Observable;

public class VelrivelServiceReference {

    /**
     * path is used only in the log line; the route comes from the service method called on the
     * returned service.
     */
    private static VelrivelApi api(Context context, String path) {
        Logger.d("GET" + AppProperties.apiUri(context, AppProperties.VelrivelURIType.API) + path);
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService();
    }

    /**
     * Builds the query for the store-scoped lists: a Params for the context plus store_id, which
     * is put even when storeId is null or empty.
     */
    private static Params<String, Object> forStore(Context context, String storeId) {
        Params<String, Object> params = new Params<>(context);
        params.put("store_id", storeId);
        return params;
    }

    public static Observable<SubstitutionTypes> getSubstitutionTypes(Context context) {
        return api(context, "substitution_types").getSubstitutionTypes(new Params<String, Object>(context));
    }

    public static Observable<BaggingTypes> getBaggingTypes(Context context, String storeId) {
        return api(context, "bagging_types").getBaggingTypes(forStore(context, storeId));
    }

    public static Observable<DeliveryAreaTypes> getDeliveryAreaTypes(Context context) {
        return api(context, "delivery_area_types").getDeliveryAreaTypes(new Params<String, Object>(context));
    }

    public static Observable<DeliveryAreas> getDeliveryAreas(Context context, String storeId) {
        return api(context, "delivery_areas").getDeliveryAreas(forStore(context, storeId));
    }

    public static Observable<Locations> getLocations(Context context, String storeId) {
        return api(context, "locations").getLocations(forStore(context, storeId));
    }

    /**
     * Countries come back as a raw JsonObject, whereas phone codes are parsed into CountriesList.
     */
    public static Observable<JsonObject> getCountries(Context context) {
        return api(context, "countries").getCountries(new Params<String, Object>(context));
    }

    public static Observable<CountriesList> getPhoneCountriesCode(Context context) {
        return api(context, "countries/phone_codes").getPhoneCountriesCode(new Params<String, Object>(context));
    }
}
