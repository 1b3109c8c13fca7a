/*
 * Drives the sign-in landing screen, where a user picks log in, sign up, guest access, a language,
 * or the legal and billing pages. onCreate loads the cached store configuration and then calls
 * init, which fetches the site-URL provider configuration and the store configuration together.
 * Both the success and the failure branch of that fetch end in prepareViewTheme, which wires the
 * buttons, applies theme colours, loads the logo and incentive banners, and reads the last known
 * location. The guest path chains a session request, an age-gate check and, depending on the
 * fulfillment identifier, a store lookup before opening the next screen. Network calls share the
 * subscriptionCall field, and banner auto-scroll runs through the main-thread handler.
 */
package com.velrivel.android.consumer

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.velrivel.android.consumer.adapter.LoginSliderAdapter
import com.velrivel.android.consumer.api.NetworkRequest
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceProviderConfigurations
import com.velrivel.android.consumer.api.services.VelrivelServiceSessions
import com.velrivel.android.consumer.api.services.VelrivelServiceStores
import com.velrivel.android.consumer.api.services.VelrivelServiceWordpress
import com.velrivel.android.consumer.api.utils.AppProperties
import com.velrivel.android.consumer.databinding.ActivityAuthenticationScreenBinding
import com.velrivel.android.consumer.databinding.ContentAuthenticationBinding
import com.velrivel.android.consumer.helper.AlertDialogs
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.helper.LocaleHelper
import com.velrivel.android.consumer.helper.Logger
import com.velrivel.android.consumer.helper.fragments.LocalesBottomFragment
import com.velrivel.android.consumer.model.fulfillmenttypes.FulfillmentType
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations
import com.velrivel.android.consumer.model.session.Session
import com.velrivel.android.consumer.model.store.Store
import com.velrivel.android.consumer.model.store.configuration.Configuration
import com.velrivel.android.consumer.services.AuthenticationService
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.ViewTheme
import com.velrivel.android.consumer.utils.color.AssetColorDrawable
import com.velrivel.android.consumer.utils.indicator.CirclePageIndicator
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.libraries.places.api.Places
import com.google.gson.JsonObject
import java.lang.ref.WeakReference
import java.util.Timer
import rx.Observable
import rx.Subscription

class AuthenticationScreenActivity : BaseActivity(), ViewTheme, ActivityCompat.OnRequestPermissionsResultCallback {
    private lateinit var binding: ActivityAuthenticationScreenBinding
    private lateinit var contentAuthenticationBinding: ContentAuthenticationBinding
    /**
     * Starts as the configuration cached in preferences. init replaces it with the fetched result,
     * and if that result is not a Configuration it becomes null.
     */
    private var storeConfiguration: Configuration? = null
    /**
     * Set only when the site-URL configuration supplies a non-empty create_account_url. signUp
     * then opens that URL instead of the native sign-up screen.
     */
    private var createAccountUrl: String? = null
    private var authenticationService: AuthenticationService? = null
    /**
     * Stays 0.0 until getLatLong receives a non-null last location. The guest store search sends
     * these values as strings, for example "0.0".
     */
    private var currentLatitude = 0.0
    private var currentLongitude = 0.0
    /**
     * Fulfillment identifiers that send a guest to LocationsActivity. The set is filled in
     * onCreate because two of its entries come from string resources.
     */
    private lateinit var validFulfillmentIdentifiers: Set<String>


    /**
     * Held weakly, so the ViewPager's own adapter reference is what keeps the adapter alive.
     */
    private var sliderAdapter: WeakReference<LoginSliderAdapter>? = null
    /**
     * The self-reposting auto-scroll task. It is kept so an older loop can be removed before a new
     * one starts, and so it can be removed in onDestroy.
     */
    private var runnable: Runnable? = null

    /**
     * Index of the next banner page to show. The runnable advances it and wraps it back to zero.
     */
    private var currentPage = 0
    private var timer = Timer()
    /**
     * Bound to the main looper, so the scroll runnable runs on the UI thread and can touch the
     * ViewPager.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Wait before the first banner advance. periodMs is the gap between later advances.
     */
    private val delayMs = 1000L
    private val periodMs = 5000L

