/*
 * Issues store-session requests to create a session, fetch a previous one by id, or delete one,
 * each returning an rx Observable from the ApiBuilder service. Each sends only app_key from
 * Config, with no token, and logs the endpoint and parameters before the call.
 */
package com.velrivel.android.consumer.api.services;

import android.content.Context;

import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.helper.Logger;
import com.velrivel.android.consumer.model.session.Session;
import com.velrivel.android.consumer.utils.Config;
import com.velrivel.android.consumer.utils.Params;

import rx.Observable;

public class VelrivelServiceSessions extends NetworkRequest {

    /**
     * Starts a new session against the API URI type, with app_key as its only parameter.
     */
    public static Observable<Session> apiCreateSession(Context applicationContext) {
        Params<String, String> params = new Params<>(applicationContext);
        params.put("app_key", Config.appKey(applicationContext, AppProperties.VelrivelURIType.API));

        Logger.d(AppProperties.apiUri(applicationContext, AppProperties.VelrivelURIType.API) + "sessions");
        Logger.d(params.toString());

        return ApiBuilder.getInstance(applicationContext, AppProperties.VelrivelURIType.API).getService().getStoreSession(params);
    }

    /**
     * Re-fetches an existing session by putting sessionId into the request path; sessionId is not
     * checked for null.
     */
    public static Observable<Session> getPreviousSession(Context applicationContext, String sessionId) {
        Params<String, String> params = new Params<>(applicationContext);
        params.put("app_key", Config.appKey(applicationContext, AppProperties.VelrivelURIType.API));

        Logger.d(AppProperties.apiUri(applicationContext, AppProperties.VelrivelURIType.API) + "sessions/" + sessionId);
        Logger.d(params.toString());

        return ApiBuilder.getInstance(applicationContext, AppProperties.VelrivelURIType.API).getService().getStorePreviousSession(sessionId,params);
    }

    /**
     * Deletes a session using the API_2 URI type for the app key, the log line and the service
     * instance, whereas the other two methods use API.
     */
    public static Observable<Session> deleteSession(Context applicationContext, String sessionId) {
        Params<String, String> params = new Params<>(applicationContext);
        params.put("app_key", Config.appKey(applicationContext, AppProperties.VelrivelURIType.API_2));

        Logger.d(AppProperties.apiUri(applicationContext, AppProperties.VelrivelURIType.API_2) + "sessions/" + sessionId);
        Logger.d(params.toString());

        return ApiBuilder.getInstance(applicationContext, AppProperties.VelrivelURIType.API_2).getService().deleteSession(sessionId,params);
    }
}
