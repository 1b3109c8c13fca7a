/*
 * Shows a dialog of numeric card fields, validates them when Add is tapped, and on success sends
 * the card data to the configured token service. The request runs off the main thread. The
 * resulting FisCard is posted back to the listener on the main thread. Cancel and back both end in
 * listener.onDismiss. Validation that passes always ends in listener.onAddClicked, whether
 * tokenising worked or not.
 */
package com.alronex.fis.sdk

import android.app.Activity
import android.app.AlertDialog
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import com.alronex.fis.sdk.model.CreditCardErrorConfig
import com.alronex.fis.sdk.model.CvvErrorConfig
import com.alronex.fis.sdk.model.FisCard
import com.alronex.fis.sdk.model.MonthErrorConfig
import com.alronex.fis.sdk.model.PinErrorConfig
import com.alronex.fis.sdk.model.YearErrorConfig
import com.alronex.fis.sdk.util.FisListener
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * The card-entry SDK: a popover asks for card number, expiry, CVV and PIN, checks each with the error configs,
 * then has the merchant's token service (tmsBaseUrl) tokenise card and PIN, and reports a FisCard to the
 * listener. A failure to reach the token service comes back as a FisCard with its error.
 */
class FisSdk private constructor(private val activity: Activity, private val listener: FisListener) {

    /** One popover's settings: the merchant's token-service credentials, and whether a PIN is asked. */
    data class Configuration(
        val merchantIdentifier: String,
        val sharedKey: String,
        val outputTokenProviderProfileId: String,
        val tmsBaseUrl: String,
        val requirePin: Boolean = true,
        val creditCardErrorConfig: CreditCardErrorConfig = CreditCardErrorConfig(),
        val monthErrorConfig: MonthErrorConfig = MonthErrorConfig(),
        val yearErrorConfig: YearErrorConfig = YearErrorConfig(),
        val cvvErrorConfig: CvvErrorConfig = CvvErrorConfig(),
        val pinErrorConfig: PinErrorConfig = PinErrorConfig()
    )

