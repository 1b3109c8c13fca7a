package com.velrivel.android.consumer.helper

import android.content.Context
import android.net.Uri
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.velrivel.android.consumer.model.tags.Tag
import retrofit2.HttpException

/**
 * State of one Acculynk (PIN debit / EBT) payment at checkout: the payment type, the session, the card number
 * length limits, the server's initiate answer (which carries the PIN pad's URL) and the card balance.
 * The tokenising host is Acculynk's own and is not rebuilt here: it comes from the payment type's config
 * ("tokenize_url"), else Acculynk's fixed host, which does not answer on this machine.
 */
class AcculynkManager(private val context: Context) {
    /**
     * "" until setType is called, and also when the payment type has no identifier.
     */
    var type: String = ""
        private set
    var sessionId: String = ""
    var state: JsonObject? = null
    var balance: JsonObject? = null
    /**
     * 16 to 19 digits until setAcculynkCardNumberLengthLimit gives the server's limits.
     */
    var acculynkCardNumberLengthMin = 16
        private set
    var acculynkCardNumberLengthMax = 19
        private set
    var baseUrl: String = FIXED_HOST
        private set

    fun setType(paymentType: Tag) {
        type = paymentType.identifier ?: ""
        // Only a primitive "tokenize_url" replaces the host. An object, an array or a missing key
        // keeps the value already there.
        paymentType.config?.get("tokenize_url")?.takeIf { it.isJsonPrimitive }?.let { baseUrl = it.asString }
    }

    fun setAcculynkCardNumberLengthLimit(min: Int, max: Int) {
        acculynkCardNumberLengthMin = min
        acculynkCardNumberLengthMax = max
    }

    /** The PIN pad page of the initiate answer, with the session and the app's return URL. */
    fun buildPinUrl(): String {
        val s = state ?: return ""
        // The first key holding a primitive wins, so an answer with both "pin_url" and "url" uses
        // "pin_url". Without a state or any of the keys the result is "".
        val url = listOf("pin_url", "url", "redirect_url").firstNotNullOfOrNull { k -> s.get(k)?.takeIf { it.isJsonPrimitive }?.asString } ?: return ""
        // appendQueryParameter encodes its values, so the return URL goes out as
        // velrivel%3A%2F%2Facculynk.
        return Uri.parse(url).buildUpon()
            .appendQueryParameter("session_id", sessionId)
            .appendQueryParameter("return_url", "velrivel://acculynk").build().toString()
    }

    /** The message of a failed tokenising call: Acculynk's ErrorMessage when its body has one. */
    fun parseError(throwable: Throwable): String {
        if (throwable is HttpException) {
            try {
                val body = throwable.response()?.errorBody()?.string()
                // A missing body or one that is not a JSON object throws here and ends in the
                // catch.
                val json = JsonParser.parseString(body).asJsonObject
                json.get("ErrorMessage")?.let { return it.asString }
            } catch (e: Exception) {
                // not a JSON body: fall through
            }
        }
        // The fixed text is used only when the failure carries no message of its own.
        return throwable.message ?: "Unable to reach the card processor"
    }

    companion object {
        const val FIXED_HOST = "https://tokenize.acculynk.net/"
    }
}
