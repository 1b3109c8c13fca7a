/*
 * Shows a form where the user adds, edits or deletes a store card number and an optional pin.
 * onCreateView loads the session user and store configuration from Preferences. storeCardField
 * then reads the number rules and attaches a live validator, and prepareViewTheme fills the views
 * and wires the buttons. Saving goes through isValidStoreCard and builds a create or update
 * observable. When verifyStoreCard is set, a validation request runs first; otherwise
 * updateAddCardCall sends the request. Every request is stored in the single subscription field,
 * and each new request unsubscribes the previous one.
 */
package com.velrivel.android.consumer.fragments.mycard

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.velrivel.android.consumer.R
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers
import com.velrivel.android.consumer.api.utils.AppProperties
import com.velrivel.android.consumer.databinding.FragmentMyCardEditBinding
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.model.error.ResponseError
import com.velrivel.android.consumer.model.store.configuration.Configuration
import com.velrivel.android.consumer.model.user.me.Me
import com.velrivel.android.consumer.model.userstorecards.UserStoreCards
import com.velrivel.android.consumer.utils.AppConstants
import com.velrivel.android.consumer.utils.ParamsKt
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.Validation
import com.velrivel.android.consumer.utils.color.AssetColorDrawable
import com.velrivel.android.consumer.utils.kprogresshud.KProgressHUD
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import rx.Observable
import rx.Subscription
import java.lang.ref.WeakReference
import java.util.Locale
import androidx.fragment.app.Fragment

/**
 * newInstance sets the screen's inputs as plain fields on the instance, and onCreateView reads
 * them when it builds the view.
 */
class MyCardEditFragment : Fragment() {
    private lateinit var binding: FragmentMyCardEditBinding