    private var sliderViewPager: ViewPager? = null
    private var viewIndicator: CirclePageIndicator? = null
    /**
     * One slot shared by every request in this screen. Each new request overwrites it, so
     * unsubscribing acts on the most recently assigned call only.
     */
    private var subscriptionCall: Subscription? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAuthenticationScreenBinding.inflate(layoutInflater)
        contentAuthenticationBinding = binding.contentAuthentication
        setContentView(binding.root)
        Logger.i("AuthenticationScreenActivity.class")
        // Loaded before init so prepareViewTheme still has a configuration if the network fetch
        // fails.
        storeConfiguration = Preferences.getStoreConfiguration(this)
        authenticationService = AuthenticationService(this)

        validFulfillmentIdentifiers = setOf(
            resources.getString(R.string.actual_pickup_identifier),
            resources.getString(R.string.actual_drop_off_identifier),
            "shop"
        )

        // locale runs before init, so the language row is set up while the configuration requests
        // are still in flight.
        locale()
        init()
    }

    /**
     * Shows the language selector only when more than one locale is available. With one or none
     * the row is hidden.
     */
    private fun locale() {
        var locales = LocaleHelper.getLocales(this@AuthenticationScreenActivity)
        val size = locales.size
        if (size > 1) {
            var iso = LocaleHelper.getISOByLanguage(LocaleHelper.currentLanguage)
            // Converts the current language to its ISO code, then looks up the display name for
            // that code.
            contentAuthenticationBinding.txtLocale.text = LocaleHelper.names.get(iso)
            contentAuthenticationBinding.lLocale.visibility = View.VISIBLE
        } else {
            contentAuthenticationBinding.lLocale.visibility = View.GONE
        }
    }

    /**
     * In store-selector builds, the key comes from the store chosen and saved in preferences.
     * Otherwise it is the app's fixed asset key. A null key becomes an empty string.
     */
    private fun getStoreIdentifier(context: Context): String {
        val storeKey =
            if (AppProperties.storeSelectorRequired(context)) Preferences.getCurrentAssetKey(context)
            else AppProperties.assetKey(context)
        return storeKey ?: ""
    }

    private fun init() {
        val storeIdentifier = getStoreIdentifier(this)

        val call1 = VelrivelServiceStores.getConfiguration(this, storeIdentifier)

        // Cancels any earlier pending request, so a second init does not leave two zipped
        // callbacks running.
        if (subscriptionCall != null) {
            subscriptionCall?.unsubscribe()
        }

        val call2 = VelrivelServiceProviderConfigurations.getServiceProviderConfigurationsSiteURL(
            this@AuthenticationScreenActivity,
            "store_setting",
            "site_url",
            "false",
            null
        )

        // Runs both calls together and gets one result: object1 is the result of call2 (site URL)
        // and object2 is the result of call1 (store configuration). Each result is checked with a
        // safe cast before use.
        subscriptionCall = NetworkRequest.asyncZipTaskForTwo(call2, call1,
            { result ->
                Theme.hudDismiss(hud)
                val serviceProviderConfig =
                    result.object1 as? ServiceProviderConfigurations
                // Only the first item's json is read. The path must be config →
                // create_account_url, and any missing level leaves createAccountUrl unchanged.
                serviceProviderConfig?.items?.firstOrNull()?.json?.let { json ->
                    if (json.has("config")) {
                        val configJson = json.getAsJsonObject("config")
                        if (configJson.has("create_account_url")) {
                            configJson.get("create_account_url").asString
                                ?.takeIf { !DataHelper.isNullOrEmpty(it) }
                                ?.let { createAccountUrl = it }
                        }
                    }
                }

                // Store configuration
                val configurationResult = result.object2 as? Configuration
                storeConfiguration = configurationResult
                storeConfiguration?.let {
                    // Applies API settings from the fresh configuration before the UI is themed
                    // from it.
                    DataHelper.setApiFromConfig(this@AuthenticationScreenActivity, it)
                }

                // UI setup
                prepareViewTheme()
            },
            { throwable ->
                val responseError = AlertDialogs.throwableToResponseError(throwable)
                // On failure the screen is still built, using the configuration cached in
                // preferences, so the buttons are wired either way.
                handleAlertDialog(responseError)
                prepareViewTheme()
            })
    }

    /**
     * Makes the recents-screen task colour white, using the Builder API on SDK 33 and above and
     * the older constructor below that. The status bar then takes the theme's navigation colour.
     */
    fun initToolbar() {
        if (Build.VERSION.SDK_INT >= 33) {
            setTaskDescription(ActivityManager.TaskDescription.Builder()
                .setBackgroundColor(Color.WHITE)
                .build())
        } else {
            setTaskDescription(ActivityManager.TaskDescription(null, null, Color.WHITE))
        }
        val decorView = findViewById<View>(android.R.id.content)
        if (decorView != null) {
            // Adds the window flag given as Int.MIN_VALUE before the status bar colour is set.
            window.addFlags(Int.MIN_VALUE)
            window.statusBarColor = Theme.navBarColor
        }
    }

    /**
     * Called once per init, from either the success or the failure branch. It must run after
     * storeConfiguration is settled, because the dismiss button, incentives and legal links all
     * read it.
     */
    override fun prepareViewTheme() {
        contentAuthenticationBinding.lLocale.setOnClickListener { onClickLocale() }
        contentAuthenticationBinding.dismiss.setOnClickListener { dismiss() }
        contentAuthenticationBinding.login.setOnClickListener { login() }
        contentAuthenticationBinding.signup.setOnClickListener { signUp() }
        contentAuthenticationBinding.guest.setOnClickListener { guestLogin() }
        contentAuthenticationBinding.terms.setOnClickListener { showTerms() }
        contentAuthenticationBinding.privacy.setOnClickListener { showPrivacy() }
        contentAuthenticationBinding.billing.setOnClickListener { showBilling() }
        contentAuthenticationBinding.signup.setTextColor(Theme.blackColor)
        contentAuthenticationBinding.guest.setTextColor(Theme.primaryColor)
        contentAuthenticationBinding.terms.setTextColor(Theme.primaryColor)
        contentAuthenticationBinding.privacy.setTextColor(Theme.primaryColor)
        contentAuthenticationBinding.billing.setTextColor(Theme.primaryColor)
        contentAuthenticationBinding.login.setTextColor(Theme.whiteColor)
        AssetColorDrawable.setButtonBackgroundDrawable(contentAuthenticationBinding.login, Theme.primaryColor, Theme.primaryDarkColor)
        AssetColorDrawable.setButtonBackgroundDrawable(contentAuthenticationBinding.signup, Theme.grayLighterColor, Theme.grayColor)
        // The close button appears only in builds with a store selector, where dismiss returns to
        // store selection.
        contentAuthenticationBinding.dismiss.visibility =
            if (AppProperties.storeSelectorRequired(this)) View.VISIBLE else View.GONE
        setUpCreateAccountIncentives()
            // The location is read only with permission already granted. No permission prompt is
            // started here.
            if (VelrivelService.checkPermission(this)) {
                getLatLong()
            }
        // The text name is shown first. loadSubAppLogo hides it again if a logo image loads.
        contentAuthenticationBinding.name.visibility = View.VISIBLE
        // Keeps the layout's default text when there is no selected sub-app or its name is empty.
        val subAppName = Preferences.getSelectedSubApp(this)?.name?.takeIf { !DataHelper.isNullOrEmpty(it) }
        subAppName?.let {
            contentAuthenticationBinding.name.text = it
        }

        loadSubAppLogo()

        updateAuthenticationUI(storeConfiguration)
    }

    /**
     * Reads the configuration from preferences rather than from the storeConfiguration field. It
     * uses only the "3x" logo entry and skips loading when the activity is finishing.
     */
    private fun loadSubAppLogo() {
        val configuration = Preferences.getStoreConfiguration(this)
        val logos = DataHelper.getLogos(configuration)
        var logoUrl = logos?.get("3x")?.asString
            ?.takeIf { !DataHelper.isNullOrEmpty(it) }
        if (logoUrl != null && !isFinishing) {
            Glide.with(this@AuthenticationScreenActivity)
                .load(logoUrl)
                .listener(object : RequestListener<Drawable> {
                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Hides the text name so the logo takes its place. Returning false lets
                        // Glide still put the image into the ImageView.
                        contentAuthenticationBinding.name.visibility = View.GONE
                        return false
                    }

                    // Returning false leaves failure handling to Glide, and the text name stays
                    // visible.
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean = false
                })
                .into(contentAuthenticationBinding.logo)

        }
    }

    /**
     * Does nothing for a null configuration, so the views keep their layout defaults. Each legal
     * link is shown only when the configuration has a mobile URL with that identifier.
     */
    private fun updateAuthenticationUI(config: Configuration?) {
        config?.let { cfg ->
            val terms = cfg.getMobileUrlByIdentifier("termsOfService")
            val privacy = cfg.getMobileUrlByIdentifier("privacyPolicy")
            val billing = cfg.getMobileUrlByIdentifier("billing")

            contentAuthenticationBinding.terms.visibility = if (terms != null) View.VISIBLE else View.GONE
            contentAuthenticationBinding.privacy.visibility = if (privacy != null) View.VISIBLE else View.GONE
            contentAuthenticationBinding.billing.visibility = if (billing != null) View.VISIBLE else View.GONE
            // The shared terms/privacy row is shown when at least one of the two links exists.
            // prePrivacy is shown only when both exist.
            contentAuthenticationBinding.termsPrivacy.visibility =
                if (terms != null || privacy != null) View.VISIBLE else View.GONE
            contentAuthenticationBinding.prePrivacy.visibility =
                if (terms != null && privacy != null) View.VISIBLE else View.GONE
            // Guest access is hidden when the configuration disables guest mode.
            contentAuthenticationBinding.guest.visibility =
                if (cfg.getDisableGuestMode()) View.GONE else View.VISIBLE

            // Custom labels from the configuration
            terms?.label?.takeIf { !DataHelper.isNullOrEmpty(it) }
                ?.let { contentAuthenticationBinding.terms.text = it }
            // A non-empty label from the configuration replaces the link's default text. The same
            // rule applies to terms and billing.
            privacy?.label?.takeIf { !DataHelper.isNullOrEmpty(it) }
                ?.let { contentAuthenticationBinding.privacy.text = it }
            billing?.label?.takeIf { !DataHelper.isNullOrEmpty(it) }
                ?.let { contentAuthenticationBinding.billing.text = it }
        }
    }


    /**
     * Checks the permission again before reading the cached last location. The result arrives
     * asynchronously, so the coordinates may still be 0.0 when the guest flow reads them.
     */
    private fun getLatLong() {
        val fusedLocationClient: FusedLocationProviderClient =
            LocationServices.getFusedLocationProviderClient(this)
        if (VelrivelService.checkPermission(this)) {
            fusedLocationClient.lastLocation.addOnSuccessListener { location ->
                if (location != null) {
                    // Both branches give the same value, so longitude is copied as reported.
                    // Latitude below works the same way.
                    currentLongitude = if (location.longitude == 0.0) {
                        0.0
                    } else {
                        location.longitude
                    }
                    currentLatitude = if (location.latitude == 0.0) {
                        0.0
                    } else {
                        location.latitude
                    }

                }
            }
        }
    }

