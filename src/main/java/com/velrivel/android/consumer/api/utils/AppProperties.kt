/*
 * Reads configuration from a properties file bundled with the app and turns it into server base
 * URLs, developer keys, feature flags and splash-screen settings. The file is loaded lazily into
 * one shared Properties object by checkProperties, and every accessor that reads props calls it
 * first. apiUri combines that object with environment names saved in Preferences. An empty saved
 * name falls back to the file's production entry or a built-in default, and a known name selects a
 * matching key. Most string accessors return an empty string and most flags return false when
 * their key is absent, while the WordPress URL comes from the store configuration instead.
 */
package com.velrivel.android.consumer.api.utils

import android.content.Context
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.PropertiesReader
import java.util.Properties
import okhttp3.Cache

/**
 * AppProperties.kt provides singleton methods for access to properties
 * found within the marinosmarket.properties file.
 * 1. gets the URL of the Asset and API servers used throughout the app
 * 2. developer app keys used in all API calls
 * 3. splash screen values
 */
object AppProperties {
    // properties loaded from the properties file
    private lateinit var props: Properties
    /**
     * Built-in fallbacks used when neither the saved environment nor the properties file supplies
     * a base URL; the version path is appended after them.
     */
    private const val DEFAULT_API_URL = "https://api.grocery-platform.example"
    private const val DEFAULT_ASSET_URL = "https://asset.grocery-platform.example"
    /**
     * Property keys for the pre-production and production API base URLs; API_ENVIRONMENT also
     * serves when no API environment has been saved.
     */
    private const val API_PRE_PROD_API = "api_pre_prod_api"
    private const val API_ENVIRONMENT = "api_environment"
    /**
     * Version path appended to every asset URL and to API URLs of every type except API_2, which
     * gets "/2/".
     */
    private const val DEFAULT_VERSION = "/1/"

    /**
     * Builds an OkHttp disk cache in the app's cache directory; it does not read the properties,
     * so it needs no loading first, and each call makes a new Cache object over the same
     * directory.
     */
    fun okhttpCache(context: Context): Cache {
        // 10 * 1024 * 1024 = 10,485,760 bytes, i.e. 10 MiB, passed as the cache's maximum size.
        val cacheSize = 10 * 1024 * 1024
        return Cache(context.cacheDir, cacheSize.toLong())
    }

    // ensure properties file is only loaded once
    private fun checkProperties(context: Context) {
        // isInitialized on the lateinit property is the only guard; reading props before this runs
        // would throw UninitializedPropertyAccessException, which is why each accessor calls
        // checkProperties first, and later calls reuse the first load.
        if (!::props.isInitialized) {
            props = PropertiesReader(context).getProperties("marinosmarket.properties")
        }
    }

