package com.velrivel.android.consumer.helper

import android.content.Context
import com.aldabex.mobile.fortersdk.ConfigKey
import com.aldabex.mobile.fortersdk.ErrorReporter
import com.aldabex.mobile.fortersdk.EventGenerator
import com.aldabex.mobile.fortersdk.Logger2
import com.aldabex.mobile.fortersdk.TrackEvent
import com.aldabex.mobile.fortersdk.models.AldabexSDKConfiguration
import com.aldabex.mobile.fortersdk.models.NavigationType
import com.aldabex.mobile.fortersdk.models.TrackType
import com.velrivel.android.consumer.model.departments.Department
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations
import com.velrivel.android.consumer.model.user.me.Me
import com.velrivel.android.consumer.utils.Preferences

/**
 * The app's side of the fraud-prevention SDK: configures it from the store's "fraud_prevention"
 * configuration and hands it the screens the user opens.
 */
class AldabexEventManager {

    companion object {
        @JvmField
        val shared = AldabexEventManager()
    }

    /**
     * Configures the SDK with the site id and the collector's URL of the configuration, when its
     * provider is "aldabex", and sends the app-active events. The provider's identifier is stored and
     * returned ("" without one).
     */
    fun getFraudPrevention(context: Context, spc: ServiceProviderConfigurations?): String {
        // Only the first configuration item is read. With none, "" is returned and the stored
        // identifier is left as it was.
        val item = spc?.items?.firstOrNull()?.json ?: return ""
        val identifier = item.getAsJsonObject("service_provider")?.let { DataHelper.validateObjectString(it, "identifier") } ?: ""
        // Stored whatever the provider is, "" included, so a store without the SDK overwrites the
        // previous store's identifier.
        Preferences.setFraudPreventionIdentifier(context, identifier)
        val config = item.getAsJsonObject("config")
        // The SDK is set up only for this provider and only when a config object is present. It is
        // given the application context, never the caller's activity.
        if (identifier == "aldabex" && config != null) {
            val configuration = AldabexSDKConfiguration()
            configuration.setConfigurationValue(ConfigKey.SITE_ID, DataHelper.validateObjectString(config, "site_id"))
            configuration.setConfigurationValue(ConfigKey.BASE_API_URL, DataHelper.validateObjectString(config, "collector_url"))
            ErrorReporter.getInstance().init(context.applicationContext, configuration)
            EventGenerator.sendAppActiveEvents(context.applicationContext)
        }
        return identifier
    }

    /** The app opened by a user, whose id becomes the SDK's account id. */
    fun ftrSDKNavigationTypeApp(context: Context, me: Me?) {
        // The account id is set only when the SDK already has a configuration, that is, after
        // getFraudPrevention set it up. The navigation event is queued either way.
        me?.id?.let { ErrorReporter.getInstance().configuration?.setConfigurationValue(ConfigKey.CURRENT_ACCOUNT_ID, it) }
        navigation(NavigationType.APP, "App", me?.id, null)
    }

    fun ftrSDKNavigationTypeCart(context: Context, listId: String) {
        // For the cart, the list id is the event's id.
        navigation(NavigationType.CART, "Cart", listId, null)
    }

    fun ftrSDKNavigationTypeSearch(context: Context, department: Department?) {
        // The department's name is the title and its id the event's id; a null department sends
        // both as null.
        navigation(NavigationType.SEARCH, department?.name, department?.id, "department")
    }

    fun ftrSDKNavigationTypeAccountSetting(context: Context) {
        navigation(NavigationType.ACCOUNT, "Account Settings", null, null)
    }

    fun ftrSDKActionTypeSearchQuery(context: Context?) {
        Logger2.getInstance().queueEvent(TrackEvent(TrackType.SEARCH_QUERY))
    }

    /**
     * Every navigation event goes through Logger2's queue, always with null as the last argument.
     */
    private fun navigation(type: NavigationType, title: String?, id: String?, category: String?) {
        Logger2.getInstance().queueEvent(EventGenerator.createNavigationEvent(type, title, id, category, null))
    }
}
