package com.velrivel.android.consumer;

import android.app.Application;
import android.content.Context;

import com.velrivel.android.consumer.helper.GeofenceHelperManager;

import okhttp3.OkHttpClient;

/**
 * The application: holds the app context and the one OkHttp client that ApiBuilder derives its clients from.
 */
public class VelrivelApplication extends Application {

    public static OkHttpClient httpClient = new OkHttpClient();

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the geofence manager starts, so getAppContext already returns the context
        // for anything that init reaches.
        appContext = getApplicationContext();
        GeofenceHelperManager.shared.init(this);
    }

    public static Context getAppContext() {
        return appContext;
    }
}