    /**
     * Resolves the base URL for a request type. ASSET and WORDPRESS have their own branches; API,
     * API_2 and API_ADHOC share the last branch, so API_ADHOC gets the "/1/" path. Each inner
     * return exits this function directly and skips the branch's final line.
     */
    @JvmStatic fun apiUri(context: Context, type: VelrivelURIType): String {
        checkProperties(context)
        return when (type) {
            VelrivelURIType.ASSET -> {
                // With no saved asset environment, the file's asset_environment entry wins if
                // present; otherwise the next check falls back to DEFAULT_ASSET_URL.
                if (DataHelper.isNullOrEmpty(Preferences.getCurrentAssetEnv(context))) {
                    if (props.containsKey("asset_environment")) {
                        return formatAssetUrl(props.getProperty("asset_environment"))
                    }
                }
                // Each known environment name maps to its own asset_ key. If that key is missing
                // from the file, control drops out of the chain to the final line, which uses the
                // saved name as the base. Example: a saved "dte2" with asset_dte2 set to a host H
                // yields H trimmed plus "/1/".
                if (DataHelper.isNullOrEmpty(Preferences.getCurrentAssetEnv(context))) {
                    return formatAssetUrl(DEFAULT_ASSET_URL)
                } else if (Preferences.getCurrentAssetEnv(context) == "production"){
                    if (props.containsKey("asset_environment")) {
                        return formatAssetUrl(props.getProperty("asset_environment"))
                    }
                } else if (Preferences.getCurrentAssetEnv(context) == "pre-production") {
                    if (props.containsKey("asset_pre_prod_api")) {
                        return formatAssetUrl(props.getProperty("asset_pre_prod_api"))
                    }
                } else if (Preferences.getCurrentAssetEnv(context) == "dte1") {
                    if (props.containsKey("asset_dte1")) {
                        return formatAssetUrl(props.getProperty("asset_dte1"))
                    }
                } else if (Preferences.getCurrentAssetEnv(context) == "dte2") {
                    if (props.containsKey("asset_dte2")) {
                        return formatAssetUrl(props.getProperty("asset_dte2"))
                    }
                } else if (Preferences.getCurrentAssetEnv(context) == "fedRAMP-staging") {
                    if (props.containsKey("asset_fedRAMP-staging")) {
                        return formatAssetUrl(props.getProperty("asset_fedRAMP-staging"))
                    }
                } else if (Preferences.getCurrentAssetEnv(context) == "fedRAMP") {
                    if (props.containsKey("asset_fedRAMP")) {
                        return formatAssetUrl(props.getProperty("asset_fedRAMP"))
                    }
                } else if (Preferences.getCurrentAssetEnv(context) == "GCP") {
                    if (props.containsKey("asset_GCP")) {
                        return formatAssetUrl(props.getProperty("asset_GCP"))
                    }
                } else if (Preferences.getCurrentAssetEnv(context) == "GCP-dev") {
                    if (props.containsKey("asset_GCP-dev")) {
                        return formatAssetUrl(props.getProperty("asset_GCP-dev"))
                    }
                } else if (Preferences.getCurrentAssetEnv(context) == "Ingles-Test") {
                    if (props.containsKey("asset_Ingles-Test")) {
                        return formatAssetUrl(props.getProperty("asset_Ingles-Test"))
                    }
                }
                // otherwise the saved environment is used as the base URL itself
                formatAssetUrl(Preferences.getCurrentAssetEnv(context))
            }
            VelrivelURIType.WORDPRESS -> {
                // The WordPress base comes from the store configuration's JSON rather than the
                // properties file. The return inside the nested lambdas is a non-local return from
                // apiUri, so the fallback below is reached only when the config, its wordpress
                // object or its url field is absent.
                Preferences.getStoreConfiguration(context)?.json?.let { config ->
                    if (config.has("wordpress")) {
                        config.getAsJsonObject("wordpress")?.let {
                            if (it.has("url")) {
                                // Appends the REST path directly to the stored url string, with no
                                // slash handling.
                                return it["url"].asString + "/wp-json/velrivel/v1/"
                            }
                        }
                    }
                }
                "https://demo.grocery-platform.example/wp-json/velrivel/v1/"
            }
            else -> {
                // default to API 1 unless API 2 is requested
                val apiVersion = when (type) {
                    VelrivelURIType.API -> DEFAULT_VERSION
                    VelrivelURIType.API_2 -> "/2/"
                    else -> DEFAULT_VERSION
                }

                // Same order as the asset branch: an empty saved API environment uses
                // api_environment from the file, else DEFAULT_API_URL. Example: with nothing
                // saved, api_environment set to base B and type API_2, the result is B trimmed
                // plus "/2/".
                if (DataHelper.isNullOrEmpty(Preferences.getCurrentApiEnv(context))) {
                    if (props.containsKey(API_ENVIRONMENT)) {
                        return formatApiUrl(props.getProperty(API_ENVIRONMENT), apiVersion)
                    }
                }

                // Known names select api_ keys (the pre-production variants use api_pre_prod_api,
                // _2 and _3). A missing key falls through to the last line, where the saved name
                // itself is formatted as the base.
                if (DataHelper.isNullOrEmpty(Preferences.getCurrentApiEnv(context))) {
                    return formatApiUrl(DEFAULT_API_URL, apiVersion)
                } else if (Preferences.getCurrentApiEnv(context) == "production") {
                    if (props.containsKey(API_ENVIRONMENT)) {
                        return formatApiUrl(props.getProperty(API_ENVIRONMENT), apiVersion)
                    }
                } else if (Preferences.getCurrentApiEnv(context) == "pre-production") {
                    if (props.containsKey(API_PRE_PROD_API)) {
                        return formatApiUrl(props.getProperty(API_PRE_PROD_API), apiVersion)
                    }
                } else if (Preferences.getCurrentApiEnv(context) == "pre-production-2") {
                    if (props.containsKey("api_pre_prod_api_2")) {
                        return formatApiUrl(props.getProperty("api_pre_prod_api_2"), apiVersion)
                    }
                } else if (Preferences.getCurrentApiEnv(context) == "pre-production-3") {
                    if (props.containsKey("api_pre_prod_api_3")) {
                        return formatApiUrl(props.getProperty("api_pre_prod_api_3"), apiVersion)
                    }
                } else if (Preferences.getCurrentApiEnv(context) == "dte1") {
                    if (props.containsKey("api_dte1")) {
                        return formatApiUrl(props.getProperty("api_dte1"), apiVersion)
                    }
                } else if (Preferences.getCurrentApiEnv(context) == "fedRAMP-staging") {
                    if (props.containsKey("api_fedRAMP-staging")) {
                        return formatApiUrl(props.getProperty("api_fedRAMP-staging"), apiVersion)
                    }
                } else if (Preferences.getCurrentApiEnv(context) == "fedRAMP") {
                    if (props.containsKey("api_fedRAMP")) {
                        return formatApiUrl(props.getProperty("api_fedRAMP"), apiVersion)
                    }
                } else if (Preferences.getCurrentApiEnv(context) == "dte2") {
                    if (props.containsKey("api_dte2")) {
                        return formatApiUrl(props.getProperty("api_dte2"), apiVersion)
                    }
                } else if (Preferences.getCurrentApiEnv(context) == "GCP") {
                    if (props.containsKey("api_GCP")) {
                        return formatApiUrl(props.getProperty("api_GCP"), apiVersion)
                    }
                }else if (Preferences.getCurrentApiEnv(context) == "GCP-dev") {
                    if (props.containsKey("api_GCP-dev")) {
                        return formatApiUrl(props.getProperty("api_GCP-dev"), apiVersion)
                    }
                } else if (Preferences.getCurrentApiEnv(context) == "Ingles-Test") {
                    if (props.containsKey("api_Ingles-Test")) {
                        return formatApiUrl(props.getProperty("api_Ingles-Test"), apiVersion)
                    }
                }
                // otherwise the saved environment is used as the base URL itself
                formatApiUrl(Preferences.getCurrentApiEnv(context), apiVersion)
            }
        }
    }

