/*
 * Lets the user switch the API or asset environment, or edit the API or asset key, depending on
 * the "environment" intent extra read in onCreate. On each resume, setUpViews shows either a list
 * of environment names or a text field with a save button. API changes are stored in Preferences
 * and then createSession requests a new session token. Asset changes go through
 * handleAssetKeyOrEnvUpdated, which loads the store configuration and merges two service-provider
 * configurations into it. subscriptionCall holds the one running request; it is unsubscribed
 * before each new request and in onDestroy, and every outcome except an API switch from the
 * configuration ends by calling finish.
 */
package com.velrivel.android.consumer

import android.os.Bundle
import android.util.Log
import android.view.View
import com.velrivel.android.consumer.adapter.EnvironmentsAdapter
import com.velrivel.android.consumer.api.NetworkRequest
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceProviderConfigurations
import com.velrivel.android.consumer.api.services.VelrivelServiceSessions
import com.velrivel.android.consumer.api.services.VelrivelServiceStores
import com.velrivel.android.consumer.api.utils.AppProperties
import com.velrivel.android.consumer.databinding.ActivityEnvironmentsBinding
import com.velrivel.android.consumer.helper.AlertDialogs
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations
import com.velrivel.android.consumer.utils.Config
import com.velrivel.android.consumer.utils.Preferences
import java.lang.ref.WeakReference
import java.util.Locale
import rx.Subscription

class EnvironmentsActivity : BaseActivity() {

    companion object {

        /**
         * These lowercase values are matched against the lowercased extra in setUpViews and with
         * ignoreCase in getEnvironmentsArray; any other extra value leaves the screen empty.
         */
        private const val CONST_API_ENVIRONMENT = "api environment"
        private const val CONST_ASSET_ENVIRONMENT = "asset environment"
        private const val CONST_API_KEY = "api key"
        private const val CONST_ASSET_KEY = "asset key"
    }

