package com.velrivel.android.consumer.utils;

import android.content.Context;

import com.velrivel.android.consumer.BuildConfig;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.helper.DataHelper;

/**
 * App keys, build and version sent with every request. A key saved by the environment switch wins
 * over the one in the properties file.
 */
public class Config {

    public static String appKey(Context context, AppProperties.VelrivelURIType type) {
        String saved = null;
        // Only API and ASSET have a saved key; other types start with none.
        if (type == AppProperties.VelrivelURIType.API) saved = Preferences.getCurrentApiKey(context);
        else if (type == AppProperties.VelrivelURIType.ASSET) saved = Preferences.getCurrentAssetKey(context);
        // An empty saved key counts as none.
        if (!DataHelper.isNullOrEmpty(saved)) return saved;
        // The second API version has no key of its own: the app's API key serves it.
        if (type == AppProperties.VelrivelURIType.API_2) return appKey(context, AppProperties.VelrivelURIType.API);
        // API_2 never reaches this line, so it never reads a key of its own from the properties.
        return AppProperties.appKey(context, type);
    }

    public static String appBuild() {
        return BuildConfig.APP_BUILD;
    }

    public static String appVersion() {
        return BuildConfig.VERSION_NAME;
    }
}