    /**
     * Asset URLs always use the "/1/" path whatever type was asked. An empty base gets the default
     * host, and a non-empty one is trimmed of surrounding whitespace first.
     */
    private fun formatAssetUrl(baseUrl: String): String {
        return if (baseUrl.isEmpty()) {
            DEFAULT_ASSET_URL + DEFAULT_VERSION
        } else {
            baseUrl.trim() + DEFAULT_VERSION
        }
    }

    /**
     * Works like formatAssetUrl but with a caller-chosen version path; an empty version falls back
     * to "/1/".
     */
    private fun formatApiUrl(baseUrl: String, apiVersion: String): String {
        return if (baseUrl.isEmpty()) {
            DEFAULT_API_URL + apiVersion.ifEmpty { DEFAULT_VERSION }
        } else {
            baseUrl.trim() + apiVersion.ifEmpty { DEFAULT_VERSION }
        }
    }

    /**
     * Returns the developer key for a type: ASSET and API read asset_key and api_key, giving ""
     * when absent. API_2 and WORDPRESS reach the else branch and get null, so callers must handle
     * null for those types.
     */
    @JvmStatic fun appKey(context: Context, type: VelrivelURIType): String? {
        checkProperties(context)
        return when (type) {
            VelrivelURIType.ASSET -> {
                if (props.containsKey("asset_key")) {
                    props.getProperty("asset_key")
                } else {
                    ""
                }
            }
            VelrivelURIType.API -> {
                if (props.containsKey("api_key")) {
                    props.getProperty("api_key")
                } else {
                    ""
                }
            }
            // Fixed placeholder string, not read from the file.
            VelrivelURIType.API_ADHOC -> {
                "YOUR_ADHOC_APP_KEY"
            }
            else -> null
        }
    }

    /**
     * Generic lookup for any key; unlike the named accessors it returns null, not "", for a
     * missing key.
     */
    fun getValue(context: Context, key: String): String? {
        checkProperties(context)
        return if (props.containsKey(key)) {
            props.getProperty(key)
        } else {
            null
        }
    }

    @JvmStatic fun apiBuild(context: Context): String {
        checkProperties(context)
        return if (props.containsKey("api_build")) {
            props.getProperty("api_build")
        } else {
            ""
        }
    }

    fun trackerId(context: Context): String {
        checkProperties(context)
        return if (props.containsKey("analytics_id")) {
            props.getProperty("analytics_id")
        } else {
            ""
        }
    }

    @JvmStatic fun firebaseAppId(context: Context): String {
        checkProperties(context)
        return if (props.containsKey("firebase_app_id")) {
            props.getProperty("firebase_app_id")
        } else {
            ""
        }
    }

