/*
 * Exposes the user-address endpoints as static calls that each return an Rx Observable from the
 * default API service. Every call wraps the caller's map in a Params bound to the context and
 * hands it to the matching VelrivelApi method; only update also passes an id.
 */
package com.velrivel.android.consumer.api.services;

import android.content.Context;

import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.api.VelrivelApi;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.helper.Logger;
import com.velrivel.android.consumer.model.useraddress.UserAddress;
import com.velrivel.android.consumer.model.useraddress.UserAddresses;

import java.util.Map;
import com.velrivel.android.consumer.utils.Params;

import rx.Observable;

public class VelrivelServiceAddress {

    /**
     * Logs the target URL and returns the default API service. The path argument only feeds the
     * log line; the endpoint itself is fixed by whichever VelrivelApi method is called on the
     * result.
     */
    private static VelrivelApi api(Context context, String path) {
        Logger.d("GET" + AppProperties.apiUri(context, AppProperties.VelrivelURIType.API) + path);
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService();
    }

    public static Observable<UserAddresses> getAddress(Context context, Map<String, ?> values) {
        return api(context, "user_addresses").getUserAddresses(new Params<String, Object>(context, values));
    }

    /** Adds an address to the user's address book. */
    public static Observable<UserAddress> createAddress(Context context, Map<String, ?> values) {
        return api(context, "user_addresses").createUserAddress(new Params<String, Object>(context, values));
    }

    /** Changes an address of the user's address book. */
    public static Observable<UserAddress> updateAddress(Context context, String addressId, Map<String, ?> values) {
        // addressId is used twice: in the logged path and as the first argument of
        // updateUserAddress.
        return api(context, "user_addresses/" + addressId).updateUserAddress(addressId, new Params<String, Object>(context, values));
    }
}