/**
 * Runs only when the store configuration has a wordpress object with a string url. In that case it
 * fetches incentive banners and starts an auto-scrolling slider.
 */
private fun setUpCreateAccountIncentives() {
    storeConfiguration?.json
        ?.getAsJsonObject("wordpress")   // safe access to JsonElement?
        ?.getAsJsonPrimitive("url")      // only continue if wordpress
        ?.asString                       // safe access to string
        ?.let {
            // These look-ups fill fields, while the code below works through the binding's views.
            sliderViewPager = findViewById(R.id.slider_view_pager)
            viewIndicator = findViewById(R.id.indicator)

            val call = VelrivelServiceWordpress.getCreateAccountIncentives(this)
            subscriptionCall = VelrivelService.service(call, { req: JsonObject? ->
                req ?: return@service

                // Each item in the items array is read as a string. A missing or empty array
                // becomes an empty list, and the callback then returns without touching the
                // slider.
                val bannerList = req.getAsJsonArray("items")
                    ?.takeIf { it.size() > 0 }
                    ?.map { it.asString }
                    ?.toList()
                    ?: emptyList()

                if (bannerList.isEmpty()) return@service

                // Setup adapter
                val loginSliderAdapter = LoginSliderAdapter(this@AuthenticationScreenActivity, bannerList)
                sliderAdapter = WeakReference(loginSliderAdapter)

                contentAuthenticationBinding.sliderViewPager.apply {
                    adapter = loginSliderAdapter
                    setCurrentItem(0)
                    if (bannerList.isNotEmpty()) {
                        // Keeps every banner page alive off-screen. With 4 banners, all 4 stay
                        // loaded.
                        offscreenPageLimit = bannerList.size
                    }
                }
                contentAuthenticationBinding.indicator.setViewPager(contentAuthenticationBinding.sliderViewPager)
                contentAuthenticationBinding.lSlider.visibility = if (bannerList.isNotEmpty()) View.VISIBLE else View.GONE

                // Auto-scroll
                if (bannerList.isNotEmpty()) {
                    currentPage = 0
                    // Removes any loop left from an earlier call, so only one scroll loop posts to
                    // the handler.
                    runnable?.let { handler.removeCallbacks(it) }

                    runnable = Runnable {
                        // Shows currentPage and then advances it. With 3 banners the pages go 0,
                        // 1, 2, and at 3 the index wraps to 0 before 0 is shown again.
                        if (currentPage == bannerList.size) currentPage = 0
                        contentAuthenticationBinding.sliderViewPager.setCurrentItem(currentPage++, true)
                        runnable?.let { handler.postDelayed(it, periodMs) }
                    }

                    // The Timer is cancelled and replaced. The scrolling itself is driven by the
                    // handler.
                    timer.cancel()
                    timer.purge()
                    timer = Timer()

                    // The first advance happens after delayMs (1000 ms), and each later one every
                    // periodMs (5000 ms).
                    runnable?.let { handler.postDelayed(it, delayMs) }
                }

            }, { _ ->
                contentAuthenticationBinding.lSlider.visibility = View.GONE
            })
        }
}



    /**
     * Public so it can be called from outside this class. Store-selector builds clear preferences,
     * the environment and any Places setup, then return to store selection. Other builds drop the
     * saved login intent and return RESULT_CANCELED with the original intent.
     */
    public fun dismiss() {
        if (AppProperties.storeSelectorRequired(this)) {
            Preferences.clearPreferences(this)
            Preferences.clearEnviroment(this)
            if (Places.isInitialized())
                Places.deinitialize()
            startActivity(Intent(this, StoreSelectorActivity::class.java))
            finish()
        } else {
            Preferences.deleteValue(this, "velrivel.LOGIN_INTENT")
            setResult(Activity.RESULT_CANCELED, intent)
            finish()
        }
    }

    /**
     * Opens the language picker as a bottom sheet on this activity's fragment manager.
     */
    private fun onClickLocale() {
        val localesBottomFragment: LocalesBottomFragment =
            LocalesBottomFragment.newInstance(this@AuthenticationScreenActivity)
        localesBottomFragment.show(this.supportFragmentManager, localesBottomFragment.getTag())
    }

    /**
     * Maps the ISO code to a locale mapping and applies it. It then finishes this activity and
     * starts a fresh one, so the views are inflated again in the new language.
     */
    fun updateLocal(iso: String?) {
        LocaleHelper.setLocale(
            this@AuthenticationScreenActivity,
            LocaleHelper.mappings.get(iso)
        )
        val intent =
            Intent(this@AuthenticationScreenActivity, AuthenticationScreenActivity::class.java)
        finish()
        startActivity(intent)
    }

    /**
     * Shows a blocking HUD and asks the server for the previous session using the stored token. A
     * successful session is saved as the guest session, and the age gate then decides where the
     * guest goes.
     */
    private fun guestLogin() {
        hud.setCancellable(false)
        hud.show()

        val token = Preferences.getToken(this)
        val call: Observable<Session> =
            VelrivelServiceSessions.getPreviousSession(this@AuthenticationScreenActivity, token)
        subscriptionCall = VelrivelService.service<Session>(
            call,
            { session ->
                Preferences.setToken(this@AuthenticationScreenActivity, session.token)
                Preferences.setGuestSession(this@AuthenticationScreenActivity, session)
                // The session request has finished, so its subscription is released before the
                // age-gate step may assign new requests to the same field.
                subscriptionCall?.unsubscribe()
                Theme.hudDismiss(hud)

                authenticationService?.handleAgeGate(
                    { isValid, allowAgeGateConfig, doLogIn, locationConfig, fulfillmentIdentifier, fulfillmentTypes ->
                        if (isValid && !doLogIn) {

                            // The intent type is saved for any non-empty identifier before the
                            // routing branches below.
                            if (!fulfillmentIdentifier.isNullOrEmpty()) {
                                Preferences.setIntentType(this, fulfillmentIdentifier)
                            }

                            // Pickup, drop-off and "shop" guests choose a location next, so any
                            // saved user store is deleted first.
                            if (fulfillmentIdentifier != null && fulfillmentIdentifier in validFulfillmentIdentifiers) {
                                Preferences.setGuestLogin(this, true)
                                Preferences.deleteValue(this, "velrivel.USER_STORE")

                                val intent = Intent(this, LocationsActivity::class.java).apply {
                                    putExtra("is.shopper.intent", true)
                                    putExtra("store.fulfillment_type", fulfillmentIdentifier)
                                }
                                startActivity(intent)

                            } else if (fulfillmentIdentifier == resources.getString(R.string.actual_delivery_identifier)
                                ||        fulfillmentIdentifier == resources.getString(R.string.actual_drop_ship_identifier)
                            ) {
                            Preferences.setGuestLogin(this, true)

                            // Picks the fulfillment type whose identifier matches. If none
                            // matches, the type and its id are passed on as null.
                            val fulfillmentType = fulfillmentTypes?.firstOrNull { it.identifier == fulfillmentIdentifier }
                            val fulfillmentTypeId = fulfillmentType?.id?.toString()

                            // Places is set up only once, and only when the location config
                            // supplies public_api_key.
                            if (!Places.isInitialized() && hasValidLocationConfig(locationConfig)) {
                                val config = locationConfig?.getAsJsonObject("config")
                                config?.get("public_api_key")?.asString?.let { Places.initialize(this, it) }

                            }

                            startPlacesActivity(fulfillmentTypeId, fulfillmentType, fulfillmentIdentifier)
                        }  else  {
                            hud.setLabel(resources.getString(R.string.hud_guest_login))
                            hud.show()

                            // Fetch stores near the current location
                            subscriptionCall = VelrivelService.service(
                                VelrivelServiceStores.getStoresListByLoc(this, currentLatitude.toString(), currentLongitude.toString()),
                                { storeResponse ->
                                    if (storeResponse?.items.isNullOrEmpty()) {
                                        // No stores found, fall back to the session's store
                                        subscriptionCall?.unsubscribe()

                                        subscriptionCall = VelrivelService.service(
                                            VelrivelServiceStores.getStore(this, session.storeId),
                                            { store ->
                                                Theme.hudDismiss(hud)
                                                store?.let { navigateToMainActivity(it) }
                                            },
                                            { throwable ->
                                                Theme.hudDismiss(hud)
                                                handleAlertDialog(throwable)
                                            }
                                        )

                                    } else {
                                        Theme.hudDismiss(hud)
                                        // Prefers the first selectable store and otherwise takes
                                        // the first store in the list.
                                        val selectedStore: Store? = storeResponse?.items?.firstOrNull { it.isSelectable } ?: storeResponse?.items?.firstOrNull()
                                        selectedStore?.let { navigateToMainActivity(it) }

                                    }
                                },
                                { throwable ->
                                    Theme.hudDismiss(hud)
                                    handleAlertDialog(throwable)
                                }
                            )
                        }
                    } else if (doLogIn) {
                            login()
                        }
                    },
                    session,
                    true
                )
            },
            { throwable ->
                Theme.hudDismiss(hud)
                handleAlertDialog(throwable)
            }
        )
    }
    /**
     * Opens the address-entry screen for delivery-style fulfillment. The fulfillment type is
     * passed as a Parcelable and may be null.
     */
    private fun startPlacesActivity(
        fulfillmentTypeId: String?,
        fulfillmentType: FulfillmentType?,
        fulfillmentIdentifier: String?

    ) {
        val intent = Intent(this@AuthenticationScreenActivity, IntentAddressActivity::class.java).apply {
            putExtra("store.fulfillment_type", fulfillmentType as Parcelable?)
            putExtra("order.fulfillment_type_id", fulfillmentTypeId)
            putExtra("store.fulfillment.identifier", fulfillmentIdentifier)
        }
        startActivity(intent)
    }

    /**
     * True only when locationConfig has a config object with a non-null public_api_key.
     */
    private fun hasValidLocationConfig(locationConfig: JsonObject?): Boolean {
        val config = locationConfig?.get("config")?.asJsonObject
        val googleApiKey = config?.get("public_api_key")?.asString
        return googleApiKey != null
    }

    /**
     * Saves the store as both the user store and the guest-selected store, with the guest flag
     * set, before opening the main screen. This activity is not finished.
     */
    private fun navigateToMainActivity(store: Store) {
        Preferences.setUserStore(this@AuthenticationScreenActivity, store)
        Preferences.setGuestLogin(this@AuthenticationScreenActivity, true)
        Preferences.setGuestSelectedStore(this@AuthenticationScreenActivity, store)
         startActivity(Intent(this@AuthenticationScreenActivity, MainActivity::class.java))

    }

    /**
     * Reads the terms-of-service entry from the configuration JSON and passes it to
     * DataHelper.usesAgreementType, which decides how to show it. Nothing happens without a
     * configuration.
     */
    private fun showTerms() {
        storeConfiguration?.json?.let { json ->
            val termsOfService = DataHelper.getTermsOfService(json)
            DataHelper.usesAgreementType(this, termsOfService)
        }
    }
    /**
     * Same flow as showTerms, for the privacy-policy entry.
     */
    private fun showPrivacy() {
        storeConfiguration?.json?.let { json ->
            val privacyPolicy = DataHelper.getPrivacyPolicy(json)
            DataHelper.usesAgreementType(this, privacyPolicy)
        }
    }
    /**
     * External billing URLs open in a browser app through ACTION_VIEW. Internal ones open in
     * WebViewActivity with the URL and its label. A missing or empty URL shows an error dialog,
     * and a null configuration does nothing.
     */
    private fun showBilling() {
        storeConfiguration?.let { config ->
            val billing = config.getMobileUrlByIdentifier("billing")
            if (billing != null && !DataHelper.isNullOrEmpty(billing.url)) {
                    if (billing.isExternal) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(billing.url)))
                    } else {
                        val intent = Intent(this, WebViewActivity::class.java)
                        intent.putExtra("webviewurl", billing.url)
                        intent.putExtra("mobileurl.label", billing.label)
                        startActivity(intent)
                    }
            } else {
                val dialog = AlertDialogs.simpleErrorDialog(this, resources.getString(R.string.err_url_not_set))
                dialog.show()
            }
        }
    }


    /**
     * Public so it can also be called from the age-gate callback. It starts LoginActivity with
     * FLAG_ACTIVITY_NEW_TASK and leaves this screen open.
     */
    fun login() {
        val intent = Intent(
            this@AuthenticationScreenActivity,
            LoginActivity::class.java
        ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }


    private fun startWebViewActivity(url: String) {
        val intent = Intent(this@AuthenticationScreenActivity, WebViewActivity::class.java).apply {
            putExtra("webviewurl", url)
        }
        startActivity(intent)
    }

    private fun startSignUpActivity() {
        val intent = Intent(this@AuthenticationScreenActivity, SignUpActivity::class.java)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    /**
     * Uses the web sign-up page when init found a non-empty create_account_url, and the native
     * SignUpActivity otherwise.
     */
    private fun signUp() {
        if (!DataHelper.isNullOrEmpty(createAccountUrl)) createAccountUrl?.let {
            startWebViewActivity(
                it
            )
        } else {
            startSignUpActivity()
        }

    }


    /**
     * Cancels the latest pending request and stops the banner loop, so neither callback touches
     * views after the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        subscriptionCall?.unsubscribe()
        runnable?.let { handler.removeCallbacks(it) }
        Theme.hudDismiss(hud)
    }

}
