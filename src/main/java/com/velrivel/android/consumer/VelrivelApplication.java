package com.velrivel.android.consumer;

import android.app.Application;
import android.content.Context;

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
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
