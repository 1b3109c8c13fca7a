/*
 * Shows the signed-in user's store card as a scannable barcode or QR image, and offers ways to
 * add, edit or request a card. onCreateView resolves a store id, shows a progress HUD and calls
 * loadData. loadData fetches the user's addresses and the store's "store_card" provider
 * configuration together, derives the permission flags from that configuration, and then calls
 * init. init fetches the user's store cards and either shows the no-card panel or calls
 * prepareViewTheme, which draws the code image and then the balance rows. The single subscription
 * field holds the latest request and is unsubscribed on view and fragment destruction. The edit,
 * add and address screens are all started with REQUEST_CODE, and an OK result from any of them
 * reloads everything through loadData.
 */
package com.velrivel.android.consumer.fragments.rewards

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivel.android.consumer.AddAddressActivity
import com.velrivel.android.consumer.BarcodeActivity
import com.velrivel.android.consumer.MyCardEditActivity
import com.velrivel.android.consumer.R
import com.velrivel.android.consumer.api.NetworkRequest
import com.velrivel.android.consumer.api.response.TwoResponse
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceAddress
import com.velrivel.android.consumer.api.services.VelrivelServiceProviderConfigurations
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers
import com.velrivel.android.consumer.api.utils.AppProperties
import com.velrivel.android.consumer.databinding.FragmentBarcodeBinding
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.model.error.ResponseError
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations
import com.velrivel.android.consumer.model.store.configuration.Configuration
import com.velrivel.android.consumer.model.user.me.Me
import com.velrivel.android.consumer.model.useraddress.UserAddresses
import com.velrivel.android.consumer.model.userstorecards.UserStoreCard
import com.velrivel.android.consumer.model.userstorecards.UserStoreCards
import com.velrivel.android.consumer.utils.ParamsKt
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.color.AssetColorDrawable
import com.velrivel.android.consumer.utils.kprogresshud.KProgressHUD
import com.google.gson.JsonObject
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.journeyapps.barcodescanner.BarcodeEncoder
import java.io.ByteArrayOutputStream
import java.lang.ref.WeakReference
import java.util.Locale
import rx.Subscription
import rx.functions.Action1

class BarcodeFragment : Fragment() {

    /**
     * Set to the host activity in onCreateView. Every use goes through get(), so callers receive
     * null once the activity is collected.
     */
    private var mContext: WeakReference<Context>? = null
    /**
     * True when store_card_number_pin is "required" or "optional". It is forwarded as the "pin"
     * extra to the edit screen.
     */
    private var isPin = false
    /**
     * True when store_request_new_card is present and not "hide". When set, the request button is
     * shown in the no-card panel.
     */
    private var isRequest = false
    /**
     * Requires both an editable store_card_number mode and allow_store_card_update. It enables the
     * edit button and the add button.
     */
    private var canEdit = false
    /**
     * Taken from config.pre_validate_card_number and forwarded to the edit screen.
     */
    private var verifyStoreCard = false
    /**
     * Also true in "display_only" mode, so it is true whenever the number mode alone would allow
     * editing.
     */
    private var canDisplayOnly = false
    /**
     * The first card returned by init, or null when the user has none.
     */
    private var userStoreCard: UserStoreCard? = null
    /**
     * Set when the address list reports a total above zero. onRequest uses it to choose between
     * requesting a card directly and sending the user to add an address first.
     */
    private var hasAddress = false
    private var addresses: UserAddresses? = null
    /**
     * The "store_card" object nested inside the provider configuration's "config" object. Most
     * display switches in this class read their keys from it.
     */
    private var storeCardSettings: JsonObject? = null
    private var storeConfiguration: Configuration? = null
    /**
     * The enclosing "config" object. Only the request-button label is read directly from it.
     */
    private var storeCardConfig: JsonObject? = null
    private var serviceProviderConfigurations: ServiceProviderConfigurations? = null
    private var hud: KProgressHUD? = null
    /**
     * Holds only the most recent request. loadData, init and requestCard each overwrite it, and
     * only requestCard unsubscribes the previous request first.
     */
    private var subscription: Subscription? = null
    private var me: Me? = null
    private var binding: FragmentBarcodeBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentBarcodeBinding.inflate(layoutInflater)
        mContext = WeakReference(activity)

        me = Preferences.getUserMeSessions(context)