    /**
     * Every service call and dialog gets its context through mContext?.get(), so they receive null
     * once the activity has been collected.
     */
    private var mContext: WeakReference<Context>? = null
    private var me: Me? = null
    /**
     * A non-empty id marks an existing card: it shows Delete, selects update instead of create,
     * and picks the "updating" progress label.
     */
    private var id: String? = null
    /**
     * Keeps its earlier value when the pin field is left empty at save time.
     */
    private var pin: String? = null
    private var codetxt: String? = null
    /**
     * When true, the pin input is shown and onSave requires the pin field to be filled.
     */
    private var hasPin: Boolean = false
    private var hud: KProgressHUD? = null
    /**
     * Holds the single request in flight, whether delete, verify or add/update, so a new request
     * or the end of the view can cancel it.
     */
    private var subscription: Subscription? = null
    private var storeConfiguration: Configuration? = null
    /**
     * A raw JSON string; it is parsed in prepareViewTheme for the hint and in
     * setStoreCardImageAndDesc for the message text.
     */
    private var storeCardSettings: String? = null
    private var verifyStoreCard = false
    /**
     * When non-empty, this replaces every built-in length message. The empty default makes
     * isValidStoreCard fall back to the formatted resource strings.
     */
    private var storeCardNumberLengthError = ""
    /**
     * When present, the card number must match one of these exact lengths, and all other checks
     * are skipped.
     */
    private var storeCardNumberLengthArray: JsonArray? = null
    private var blockedCharactersForStoreCardNumber: JsonArray? = null
    private var storeCardNumberMinLength: Int? = null
    private var storeCardNumberMaxLength: Int? = null
    /**
     * Stays true only when no store_card config is found. Once that object exists, a missing
     * allow_special_characters flag turns this false.
     */
    private var isAllowSpecialCharactersForStoreCardNumber = true
    /**
     * Assigned in onSave before any network call, because the verify success callback reads this
     * field rather than a parameter.
     */
    private var storeCardObservable : Observable<UserStoreCards?> = Observable.just(null)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mContext = WeakReference(activity)
        binding = FragmentMyCardEditBinding.inflate(inflater, container, false)
        me = Preferences.getUserMeSessions(context)
        hud = KProgressHUD.create(mContext?.get())
        hud?.setCancellable(false)
        storeConfiguration = Preferences.getStoreConfiguration(activity)
        // storeCardField must run before prepareViewTheme. The watcher it adds fires when
        // setText(codetxt) runs, so a prefilled number is validated and any error is shown at
        // once.
        storeCardField()
        prepareViewTheme()
        return binding.root
    }

    /**
     * Reads the rules from the first store card item only, following config and then store_card.
     * Any missing level skips everything below it. In that case no watcher is attached and the
     * input type is not changed.
     */
    private fun storeCardField() {
        val storeCardSpc = Preferences.getStoreCardSpc(mContext?.get())
        val firstItem = storeCardSpc?.items?.firstOrNull()
        firstItem?.let {
            val config = firstItem.json?.getAsJsonObject("config")
            config?.let {
                storeCardNumberLengthError = config.get("card_number_length_error")?.asString.orEmpty()
                val storeCardObj = config.getAsJsonObject("store_card")
                storeCardObj?.let {
                    storeCardNumberLengthArray = storeCardObj.getAsJsonArray("card_number_length")
                    storeCardNumberMaxLength = storeCardObj.get("card_number_max_length")?.asInt
                    storeCardNumberMinLength = storeCardObj.get("card_number_min_length")?.asInt
                    // allow_letters set to true allows text entry; absent or false limits the
                    // keyboard to numbers.
                    binding.storeCard.inputType = if (storeCardObj.get("allow_letters")?.asBoolean == true) InputType.TYPE_CLASS_TEXT else InputType.TYPE_CLASS_NUMBER
                    isAllowSpecialCharactersForStoreCardNumber = storeCardObj.get("allow_special_characters")?.asBoolean ?: false
                    blockedCharactersForStoreCardNumber = storeCardObj.getAsJsonArray("blocked_characters")
                    // Revalidates after every edit so the error appears or clears as the user
                    // types; the Boolean result is discarded here.
                    binding.storeCard.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                        }

                        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        }

                        override fun afterTextChanged(s: Editable) {
                            isValidStoreCard(s.toString())
                        }
                    })
                }
            }
        }
    }

    fun prepareViewTheme() {
        binding.inputLayoutStoreCard.visibility = View.VISIBLE
        binding.storeCard.visibility = View.VISIBLE
        // A null codetxt leaves the field empty.
        binding.storeCard.setText(codetxt)
        if (storeCardSettings != null) {
            val storeCardSetting = JsonParser.parseString(storeCardSettings).asJsonObject
            if (storeCardSetting != null) {
                // The hint changes only when the settings JSON has store_card_number_hint.
                val store_card_number_hint = storeCardSetting.get("store_card_number_hint")
                if (store_card_number_hint != null) {
                    val store_card_hint_txt: String? = storeCardSetting.get("store_card_number_hint").asString
                    if (store_card_hint_txt != null) {
                        binding.inputLayoutStoreCard.hint = store_card_hint_txt
                    }
                }
            }
        }
        if (hasPin) {
            binding.inputLayoutStoreCardPin.visibility = View.VISIBLE
        }
        AssetColorDrawable.setButtonBackgroundDrawable(binding.save, Theme.primaryColor, Theme.primaryDarkColor)
        // Delete is offered only for an existing card, matching the guard inside onDelete.
        if (!DataHelper.isNullOrEmpty(id)) {
            binding.delete.visibility = View.VISIBLE
        }
        setStoreCardImageAndDesc()
        binding.save.setOnClickListener { onSave() }
        binding.delete.setOnClickListener { onDelete() }
    }

    private fun setStoreCardImageAndDesc() {
        val storeConfigurationJson = storeConfiguration?.json
        // Strips the API path suffix to get the site base. A base of X plus
        // "/wp-json/velrivel/v1/" becomes X, and the relative image paths are then appended to it.
        val wordpressEndpoint = AppProperties.apiUri(requireContext(), AppProperties.VelrivelURIType.WORDPRESS).replace("/wp-json/velrivel/v1/", "")

        if (null != storeConfigurationJson) {
            // The front image, back image and link text are each shown only when their key exists
            // in the storeCard object.
            val storeCard = storeConfigurationJson.getAsJsonObject("storeCard")
            if (null != storeCard) {
                val storeCardImageUrl = storeCard.get("imageUrl")
                if (null != storeCardImageUrl) {
                    val storeCardImage = wordpressEndpoint + storeCardImageUrl.asString
                    binding.storeCardFront.visibility = View.VISIBLE
                    Glide.with(this).load(storeCardImage).into(binding.storeCardFront)
                }
                val storeCardImageBackUrl = storeCard.get("imageBackUrl")
                if (null != storeCardImageBackUrl) {
                    val storeCardImageBack = wordpressEndpoint + storeCardImageBackUrl.asString
                    binding.storeCardBack.visibility = View.VISIBLE
                    Glide.with(this).load(storeCardImageBack).into(binding.storeCardBack)
                }
                val linkCopy = storeCard.get("linkCopy")
                if (null != linkCopy) {
                    val linkCopyStr = linkCopy.asString
                    if (null != linkCopyStr) {
                        binding.txtStorecardMessage2.visibility = View.VISIBLE
                        binding.txtStorecardMessage2.text = DataHelper.markdownToHtml(linkCopyStr)
                    }
                }
            }
        }
        // The upper message comes from the per-card settings string, not from the store
        // configuration.
        if (storeCardSettings != null) {
            val storeCardSetting = JsonParser.parseString(storeCardSettings).asJsonObject
            if (storeCardSetting != null) {
                val storeCardNumberText = storeCardSetting.get("store_card_number_text")
                if (storeCardNumberText != null) {
                    val text = storeCardSetting.get("store_card_number_text").asString
                    if (null != text) {
                        binding.txtStorecardMessage1.visibility = View.VISIBLE
                        binding.txtStorecardMessage1.text = DataHelper.markdownToHtml(text)
                    }
                }
            }
        }
    }

    fun onDelete() {
        // Does nothing for a card without an id.
        if (!DataHelper.isNullOrEmpty(id)) {

            // Cancels any pending request first, so only the delete callbacks can run.
            subscription?.unsubscribe()
            hud?.setLabel(resources.getString(R.string.hud_deleting_card))
            hud?.show()

            subscription = VelrivelService.service(VelrivelServiceUsers.deleteUserStoreCard(mContext?.get(), id),
                    {
                        Theme.hudDismiss(hud)
                        // As on the save path, the cleared card number is written back to the
                        // stored session.
                        me?.setStoreCardNumber(null)
                        Preferences.setUserMeSessions(mContext?.get(), me)
                        activity?.finish()
                    },
                    { error: ResponseError?->
                        Theme.hudDismiss(hud)
                        // A null error dismisses the progress display and shows nothing else.
                        if (error != null) {
                            val builder = AlertDialog.Builder(mContext?.get())
                            builder.setMessage(error.errorMessage)
                            builder.setPositiveButton(resources.getString(R.string.ok), null)
                            builder.create()
                            builder.show()
                        }
                    })
        }
    }

    fun onSave() {
        // Clears the previous error so that a successful run through the checks leaves no stale
        // message.
        binding.inputLayoutStoreCard.error = null
        // Unsubscribes only a request that is still active.
        subscription?.takeIf { !it.isUnsubscribed }?.unsubscribe()

        val storeCard = binding.storeCard.text.toString()

        // Example: if the field is empty and pin was "1234", pin stays "1234". If the field holds
        // "99", pin becomes "99".
        pin = binding.storeCardPin.text.toString().takeUnless { DataHelper.isNullOrEmpty(it) } ?: pin

        // The empty check runs before isValidStoreCard so that an empty field gets the "required"
        // message instead of a silent false.
        if (Validation.isEmpty(mContext?.get(), binding.storeCard)) {
            binding.inputLayoutStoreCard.error = resources.getString(R.string.store_card) + " " + resources.getString(R.string.cap_required)
            return
        }

        // isValidStoreCard has already set the field error and focus when it returns false.
        if(!isValidStoreCard(storeCard)) return

        if (hasPin) {
            // Only the visible field is checked, so a pin kept in the pin field from before does
            // not satisfy this check.
            if (Validation.isEmpty(mContext?.get(), binding.storeCardPin)) {
                binding.inputLayoutStoreCardPin.error = resources.getString(R.string.store_card_pin_required)
                return
            }
        }

        // The label is set here, but the progress display is only shown later in
        // updateAddCardCall, so it stays hidden while verification runs.
        hud?.setLabel(if (!DataHelper.isNullOrEmpty(id)) resources.getString(R.string.hud_updating_card) else resources.getString(R.string.hud_adding_card))

        // The update call receives pin even when it is null. The create body adds pin only when it
        // is non-empty.
        storeCardObservable = if (!DataHelper.isNullOrEmpty(id)) {
            VelrivelServiceUsers.updateUserStoreCards(mContext?.get(), id, storeCard, pin)
        } else {

            // Create sends card_number, plus pin only when one is present.
            val body = ParamsKt().params

            body["card_number"] = storeCard

            if (!DataHelper.isNullOrEmpty(pin)) {
                pin?.let { body["pin"] = it }
            }
            VelrivelServiceUsers.createUserStoreCards(mContext?.get(), body)
        }

        // With verification on, the number must pass the server validation before the same
        // add/update observable is sent.
        if (verifyStoreCard) {
            verifyStoreCardCall(storeCard)
        } else {
            updateAddCardCall(storeCardObservable)
        }
    }

    /**
     * Sends card_number plus store_id when the saved user store has an id. Success continues with
     * storeCardObservable, and any error ends the save with a dialog.
     */
    private fun verifyStoreCardCall(storeCard: String) {
        subscription?.unsubscribe()
        val body = ParamsKt().params
        val store = Preferences.getUserStore(mContext?.get())
        store?.id?.let { body["store_id"] = it }
        body["card_number"] = storeCard
        subscription?.unsubscribe()
        subscription = VelrivelService.service(VelrivelServiceUsers.validateUserStoreCardNumber(mContext?.get(), body),
            {
                updateAddCardCall(storeCardObservable)
            },
            { error ->
                showErrorDialog(error)
            })
    }

    /**
     * The parameter shadows the field of the same name; both callers pass that field.
     */
    private fun updateAddCardCall(storeCardObservable: Observable<UserStoreCards?>) {
        hud?.show()
        subscription?.unsubscribe()
        subscription = VelrivelService.service(storeCardObservable,
            {
                Theme.hudDismiss(hud)
                // After a successful add or update, the stored card number in the session is
                // cleared and saved before the screen closes.
                me?.setStoreCardNumber(null)
                Preferences.setUserMeSessions(mContext?.get(), me)
                requireActivity().finish()
            },
            { error ->
                showErrorDialog(error)
            })
    }

    /**
     * Always dismisses the progress display, but shows a dialog only when there is an error to
     * report.
     */
    private fun showErrorDialog(error: ResponseError?) {
        Theme.hudDismiss(hud)
        if (error != null) {
            val builder = AlertDialog.Builder(mContext?.get())
            builder.setMessage(error.errorMessage)
            builder.setPositiveButton(resources.getString(R.string.ok), null)
            builder.create()
            builder.show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any request left running if the fragment is destroyed without its view being
        // torn down first.
        subscription?.unsubscribe()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        subscription?.unsubscribe()
        // Also dismisses the progress display so it does not outlive the view.
        Theme.hudDismiss(hud)
    }

    /**
     * The checks run in order: allowed exact lengths, minimum, maximum, special characters, then
     * blocked characters. The first failure sets the field error, takes focus and returns false.
     * Passing every check clears the error.
     */
    private fun isValidStoreCard(input: String): Boolean {
        if(input.isEmpty()) {
            return false
        }

        // When a length list exists, its result is final. A matching length returns true at once,
        // and a mismatch returns false, without the min, max, special or blocked checks.
        if (storeCardNumberLengthArray != null) {
            val storeCardNumberLengthArrayIterator = storeCardNumberLengthArray?.iterator()
            while (storeCardNumberLengthArrayIterator?.hasNext() == true) {
                val allowedLength = storeCardNumberLengthArrayIterator.next()
                if (input.length == allowedLength.asInt) {
                    // An exact allowed length accepts the number without further checks
                    binding.inputLayoutStoreCard.error = null
                    return true
                }
            }

            binding.inputLayoutStoreCard.error = storeCardNumberLengthError.ifEmpty {
                // A list of exactly two lengths, such as [8, 16], gives a message naming both. Any
                // other size names only the first, so [8, 12, 16] reports just 8.
                if ((storeCardNumberLengthArray?.size() == 2)) {
                    String.format(
                        Locale.getDefault(),
                        getString(R.string.lbl_length_with_2Digit_warning),
                        storeCardNumberLengthArray?.get(0)?.asInt,
                        storeCardNumberLengthArray?.get(1)?.asInt
                    )
                } else {
                    String.format(
                        Locale.getDefault(),
                        getString(R.string.lbl_length_with_1Digit_warning),
                        storeCardNumberLengthArray?.get(0)?.asInt
                    )
                }
            }
            binding.inputLayoutStoreCard.requestFocus()
            return false
        }
        storeCardNumberMinLength?.let {
            // Example: with a minimum of 6, the five-character input "12345" fails and the message
            // is formatted with the field hint and 6.
            if (input.length < it) {
                binding.inputLayoutStoreCard.error = storeCardNumberLengthError.ifEmpty {
                    String.format(
                        Locale.getDefault(),
                        getString(R.string.lbl_minimum_characters_warning),
                        binding.storeCard.hint, it
                    )
                }
                binding.inputLayoutStoreCard.requestFocus()
                return false
            }
        }
        storeCardNumberMaxLength?.let {
            // Example: with a maximum of 10, an 11-character input fails; the message carries the
            // hint and 10.
            if (input.length > it) {
                binding.inputLayoutStoreCard.error = storeCardNumberLengthError.ifEmpty {
                    String.format(
                        Locale.getDefault(),
                        getString(R.string.lbl_maximum_characters_warning),
                        binding.storeCard.hint, it
                    )
                }
                binding.inputLayoutStoreCard.requestFocus()
                return false
            }
        }

        // Runs only when special characters are disallowed; the input fails if regexSpecialChar
        // matches anywhere in it.
        if (!isAllowSpecialCharactersForStoreCardNumber && AppConstants.regexSpecialChar.matcher(input).find()) {
            binding.inputLayoutStoreCard.error = String.format(Locale.getDefault(), getString(R.string.lbl_special_characters_warning), binding.storeCard.hint)
            binding.inputLayoutStoreCard.requestFocus()
            return false
        }

        blockedCharactersForStoreCardNumber?.let {
            val blockedCharactersList = mutableListOf<String>()
            // Each entry is compared as a whole string against one character at a time, so only
            // single-character entries can ever match.
            for (i in 0 until it.size()) {
                blockedCharactersList.add(it[i].asString)
            }

            for (char in input.toCharArray()) {
                if (blockedCharactersList.contains(char.toString())) {
                    // Example: with blocked list ["-", " "], the input "12-34" fails on "-". The
                    // message lists the whole blocked list, not only the character that was found.
                    binding.inputLayoutStoreCard.error = String.format(Locale.getDefault(), getString(R.string.lbl_blocked_characters_warning), binding.storeCard.hint,blockedCharactersList)
                    binding.inputLayoutStoreCard.requestFocus()
                    return false
                }
            }
        }
        binding.inputLayoutStoreCard.error = null
        return true
    }

    companion object {
        /**
         * haspin sets hasPin, and verifyStoreCard decides whether onSave calls the server
         * validation first.
         */
        fun newInstance(code: String?, id: String?, haspin: Boolean, storeCardSettings: String?, verifyStoreCard: Boolean): MyCardEditFragment {
            val fragment = MyCardEditFragment()
            fragment.codetxt = code
            fragment.id = id
            fragment.hasPin = haspin
            fragment.storeCardSettings = storeCardSettings
            fragment.verifyStoreCard = verifyStoreCard
            return fragment
        }
    }
}