    private lateinit var binding: ActivityEnvironmentsBinding
    /**
     * The request in flight, whether a session creation or a configuration load; unsubscribing it
     * before replacing it stops callbacks from a superseded request.
     */
    private var subscriptionCall: Subscription? = null
    /**
     * Null when the intent has no "environment" extra, in which case setUpViews does nothing.
     */
    private var environment: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityEnvironmentsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        environment = intent.getStringExtra("environment")
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the adapter and click listeners are rebuilt each time, and in
        // the key modes the text field is reset to the stored key, dropping any unsaved edit.
        setUpViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        subscriptionCall?.unsubscribe()
    }

    private fun setUpViews() {
        environment?.let { env ->
            val environmentsStrings = getEnvironmentsArray()
            when (env.lowercase(Locale.getDefault())) {
                CONST_API_ENVIRONMENT -> {
                    binding.environmentsListView.visibility = View.VISIBLE
                    // The callback receives the tapped environment name and stores it before
                    // picking the matching key.
                    binding.environmentsListView.adapter = EnvironmentsAdapter(WeakReference(this), environmentsStrings) { name ->
                        Preferences.setCurrentApiEnv(this, name)
                        // One specific environment name gets a fixed key; every other name falls
                        // back to the default API key from AppProperties.
                        Preferences.setCurrentApiKey(this, if (name == "Ingles-Test") "ingles_markets_test_android" else AppProperties.appKey(this, AppProperties.VelrivelURIType.API))
                        // Stored user data is cleared before createSession requests a session
                        // against the newly selected environment.
                        DataHelper.clearPreferencesForSignOut(this)
                        AlertDialogs.simpleErrorDialog(this, getString(R.string.new_environment_set)).show()
                        createSession()
                    }
                }
                CONST_ASSET_ENVIRONMENT -> {
                    binding.environmentsListView.visibility = View.VISIBLE
                    binding.environmentsListView.adapter = EnvironmentsAdapter(WeakReference(this), environmentsStrings) { name ->
                        Preferences.setCurrentAssetEnv(this, name)
                        Preferences.setCurrentAssetKey(this, if (name == "Ingles-Test") "ingles_test" else AppProperties.appKey(this, AppProperties.VelrivelURIType.ASSET))
                        AlertDialogs.simpleErrorDialog(this, getString(R.string.new_environment_set)).show()
                        // The configuration load closes the screen once it has finished.
                        handleAssetKeyOrEnvUpdated()
                    }
                }
                CONST_API_KEY -> {
                    binding.environmentTextEdit.visibility = View.VISIBLE
                    // Config.appKey provides the key currently in effect, so the field opens
                    // showing it.
                    binding.environmentTextEdit.setText(Config.appKey(this, AppProperties.VelrivelURIType.API))

                    binding.saveButton.visibility = View.VISIBLE
                    binding.saveButton.setOnClickListener {
                        // The text is stored as typed, without trimming or checks, so an empty
                        // field saves an empty key.
                        val newKey = binding.environmentTextEdit.text.toString()
                        Preferences.setCurrentApiKey(this, newKey)
                        AlertDialogs.simpleErrorDialog(this, getString(R.string.new_api_key_set)).show()
                        createSession()
                    }
                }
                CONST_ASSET_KEY -> {
                    binding.environmentTextEdit.visibility = View.VISIBLE
                    binding.environmentTextEdit.setText(Config.appKey(this, AppProperties.VelrivelURIType.ASSET))

                    binding.saveButton.visibility = View.VISIBLE
                    binding.saveButton.setOnClickListener {
                        val newKey = binding.environmentTextEdit.text.toString()
                        Preferences.setCurrentAssetKey(this, newKey)
                        AlertDialogs.simpleErrorDialog(this, getString(R.string.new_asset_key_set)).show()
                        handleAssetKeyOrEnvUpdated()
                    }
                }
            }
        }
    }

    /**
     * Loads the store configuration for the current asset key, then fetches UI-config and UI-theme
     * provider configurations in parallel and merges each into it. If the merged configuration
     * calls for a different API, that API is applied and the whole load restarts; otherwise the
     * configuration is saved. Any failure logs a warning and finishes without saving.
     */
    private fun handleAssetKeyOrEnvUpdated() {
        subscriptionCall?.unsubscribe()
        subscriptionCall = VelrivelService.service(
            VelrivelServiceStores.getConfiguration(this, Preferences.getCurrentAssetKey(this)),
            { config ->
                val uiConfigParams = config.prepareUiConfigParams(Config.appKey(this, AppProperties.VelrivelURIType.API))
                // Both parameter sets are built from the current API key, so they reflect the API
                // in effect when this load started.
                val uiThemeParams = config.prepareUiThemeParams(Config.appKey(this, AppProperties.VelrivelURIType.API))
                // Waits for both requests; if either fails, the error callback runs and neither
                // result is merged.
                NetworkRequest.asyncZipTaskForTwo(
                    VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(this,
                        uiConfigParams
                    ),
                    VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(this,
                        uiThemeParams
                    ),
                    { uiConfigAndUiTheme ->
                        (uiConfigAndUiTheme.`object1` as ServiceProviderConfigurations)
                            .items
                            .firstOrNull()
                            ?.json
                            ?.getAsJsonObject("config")
                            ?.let { jsonObject ->
                                config.mergeUiConfiguration(jsonObject)
                            }
                        (uiConfigAndUiTheme.`object2` as ServiceProviderConfigurations)
                            .items
                            .firstOrNull()
                            ?.json
                            ?.getAsJsonObject("config")
                            ?.let { jsonObject ->
                                config.mergeThemeConfiguration(jsonObject)
                            }
                        // The configuration points to another API: apply it and load the configuration again
                        if (DataHelper.shouldUpdateApiFromConfig(this, config)) {
                            // The new API is stored before recursing, so the restarted load builds
                            // its parameters from that API's key.
                            DataHelper.setApiFromConfig(this, config)
                            // Nothing is saved and the screen stays open here; the recursive call
                            // unsubscribes this subscription and starts a new one.
                            handleAssetKeyOrEnvUpdated()
                            return@asyncZipTaskForTwo
                        }

                        // Saved only when no API switch was needed, so the stored configuration
                        // matches the active API.
                        Preferences.setStoreConfiguration(this, config)
                        finish()
                    },
                    { t ->
                        Log.w("com.velrivel.android", "MainActivity: error getting store UIConfiguration", t)
                        finish()
                    },
                )
            },
            { t ->
                Log.w("com.velrivel.android", "MainActivity: error getting store configuration", t)
                finish()
            }
        )

    }

    /**
     * Returns null in the two key modes, where the list is never shown.
     */
    private fun getEnvironmentsArray() = when {
        environment.equals(CONST_API_ENVIRONMENT, ignoreCase = true) -> resources.getStringArray(R.array.api_environments)
        environment.equals(CONST_ASSET_ENVIRONMENT, ignoreCase = true) -> resources.getStringArray(R.array.asset_environments)
        else -> null
    }

    private fun createSession() {
        // Controls are disabled so the user cannot start another change while the session request
        // runs; the screen then finishes on either outcome.
        binding.saveButton.isEnabled = false
        binding.environmentTextEdit.isEnabled = false
        binding.environmentsListView.isEnabled = false

        AlertDialogs.simpleErrorDialog(this, getString(R.string.creating_new_session)).show()

        subscriptionCall?.unsubscribe()
        subscriptionCall = VelrivelService.service(
            VelrivelServiceSessions.apiCreateSession(this),
            { session ->
                session?.token?.let { Preferences.setToken(this, it) }
                finish()
            },
            {
                // The error is passed to the base activity's handler before the screen closes.
                handleAlertDialog(it)
                finish()
            }
        )
    }
}