        val userStore = Preferences.getUserStore(mContext?.get())
        // The saved user store takes precedence over the session's storeId. When neither exists
        // the id is "", which makes loadData skip both requests.
        val id = when {
            userStore != null -> userStore.id
            Preferences.getSession(mContext?.get()) != null -> Preferences.getSession(mContext?.get()).storeId
            else -> ""
        }

        hud = KProgressHUD.create(mContext?.get())
                .setLabel(mContext?.get()?.resources?.getString(R.string.hud_loading_code))
        hud?.show()

        // loadData only starts asynchronous work, so setupView runs at once and styles the view
        // and wires its buttons before any data arrives.
        loadData(id)
        setupView()
        return binding?.root
    }

    /**
     * Does nothing for a null or empty store id. Otherwise it zips the address request with the
     * provider-configuration request, and both success results reach the first callback together.
     */
    private fun loadData(storeId: String) {
        if (!DataHelper.isNullOrEmpty(storeId)) {

            val params = ParamsKt().params
            val address = VelrivelServiceAddress.getAddress(mContext?.get(), params)
            val configurationsRequest = VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(mContext?.get(), "store_card", null,
                    storeId)

            subscription = NetworkRequest.asyncZipTaskForTwo(address, configurationsRequest,
                    Action1 { responses: TwoResponse<*, *> ->
                        addresses = responses.object1 as UserAddresses
                        serviceProviderConfigurations = responses.object2 as ServiceProviderConfigurations
                        // Records whether init took over the job of dismissing the HUD. When it
                        // has not, this callback dismisses the HUD itself.
                        var initStarted = false

                        if (addresses != null) {
                            if (addresses?.total?.toInt() ?: 0 > 0) {
                                hasAddress = true
                            }
                        }

                        // Only the first configuration item is read, and any further items are
                        // ignored.
                        if (serviceProviderConfigurations != null && serviceProviderConfigurations?.items?.size ?: 0 > 0
                                && serviceProviderConfigurations?.items?.get(0) != null) {
                            val spcConfig = serviceProviderConfigurations?.items?.get(0)?.json

                            if (spcConfig?.has("config") == true && spcConfig.get("config") != null && spcConfig.getAsJsonObject("config").has("pre_validate_card_number")) {
                                verifyStoreCard = spcConfig.getAsJsonObject("config").get("pre_validate_card_number").asBoolean
                            }

                            if (spcConfig?.has("config") == true && spcConfig.get("config") != null) {
                                // storeCardConfig is assigned even when it has no "store_card"
                                // key. In that case the flags keep their previous values and init
                                // is not called.
                                storeCardConfig = spcConfig.getAsJsonObject("config")
                                if (storeCardConfig?.has("store_card") == true && storeCardConfig?.get("store_card") != null) {
                                    storeCardSettings = storeCardConfig?.getAsJsonObject("store_card")

                                    // The flags are computed before init so that
                                    // noResultFoundStoreCard and prepareViewTheme read values from
                                    // this response.
                                    canEdit = canEditCard()
                                    canDisplayOnly = isDisplayOnly()
                                    isPin = doesRequireStoreCardPin()
                                    isRequest = doesRequireStore()
                                    initStarted = true
                                    init()
                                }
                            }
                        }

                        // With no store_card settings the card is never fetched, so the HUD is
                        // dismissed here and the view keeps only the styling from setupView.
                        if (!initStarted) {
                            Theme.hudDismiss(hud)
                        }
                    },
                    Action1 { throwable: Throwable? ->
                        Theme.hudDismiss(hud)

                        if (throwable != null) {
                            val builder = AlertDialog.Builder(mContext?.get())
                            builder.setMessage(throwable.message)
                                    .setPositiveButton(resources.getString(R.string.ok), null)
                            builder.create()
                            builder.show()
                        }
                    })
        }
    }

    /**
     * Applies theme colours and click handlers only. Visibility of the panels is decided later by
     * init.
     */
    private fun setupView() {
        binding?.let { b ->
            b.edit?.setTextColor(Theme.primaryColor)
            b.refresh?.setTextColor(Theme.primaryColor)
            AssetColorDrawable.setButtonBackgroundDrawable(b.addNewCard, Theme.primaryColor, Theme.primaryDarkColor)
            AssetColorDrawable.setButtonBackgroundDrawable(b.requestNewCard, Theme.secondaryColor, Theme.secondaryDarkColor)

            b.barcode?.contentDescription = mContext?.get()?.resources?.getString(R.string.img_desc_barcode_image)
        }

        brightenScreen()

        binding?.let { b ->
            b.refresh?.setOnClickListener { onRefreshClick() }
            b.addNewCard?.setOnClickListener { onAdd() }
            b.requestNewCard?.setOnClickListener { onRequest() }
            b.edit?.setOnClickListener { onEdit(false) }
        }
    }

    /**
     * A screenBrightness of 1.0f asks for full brightness on this window, which helps scanners
     * read the code. The modified attributes must be assigned back to the window for the change to
     * apply.
     */
    private fun brightenScreen() {
        val lp: WindowManager.LayoutParams = requireActivity().window.attributes
        lp.screenBrightness = 1.0f
        requireActivity().window.attributes = lp
    }

    /**
     * Re-reads the store configuration on each call, so a refresh picks up stored changes. It then
     * requests the user's store cards, filtered by the card number saved in me, which may be null.
     */
    private fun init() {
        storeConfiguration = Preferences.getStoreConfiguration(activity)

        subscription = VelrivelService.service(VelrivelServiceUsers.getUserStoreCards(mContext?.get(),
                me?.storeCardNumber),
                Action1 { userStoreCards: UserStoreCards ->
                    if (userStoreCards.items != null
                            && userStoreCards.items.size > 0) {

                        // Only the first card is used.
                        userStoreCard = userStoreCards.items[0]

                        userStoreCard?.let { c ->
                            me?.storeCardNumber = c.cardNumber
                            Preferences.setUserMeSessions(mContext?.get(), me)

                            // Because me.storeCardNumber was just set to c.cardNumber, this
                            // effectively tests whether the card has neither a barcode value nor a
                            // number.
                            if (DataHelper.isNullOrEmpty(c.cardNumberBarcode)
                                    && DataHelper.isNullOrEmpty(me?.storeCardNumber)) {
                                noResultFoundStoreCard()
                            } else {
                                binding?.let { b ->
                                    b.noResults?.visibility = View.GONE
                                    b.cardview?.visibility = View.VISIBLE
                                }

                                // When app_hide_if_has_card is true, the host is closed only if it
                                // is a BarcodeActivity. In that case the return exits before
                                // prepareViewTheme and before the hud dismissal at the end of this
                                // callback.
                                if (storeCardSettings?.has("app_hide_if_has_card") == true
                                        && storeCardSettings?.get("app_hide_if_has_card")?.asBoolean == true) {
                                    if (activity is BarcodeActivity) {
                                        requireActivity().finish()
                                        return@Action1
                                    }
                                    // Hosts other than BarcodeActivity still show the card even
                                    // when app_hide_if_has_card is true.
                                    prepareViewTheme()
                                } else {
                                    prepareViewTheme()
                                }
                            }
                        }
                    } else {
                        noResultFoundStoreCard()
                    }

                    // Reached on every path except the early return, including the no-card path.
                    Theme.hudDismiss(hud)
                },
                Action1 { error: ResponseError? ->
                    Theme.hudDismiss(hud)

                    if (error != null) {
                        val builder = AlertDialog.Builder(mContext?.get())
                        builder.setMessage(error.errorMessage)
                                .setPositiveButton(resources.getString(R.string.ok), null)
                        builder.create()
                        builder.show()
                    }
                })
    }

    /**
     * Shows the no-card panel and labels its buttons with the store's card title. It only ever
     * makes the request and add buttons visible and never hides them.
     */
    private fun noResultFoundStoreCard() {
        binding?.let { b ->
            b.noResults?.visibility = View.VISIBLE
            b.cardview?.visibility = View.GONE
        }

        storeConfiguration?.let { c ->
            val profileCardTitle: String? = when {
                c.storeCard?.profileCardTitle != null
                        && !DataHelper.isNullOrEmpty(c.storeCard?.profileCardTitle) -> c.storeCard?.profileCardTitle
                else -> getString(R.string.menu_my_card)
            }

            // Joins three parts with single spaces. With a title of "Club Card" the text is the
            // no_ string, then "Club Card", then the found string.
            val noMessage = String.format("%s %s %s", getString(R.string.no_), profileCardTitle, getString(R.string.found))
            binding?.noResultMessage?.text = noMessage

            val addMessage = String.format("%s %s", getString(R.string.txt_title_add_store_card), profileCardTitle)
            binding?.addNewCard?.text = addMessage

            // A custom label from the config object wins. When storeCardConfig itself is null, the
            // button text is set to null.
            binding?.requestNewCard?.text = storeCardConfig?.let { config ->
                if (config.has("store_request_new_card_label")) {
                    config.get("store_request_new_card_label").asString
                } else {
                    String.format("%s %s", getString(R.string.request), profileCardTitle)
                }
            }
        }

        if (isRequest) {
            binding?.requestNewCard?.visibility = View.VISIBLE
        }

        // canDisplayOnly alone is enough to offer adding a card, even when editing is not allowed.
        if (canEdit || canDisplayOnly) {
            binding?.addNewCard?.visibility = View.VISIBLE
        }
    }

    /**
     * Builds the header, logo and message, then encodes the card into an image and loads it, and
     * finally lists the balances.
     */
    fun prepareViewTheme() {
        val storeCard = storeConfiguration?.storeCard

        binding?.refresh?.visibility = View.VISIBLE

        // custom_title wins, then the storeCard fields. For example, a profileCardTitle of "A"
        // with an empty linkLabel gives "A", while a non-empty linkLabel wins whenever it is set.
        // When nothing matches, the txt_your_card_or_key_tag string is used.
        val title = when {
            storeCardSettings?.has("custom_title") == true -> storeCardSettings?.get("custom_title")?.asString
            storeCard != null -> {
                when {
                    !DataHelper.isNullOrEmpty(storeCard.profileCardTitle) && DataHelper.isNullOrEmpty(storeCard.linkLabel) ->
                        storeCard.profileCardTitle
                    !DataHelper.isNullOrEmpty(storeCard.linkLabel) && DataHelper.isNullOrEmpty(storeCard.profileCardTitle) ->
                        storeCard.linkLabel
                    !DataHelper.isNullOrEmpty(storeCard.linkLabel) ->
                        storeCard.linkLabel
                    else -> null
                }
            }
            else -> null
        }

        binding?.title?.text = title ?: resources.getString(R.string.txt_your_card_or_key_tag)

        if (canEdit) {
            binding?.edit?.visibility = View.VISIBLE
        }

        setsStoreLogoAboveBarcodeIfShowLogoIsTrueInApi()
        isCustomMessageBelowStoreLogoAvailable()

        // The defaults of 800 by 200 pixels suit the CODE_128 starting format.
        var width = 800
        var height = 200

        var text = ""
        var format: BarcodeFormat? = BarcodeFormat.CODE_128
        var texte: String? = null

        // With no barcode value and no number, the size becomes 0 by 0 and texte stays null, so no
        // image is drawn unless a QR value exists below.
        if (DataHelper.isNullOrEmpty(userStoreCard?.cardNumberBarcode) && DataHelper.isNullOrEmpty(me?.storeCardNumber)) {

            height = 0
            width = 0
        } else {
            // The card's dedicated barcode value is preferred over the plain card number.
            if (!DataHelper.isNullOrEmpty(userStoreCard?.cardNumberBarcode)) {
                text = userStoreCard?.cardNumberBarcode ?: ""
            } else {
                text = me?.storeCardNumber ?: ""
            }

            // The store-wide format from DataHelper can be overridden per configuration. For
            // example, card_code_format "upc_a" is uppercased to "UPC_A" and matched by name.
            format = DataHelper.getCardCodeFormat(activity)
            if (storeCardSettings?.has("card_code_format") == true) {
                val cardCodeFormat = storeCardSettings?.get("card_code_format")?.asString?.uppercase(Locale.getDefault())
                if (cardCodeFormat != null) {
                    try {
                        // valueOf throws for an unknown name. The exception is printed, and format
                        // keeps the DataHelper value.
                        format = BarcodeFormat.valueOf(cardCodeFormat)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // UPC_A is drawn larger, at 600 by 400, with 32-dimension horizontal padding around
            // the image.
            if (format == BarcodeFormat.UPC_A) {
                val margin = resources.getDimensionPixelSize(R.dimen.fp_margin_32)
                binding?.barcode?.setPadding(margin, 0, margin, 0)

                height = 400
                width = 600
            }

            // Shows the human-readable number under the code only when there is text to encode.
            if (text.isNotEmpty()) {
                texte = text
                binding?.barcodeNumber?.visibility = View.VISIBLE
                binding?.barcodeNumber?.text = text

            } else {
                binding?.barcodeNumber?.visibility = View.GONE
            }
        }

        // A QR code, when the card has one, replaces the barcode.
        if (!DataHelper.isNullOrEmpty(userStoreCard?.cardNumberQrCode)) {
            texte = userStoreCard?.cardNumberQrCode
            format = BarcodeFormat.QR_CODE
            width = 800
            height = 800
        }

        // The writer returns a BitMatrix of the requested size, and BarcodeEncoder turns that
        // matrix into a Bitmap.
        val barcodeWriter = MultiFormatWriter()
        val jpegQuality = 100

        try {
            if (texte != null && texte.isNotEmpty() && format != null) {
                val bitMatrix: BitMatrix? = barcodeWriter.encode(texte, format, width, height)
                val barcodeEncoder = BarcodeEncoder()
                if (bitMatrix != null && binding?.barcode != null) {
                    val bitmap: Bitmap? = barcodeEncoder.createBitmap(bitMatrix)
                    if (bitmap != null) {
                        val baos = ByteArrayOutputStream()

                        // The bitmap is compressed to JPEG bytes at quality 100 and then handed to
                        // Glide as a byte array.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, baos)
                        val bytes = baos.toByteArray()
                        // Skips loading the image while the host is missing or finishing.
                        if (activity != null && !requireActivity().isFinishing) {

                            binding?.barcode?.let { imageView ->
                                Glide.with(this)
                                        .asBitmap()
                                        .load(bytes)
                                        .into(imageView)
                            }
                        }
                    }
                }
            }
        } catch (e: WriterException) {
            e.printStackTrace()
        } catch (iae: IllegalArgumentException) {
            onEdit(true)
        }

        // Runs whether or not an image was produced.
        prepareBalance()
    }

    /**
     * The message row is shown only when store card settings exist.
     */
    private fun isCustomMessageBelowStoreLogoAvailable() {
        when {
            isStoreCardSettingsAvailableInApi() ->
                setsCustomMessageBelowBarcodeIfNotNullInApi()
            else ->
                binding?.message?.visibility = View.GONE
        }
    }

    /**
     * Uses the first key found, checking custom_message_md before barcode_message_md. When neither
     * key exists, the row stays visible with null text.
     */
    private fun setsCustomMessageBelowBarcodeIfNotNullInApi() {
        binding?.message?.visibility = View.VISIBLE

        val text = storeCardSettings?.let { jsonObject ->
            listOf("custom_message_md",
                    "barcode_message_md").find { param ->
                jsonObject.has(param) && jsonObject.get(param).asString != null
            }?.let { param ->
                jsonObject.get(param).asString
            }
        }
        binding?.message?.text = text
    }

    private fun isStoreCardSettingsAvailableInApi() = storeCardSettings != null

    /**
     * Does nothing unless the logo view already has a drawable or the app requires a store
     * selector.
     */
    private fun setsStoreLogoAboveBarcodeIfShowLogoIsTrueInApi() {
        val drawable: Drawable? = binding?.imgStoreLogo?.drawable

        val isLoad = (drawable != null || AppProperties.storeSelectorRequired(context))
        if (isLoad) {
            storeCardSettings?.let {
                when {
                    // When show_logo is true, add_background tints the logo strip with the primary
                    // colour and hides the title. The "3x" logo URL is then loaded without
                    // animation, centred inside the view, with encode quality 50.
                    storeCardSettings?.has("show_logo") == true && storeCardSettings?.get("show_logo")?.asBoolean == true -> {

                        if (storeCardSettings?.has("add_background") == true && storeCardSettings?.get("add_background")?.asBoolean == true) {
                            binding?.llLogoBackground?.setBackgroundColor(Theme.primaryColor)
                            binding?.title?.visibility = View.GONE
                        }

                        val logos = DataHelper.getLogos(storeConfiguration)
                        logos?.get("3x")?.asString
                                ?.takeIf { url -> !DataHelper.isNullOrEmpty(url) }
                                ?.let { url ->
                                    binding?.imgStoreLogo?.let { imageView ->
                                        val options = RequestOptions().dontAnimate().centerInside().encodeQuality(50)
                                        Glide.with(this).load(url).apply(options).into(imageView)
                                    }
                                }
                    }
                    else -> binding?.imgStoreLogo?.let { imageView -> imageView.visibility = View.GONE }
                }
            } ?: run {
                // No logo was loaded, so the logo view is hidden.
                binding?.imgStoreLogo?.visibility = View.GONE
            }
        }

    }

    /**
     * Clears the balance container before adding rows, so repeated calls from refreshes do not
     * duplicate rows.
     */
    fun prepareBalance() {
        binding?.lBalance?.removeAllViews()
        userStoreCard?.balance?.let { balance ->
            for (i in balance.indices) {
                if (activity != null) {
                    val balEl = requireActivity().layoutInflater.inflate(R.layout.balance_item, null) as RelativeLayout

                    // Entries lacking a name or a value are skipped. Each added row also makes the
                    // refresh button visible.
                    if (!DataHelper.isNullOrEmpty(balance[i].name) && !DataHelper.isNullOrEmpty(balance[i].balance)) {
                        val balanceNameTV = balEl.findViewById<TextView>(R.id.balance_name) as TextView
                        val balanceTV = balEl.findViewById<TextView>(R.id.balance) as TextView
                        balanceNameTV.text = balance[i].name
                        balanceTV.text = balance[i].balance

                        binding?.lBalance?.addView(balEl)
                        binding?.refresh?.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Reuses the existing HUD with a new label and reruns only init. The flags derived from the
     * last configuration load are kept.
     */
    fun onRefreshClick() {
        hud?.setLabel(resources.getString(R.string.hud_refreshing))
        hud?.show()
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any pending request when the fragment is destroyed, so its callbacks no longer
        // run.
        if (subscription != null && !(subscription?.isUnsubscribed ?: false)) {
            subscription?.unsubscribe()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Also cancels the request and dismisses the HUD when the view goes away, because the
        // callbacks touch binding and hud.
        if (subscription != null && !(subscription?.isUnsubscribed ?: false)) {
            subscription?.unsubscribe()
        }
        Theme.hudDismiss(hud)
    }

    /**
     * An OK result from the edit, add or address screen, all started with REQUEST_CODE, triggers a
     * full reload. A new HUD replaces the stored one.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                val userStore = Preferences.getUserStore(mContext?.get())
                val id = when {
                    userStore != null -> userStore.id
                    Preferences.getSession(mContext?.get()) != null -> Preferences.getSession(mContext?.get()).storeId
                    else -> ""
                }

                hud = KProgressHUD.create(mContext?.get())
                        .setLabel(mContext?.get()?.resources?.getString(R.string.hud_loading_code))
                hud?.show()
                loadData(id)
            }
        }
    }

    /**
     * Sends the settings as JSON text ("" when absent), the current card's number and id, the pin
     * and verification flags, and whether the last code failed to encode. It then finishes the
     * host activity immediately after starting the edit screen.
     */
    fun onEdit(invalidCode: Boolean) {
        val intent = Intent(mContext?.get(), MyCardEditActivity::class.java)
        intent.putExtra("store_card_spc", storeCardSettings?.toString() ?: "")
        intent.putExtra("mycard", userStoreCard?.cardNumber)
        intent.putExtra("id", userStoreCard?.id)
        intent.putExtra("pin", isPin)
        intent.putExtra("verifyStoreCard", verifyStoreCard)
        intent.putExtra("invalid_number", invalidCode)
        startActivityForResult(intent, REQUEST_CODE)
        requireActivity().finish()
    }

    /**
     * Unlike onEdit, this sends no card number or id, adds the pin extra only when it is true, and
     * leaves the host running.
     */
    fun onAdd() {
        val intent = Intent(mContext?.get(), MyCardEditActivity::class.java)
        intent.putExtra("store_card_spc", storeCardSettings?.toString() ?: "")
        intent.putExtra("verifyStoreCard", verifyStoreCard)
        if (isPin) {
            intent.putExtra("pin", isPin)
        }
        startActivityForResult(intent, REQUEST_CODE)
    }

    /**
     * Asks for confirmation first. Without a known address, the user is sent to
     * AddAddressActivity, and its OK result reruns loadData, which recomputes hasAddress.
     */
    fun onRequest() {
        val builder = AlertDialog.Builder(mContext?.get())
        builder.setMessage(resources.getString(R.string.lbl_request_new_card))
                .setPositiveButton(resources.getString(R.string.ok)) { _, _
                    ->

                    if (hasAddress) {
                        requestCard()
                    } else {
                        val builderAddress = AlertDialog.Builder(mContext?.get())
                        builderAddress.setMessage(resources.getString(R.string.lbl_request_card_address))
                                .setPositiveButton(resources.getString(R.string.ok)) { _, _
                                    ->
                                    hasAddress = false
                                    startActivityForResult(Intent(mContext?.get(), AddAddressActivity::class.java), REQUEST_CODE)
                                }
                        builderAddress.setNegativeButton(resources.getString(R.string.cancel), null)
                        builderAddress.create()
                        builderAddress.show()
                    }
                }
                .setNegativeButton(resources.getString(R.string.cancel), null)
        builder.create()
        builder.show()
    }

    /**
     * Shows a non-cancellable HUD and cancels any pending request before sending the new one.
     */
    private fun requestCard() {
        hud?.setLabel(resources.getString(R.string.hud_request_card))
        hud?.setCancellable(false)
        hud?.show()

        if (subscription != null && !(subscription?.isUnsubscribed ?: false)) {
            subscription?.unsubscribe()
        }

        subscription = VelrivelService.service(VelrivelServiceUsers.requestStoreCards(mContext?.get()),
                Action1 { _: UserStoreCards ->
                    Theme.hudDismiss(hud)

                    // The response body is ignored. Clearing the saved number makes the following
                    // init request the user's cards without a number filter, so the newly issued
                    // card can be found.
                    me?.storeCardNumber = null
                    init()
                },
                Action1 { error: ResponseError? ->
                    Theme.hudDismiss(hud)

                    if (error != null) {
                        val builder = AlertDialog.Builder(mContext?.get())
                        builder.setMessage(error.errorMessage)
                                .setPositiveButton(resources.getString(R.string.ok), null)
                        builder.create()
                        builder.show()
                    }
                })
    }

    /**
     * For example, "required" or "optional" gives true, while any other string or a missing key
     * gives false.
     */
    private fun doesRequireStoreCardPin(): Boolean {
        val arr: List<String> = listOf("required", "optional")
        return storeCardSettings != null && storeCardSettings?.has("store_card_number_pin") == true
                && storeCardSettings?.get("store_card_number_pin")?.asString != null
                && arr.contains(storeCardSettings?.get("store_card_number_pin")?.asString)
    }

    /**
     * Any value other than "hide", such as "show", enables the request button.
     */
    private fun doesRequireStore(): Boolean {
        return (storeCardSettings != null && storeCardSettings?.has("store_request_new_card") == true
                && storeCardSettings?.get("store_request_new_card")?.asString != null
                && storeCardSettings?.get("store_request_new_card")?.asString != "hide")
    }

    /**
     * For example, "optional" combined with allow_store_card_update true gives true, but
     * "optional" with the update flag false or missing gives false.
     */
    private fun canEditCard(): Boolean {
        val hasFields = (storeCardSettings != null && storeCardSettings?.has("store_card_number") == true
                && storeCardSettings?.get("store_card_number")?.asString != null
                && (listOf("required", "optional").contains(storeCardSettings?.get("store_card_number")?.asString) == true))

        val allowCardUpdate = (storeCardSettings != null && storeCardSettings?.has("allow_store_card_update") == true
                && storeCardSettings?.get("allow_store_card_update")?.asBoolean == true)

        return hasFields && allowCardUpdate
    }

    /**
     * Accepts "display_only" as well as the editable modes, so only the number mode is checked,
     * and the update permission is ignored.
     */
    private fun isDisplayOnly(): Boolean {
        val arr: List<String> = listOf(
                "required",
                "optional",
                "display_only")

        return (storeCardSettings != null && storeCardSettings?.has("store_card_number") == true
                && storeCardSettings?.get("store_card_number")?.asString != null
                && arr.contains(storeCardSettings?.get("store_card_number")?.asString) == true)
    }

    companion object {
        /**
         * Shared by all three launched screens, so onActivityResult cannot tell them apart and
         * reloads after any of them.
         */
        private const val REQUEST_CODE = 1
    }
}