    fun addPaymentPopover(config: Configuration) {
        val fields = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 16, 48, 0) }
        /**
         * Each call builds an EditText and appends it to the layout, so fields appear in creation
         * order. Hidden fields get the numeric password variation, and max caps the typed length.
         */
        fun field(hint: String, max: Int, hidden: Boolean = false) = EditText(activity).apply {
            this.hint = hint
            inputType = InputType.TYPE_CLASS_NUMBER or (if (hidden) InputType.TYPE_NUMBER_VARIATION_PASSWORD else 0)
            filters = arrayOf(android.text.InputFilter.LengthFilter(max))
            fields.addView(this)
        }
        val number = field("Card number", 19)
        val month = field("MM", 2)
        val year = field("YY", 2)
        val cvv = field("CVV", 4, true)
        /**
         * Without requirePin there is no PIN field, so no PIN is checked or sent.
         */
        val pin = if (config.requirePin) field("PIN", 4, true) else null
        val dialog = AlertDialog.Builder(activity).setView(fields)
            .setPositiveButton("Add", null)
            .setNegativeButton(android.R.string.cancel) { _, _ -> listener.onDismiss() }
            .setOnCancelListener { listener.onDismiss() }
            .create()
        dialog.setOnShowListener {
            // Setting the positive button's listener after show replaces AlertDialog's default
            // handler, which would close the dialog on every tap. That lets a failed check keep
            // the dialog open.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val errors = listOf(
                    number to cardError(number.text.toString(), config.creditCardErrorConfig),
                    month to monthError(month.text.toString(), config.monthErrorConfig),
                    year to yearError(year.text.toString(), config.yearErrorConfig),
                    cvv to digitsError(cvv.text.toString(), 3, 4, config.cvvErrorConfig.emptyEntryError, config.cvvErrorConfig.rangeError)
                ) + (pin?.let { listOf(it to digitsError(it.text.toString(), 4, 4, config.pinErrorConfig.emptyEntryError, config.pinErrorConfig.fixDigitError)) } ?: emptyList())
                // Every field's error is set, including null for valid fields, which clears a
                // message left from an earlier tap.
                errors.forEach { (view, error) -> view.error = error }
                if (errors.all { it.second == null }) {
                    dialog.dismiss()
                    tokenise(config, number.text.toString(), month.text.toString(), year.text.toString(), cvv.text.toString(), pin?.text?.toString())
                }
            }
        }
        dialog.show()
    }

    private fun tokenise(config: Configuration, number: String, month: String, year: String, cvv: String, pin: String?) {
        val main = Handler(Looper.getMainLooper())
        // Each call gets a new single-thread executor, so network I/O stays off the main thread.
        // The result returns through the main-looper handler.
        Executors.newSingleThreadExecutor().execute {
            val card = try {
                val body = JSONObject().put("merchantIdentifier", config.merchantIdentifier)
                    .put("outputTokenProviderProfileId", config.outputTokenProviderProfileId)
                    .put("card", JSONObject().put("number", number).put("expMonth", month).put("expYear", year).put("cvv", cvv))
                pin?.let { body.put("pin", it) }
                val connection = URL(config.tmsBaseUrl.trimEnd('/') + "/tokens").openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.connectTimeout = 10000
                connection.setRequestProperty("Content-Type", "application/json")
                connection.setRequestProperty("Authorization", config.sharedKey)
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
                // Any status outside 200 to 299 gives an error card carrying the code, and the
                // body is not read. For example, 401 / 100 = 4 fails the check.
                if (connection.responseCode / 100 != 2) {
                    FisCard(error = "Card tokenisation failed (${connection.responseCode})")
                } else {
                    val answer = JSONObject(connection.inputStream.bufferedReader().readText())
                    // A 2xx body missing lvt or pinLvt yields empty strings from optString, not
                    // null. An empty or absent error field becomes null. lastFour comes from the
                    // entered number, not from the response.
                    FisCard(answer.optString("lvt"), answer.optString("pinLvt"), number.takeLast(4), answer.optString("error").ifEmpty { null })
                }
            } catch (e: Exception) {
                // Malformed URLs, I/O failures and unparsable JSON all land here, so the listener
                // always receives a card.
                FisCard(error = "Unable to reach the card service: ${e.message}")
            }
            main.post { listener.onAddClicked(card) }
        }
    }

    private fun cardError(value: String, c: CreditCardErrorConfig): String? = when {
        value.isEmpty() -> c.emptyEntryError
        // Length is checked before Luhn, so a 15-digit number gets rangeError even if it passes
        // the checksum.
        value.length !in 16..19 -> c.rangeError
        !luhn(value) -> c.invalidError
        else -> null
    }

    private fun monthError(value: String, c: MonthErrorConfig): String? = when {
        value.isEmpty() -> c.emptyEntryError
        value.toIntOrNull() == null -> c.invalidError
        // toInt cannot throw here, because the previous branch already rejected non-numeric input.
        // "00" and "13" get rangeError.
        value.toInt() !in 1..12 -> c.rangeError
        else -> null
    }

    private fun yearError(value: String, c: YearErrorConfig): String? = when {
        value.isEmpty() -> c.emptyEntryError
        value.toIntOrNull() == null -> c.invalidError
        // Only the two-digit form is checked, so any two-digit year passes, past years included.
        value.length != 2 -> c.rangeError
        else -> null
    }

    private fun digitsError(value: String, min: Int, max: Int, empty: String, range: String): String? = when {
        value.isEmpty() -> empty
        value.length !in min..max -> range
        else -> null
    }

    private fun luhn(number: String): Boolean {
        var sum = 0
        number.reversed().forEachIndexed { i, ch ->
            var d = ch - '0'
            // Every second digit from the right is doubled, and 9 is subtracted when the result is
            // over 9. For example, 4111111111111111 sums to 8 + 7×2 + 8×1 = 30, which passes.
            if (i % 2 == 1) { d *= 2; if (d > 9) d -= 9 }
            sum += d
        }
        return sum % 10 == 0
    }

    companion object {
        @JvmStatic
        fun getInstance(activity: Activity, listener: FisListener): FisSdk = FisSdk(activity, listener)
    }
}
