package com.velrivel.android.consumer.utils

import android.os.Build
import com.velrivel.android.consumer.VelrivelApplication
import com.velrivel.android.consumer.api.utils.AppProperties

/**
 * Params class holding the device token, app and device information
 *
 */
class ParamsKt: HashMap<String, String>(){
    /**
     * The parameters live in this separate map, not in the HashMap that ParamsKt itself extends,
     * so the inherited map stays empty unless callers fill it.
     */
    var params = HashMap<String, String>()

    /**
     * Runs on construction, so each instance reads the token and app key at that moment; a later
     * token change needs a new instance.
     */
    init {
        defaultParams()
    }

    /**
     * Fills in the default parameters
     */
    private fun defaultParams(){
        // Devices token
        params["token"]       = Preferences.getToken(VelrivelApplication.getAppContext())

        // App information
        params["app_key"]     = Config.appKey(VelrivelApplication.getAppContext(), AppProperties.VelrivelURIType.API)
        params["app_build"]   = Config.appBuild()
        params["app_version"] = Config.appVersion()

        // Device information
        params["model"]       = Build.MODEL
        params["manufacturer"]  = Build.MANUFACTURER
    }


}
