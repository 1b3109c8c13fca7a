/*
 * Fetches the create-account incentive texts through the separate WordPress service from
 * ApiBuilder.getInstanceWordpress. It logs the URL under the WORDPRESS base URI and leaves the
 * answer as a raw JsonObject.
 */
package com.velrivel.android.consumer.api.services;

import android.content.Context;

import com.google.gson.JsonObject;
import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.helper.Logger;
import com.velrivel.android.consumer.utils.Params;

import rx.Observable;

public class VelrivelServiceWordpress {

    /** The texts that invite a guest to create an account, from the store's site. */
    public static Observable<JsonObject> getCreateAccountIncentives(Context context) {
        Logger.d("GET" + AppProperties.apiUri(context, AppProperties.VelrivelURIType.WORDPRESS) + "create_account_incentives");
        return ApiBuilder.getInstanceWordpress(context).getService().getCreateAccountIncentives(new Params<String, Object>(context));
    }
}