    /**
     * Firebase is on by default when use_firebase is absent. When it is present, Kotlin's
     * toBoolean() gives true only for "true" in any letter case, so a value such as "yes" or "1"
     * turns it off.
     */
    @JvmStatic fun useFirebase(context: Context): Boolean {
        checkProperties(context)
        return if (props.containsKey("use_firebase")) {
            props.getProperty("use_firebase").toBoolean()
        } else {
            true
        }
    }

    fun firebaseApiKey(context: Context): String {
        checkProperties(context)
        // Looks up the key firebas_api_key exactly as spelled here and returns "" when it is
        // absent.
        return if (props.containsKey("firebas_api_key")) {
            props.getProperty("firebas_api_key")
        } else {
            ""
        }
    }

    // provides name of drawable file used for the splash background image
    @JvmStatic fun splashBackground(context: Context): String {
        checkProperties(context)
        return if (props.containsKey("splash_background")) {
            props.getProperty("splash_background")
        } else {
            ""
        }
    }

    // provides name of drawable file used for the logo in the splash
    // screen
    @JvmStatic fun splashLogo(context: Context): String {
        checkProperties(context)
        return if (props.containsKey("splash_logo")) {
            props.getProperty("splash_logo")
        } else {
            ""
        }
    }

    // provides RGB color to apply to the background when the splash logo image
    // does not span the entire horizontal space
    @JvmStatic fun splashColorBackgroundValue(context: Context): String {
        checkProperties(context)

        return if (props.containsKey("color_background_value")) {
            props.getProperty("color_background_value")
        } else {
            ""
        }
    }

    // determines if the color defined in splashColorBackgroundValue should be
    // applied to the background. default value is false
    @JvmStatic fun splashColorBackground(context: Context): Boolean {
        checkProperties(context)
        return if (props.containsKey("color_background")) {
            // Same toBoolean() rule as useFirebase: only "true" (case ignored) enables the colour,
            // and an absent key or any other value gives false.
            props.getProperty("color_background").toBoolean()
        } else {
            false
        }
    }


    /***
     * Use to show/hide the store selector.
     * default value is false
     */
    @JvmStatic fun storeSelectorRequired(context: Context?): Boolean {
         // A null context returns false without loading the properties, so this flag can be asked
         // before a context exists.
         return if (context != null) {
            checkProperties(context)
            if (props.containsKey("store_selector")) {
                props.getProperty("store_selector").toBoolean()
            } else {
                false
            }
        } else {
            false
        }
    }


    /***
     * Use to show/hide the store title.
     * default value is false
     */
    @JvmStatic fun hideStoreTitle(context: Context?): Boolean {
        return if (context != null) {
            checkProperties(context)
            // Reads the camel-case key hideStoreTitle; a null context or a missing key yields
            // false, and only "true" in any case yields true.
            if (props.containsKey("hideStoreTitle")) {
                props.getProperty("hideStoreTitle").toBoolean()
            } else {
                false
            }
        } else {
            false
        }
    }


    /***
     * Use to show/hide the categories count.
     * default value is false
     */
    fun hideCategoriesCount(context: Context?): Boolean {
        return if (context != null) {
            checkProperties(context)
            // Uses the camel-case key hideCategoriesCount with the same toBoolean() rule, so only
            // "true" hides the count.
            if (props.containsKey("hideCategoriesCount")) {
                props.getProperty("hideCategoriesCount").toBoolean()
            } else {
                false
            }
        } else {
            return false
        }
    }


    // the key used with the Asset server.
    @JvmStatic fun assetKey(context: Context): String {
        checkProperties(context)
        val key = if (props.containsKey("asset_key")) {
            props.getProperty("asset_key")
        } else {
            ""
        }
        // Unlike appKey(ASSET), which returns "" here, a missing or empty asset_key gives a fixed
        // placeholder, so this accessor never returns an empty string.
        return if (key.isEmpty()) {
            "YOUR_ASSET_KEY"
        } else {
            key
        }
    }

    @JvmStatic fun onesignalAppId(context: Context): String {
        checkProperties(context)
        return if (props.containsKey("ONESIGNAL_APP_ID")) {
            // Every double-quote character is stripped, so a value written in quotes in the file
            // comes back without them.
            props.getProperty("ONESIGNAL_APP_ID").replace("\"", "")
        } else {
            ""
        }
    }

    /**
     * ASSET and WORDPRESS get their own URL branches in apiUri; the other three share the API
     * branch, where only API_2 changes the version path.
     */
    enum class VelrivelURIType {
        API,
        API_2,
        API_ADHOC,
        ASSET,
        WORDPRESS
    }
}
