package com.velrivel.android.consumer.helper

import android.app.Activity
import android.content.pm.ApplicationInfo
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Builds Google Pay's request JSON (API version 2) for checkout: the card methods the selected payment type
 * allows, the gateway's tokenization, the price. The gateway's token is read back from the wallet's answer.
 */
object GooglePayUtil {
    /**
     * These defaults hold until allowedAuthMethods or allowedCards replaces them; every later
     * request from this object uses the current lists.
     */
    private var authMethods = JSONArray(listOf("PAN_ONLY", "CRYPTOGRAM_3DS"))
    private var cardNetworks = JSONArray(listOf("AMEX", "DISCOVER", "MASTERCARD", "VISA"))

    /**
     * Debuggable builds use the test wallet, all others production.
     */
    fun createPaymentsClient(activity: Activity): PaymentsClient =
        Wallet.getPaymentsClient(activity, Wallet.WalletOptions.Builder().setEnvironment(
            if ((activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) WalletConstants.ENVIRONMENT_TEST
            else WalletConstants.ENVIRONMENT_PRODUCTION
        ).build())

    fun allowedAuthMethods(methods: JsonArray) {
        // Each element is read with asString, so it should be a JSON string.
        authMethods = JSONArray(methods.map { it.asString })
    }

    fun allowedCards(networks: JsonArray) {
        cardNetworks = JSONArray(networks.map { it.asString })
    }

    private fun baseRequest() = JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0)

    private fun cardMethod(tokenization: JSONObject?): JSONObject {
        val method = JSONObject().put("type", "CARD")
            .put("parameters", JSONObject().put("allowedAuthMethods", authMethods).put("allowedCardNetworks", cardNetworks))
        tokenization?.let { method.put("tokenizationSpecification", it) }
        return method
    }

    /**
     * There is no tokenization, because the readiness check only needs the allowed methods. It
     * returns null if building the JSON fails.
     */
    fun isReadyToPayRequest(): JSONObject? = try {
        baseRequest().put("allowedPaymentMethods", JSONArray().put(cardMethod(null)))
    } catch (e: JSONException) {
        null
    }

    /** The gateway's merchant ids (gateway_obj) become the tokenization parameters, with "gateway" named. */
    fun getPaymentDataRequest(price: String, gateway: String, processorMerchantIds: JsonObject, countryCode: String?, currencyCode: String?): JSONObject? = try {
        val parameters = JSONObject().put("gateway", gateway)
        // Primitive values go in as their plain string, so the string "123" is not quoted twice;
        // arrays and objects go in as JSON text. A key named "gateway" here replaces the gateway
        // argument.
        for ((key, value) in processorMerchantIds.entrySet()) parameters.put(key, if (value.isJsonPrimitive) value.asString else value.toString())
        val tokenization = JSONObject().put("type", "PAYMENT_GATEWAY").put("parameters", parameters)
        // Everything but digits and dots is stripped, so "$1,234.50" becomes "1234.50".
        val transaction = JSONObject().put("totalPrice", price.replace(Regex("[^0-9.]"), ""))
            .put("totalPriceStatus", "FINAL").put("countryCode", countryCode ?: "US").put("currencyCode", currencyCode ?: "USD")
        baseRequest().put("allowedPaymentMethods", JSONArray().put(cardMethod(tokenization))).put("transactionInfo", transaction)
    } catch (e: JSONException) {
        null
    }

    /** The token to send for the gateway: the wallet's signed message when there is one, else the whole token. */
    fun getToken(gateway: String, googleToken: JSONObject?): String {
        if (googleToken == null) return ""
        // For "stripe" the whole token JSON is sent even when signedMessage exists; a missing or
        // empty signedMessage also falls back to it.
        return googleToken.optString("signedMessage").takeIf { it.isNotEmpty() && gateway != "stripe" } ?: googleToken.toString()
    }
}
