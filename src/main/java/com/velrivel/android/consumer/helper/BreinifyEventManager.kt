package com.velrivel.android.consumer.helper

import android.content.Context
import android.util.Log
import com.velrivel.android.consumer.model.products.Product
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations
import com.velrivel.android.consumer.model.store.Store

/**
 * Breinify (product-recommendation) events. The store turns it on with a product_recommendation configuration
 * whose provider is "breinify"; Breinify's own service is not reached from here, so events are only logged.
 */
object BreinifyEventManager {
    private const val TAG = "Breinify"

    /** "breinify" when the product-recommendation configuration names Breinify, else "". */
    @JvmStatic
    fun getServiceProviderBreinify(spc: ServiceProviderConfigurations?): String {
        // Only the first configuration item's provider is checked. A missing or non-primitive
        // identifier gives "".
        val provider = spc?.items?.firstOrNull()?.json?.getAsJsonObject("service_provider")?.get("identifier")
        return if (provider != null && provider.isJsonPrimitive && provider.asString == "breinify") "breinify" else ""
    }

    @JvmStatic
    fun userEventTrackingModifiedCart(
        context: Context?, store: Store?, product: Product?, cartTotal: String?, fulfillmentType: String?,
        productIds: String?, productQuantities: String?
    ) {
        // Values are written as they come; a null shows as "null" in the message.
        Log.d(TAG, "modified cart: store ${store?.id}, product ${product?.id}, total $cartTotal, $fulfillmentType, [$productIds] x [$productQuantities]")
    }
}
