/*
 * Runs the email verification screen: it reads the email and password passed in the launching
 * intent, checks the code the user types, and then logs in and loads the session, store and
 * profile before opening MainActivity. onCreate uses the store configuration cached in
 * Preferences, or fetches it, and then themes the view. Submitting chains verifyCode, login,
 * signUpPreviousSession, a zipped store and profile request, and a fraud prevention lookup. Each
 * step stores its request in the single subscriptionCall field, replacing the one before, and the
 * progress hud shown by submit is dismissed on each path that finishes.
 */
package com.velrivel.android.consumer

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import com.bumptech.glide.Glide
import com.velrivel.android.consumer.api.NetworkRequest
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceProviderConfigurations
import com.velrivel.android.consumer.api.services.VelrivelServiceSessions
import com.velrivel.android.consumer.api.services.VelrivelServiceStores
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers
import com.velrivel.android.consumer.api.utils.AppProperties
import com.velrivel.android.consumer.databinding.ActivityVerifyEmailBinding
import com.velrivel.android.consumer.helper.AlertDialogs
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.helper.AldabexEventManager
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations
import com.velrivel.android.consumer.model.store.Stores
import com.velrivel.android.consumer.model.store.configuration.Configuration
import com.velrivel.android.consumer.model.subapps.SubApp
import com.velrivel.android.consumer.model.user.me.Me
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.ViewTheme
import com.velrivel.android.consumer.utils.color.AssetColorDrawable
import rx.Subscription

/**
 * Implements ViewTheme so that prepareViewTheme is the hook that applies store colors once a
 * configuration is known.
 */
class VerifyEmailActivity : BaseActivity(), ViewTheme {
    /**
     * Holds only the most recent request, because every chained step overwrites it, so onDestroy
     * can cancel no more than the latest call.
     */
    private var subscriptionCall: Subscription? = null
    private var subscriptionUpdateUser: Subscription? = null

    private var subApp: SubApp? = null
    private var storeConfiguration: Configuration? = null
    private var binding: ActivityVerifyEmailBinding? = null

    /**
     * Both values come from the "username" and "password" extras and are null when an extra is
     * absent; verifyCode and login both send them.
     */
    private var email: String? = null
    private var password: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVerifyEmailBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        binding?.contentVerifyEmail?.lProgressBar?.visibility = View.VISIBLE
        val intent = intent
        email = intent.getStringExtra("username")
        password = intent.getStringExtra("password")
        // A cached configuration lets theming happen at once; otherwise it is fetched and then
        // cached, so later launches take the cached path.
        storeConfiguration = Preferences.getStoreConfiguration(this)
        if (storeConfiguration != null) {
            setUpView()
        } else {
            var assetKey = AppProperties.assetKey(this)
            // The stored current asset key replaces the app-wide key only when store selection is
            // required and such a key exists.
            if (AppProperties.storeSelectorRequired(this) && Preferences.getCurrentAssetKey(this) != null) {
                assetKey = Preferences.getCurrentAssetKey(this)
            }
            val call = VelrivelServiceStores.getConfiguration(this, assetKey)
            // On success the configuration is cached before theming; on error only a dialog is
            // shown and the view keeps its default colors.
            subscriptionCall = VelrivelService.service(call, {
                Preferences.setStoreConfiguration(this@VerifyEmailActivity, it)
                storeConfiguration = it
                setUpView()
            }) { handleAlertDialog(it) }
        }
        binding?.contentVerifyEmail?.lProgressBar?.visibility = View.GONE
        binding?.contentVerifyEmail?.displayEmail?.visibility = View.GONE
        // The email label stays hidden unless the "username" extra was supplied.
        if (email != null) {
            binding?.contentVerifyEmail?.displayEmail?.visibility = View.VISIBLE
        }
        binding?.contentVerifyEmail?.displayEmail?.text = email.toString()
        binding?.contentVerifyEmail?.submit?.setOnClickListener { submit() }
        binding?.contentVerifyEmail?.resendEmail?.setOnClickListener { resendEmail() }
        binding?.contentVerifyEmail?.lDismiss?.setOnClickListener { dismiss() }
        binding?.contentVerifyEmail?.dismiss?.setOnClickListener { dismiss() }
    }

    fun setUpView() {
        // Colors must be updated first, because prepareViewTheme reads Theme.primaryColor and
        // Theme.primaryDarkColor.
        Theme.updateApplicationColors(storeConfiguration)
        prepareViewTheme()
    }

    override fun prepareViewTheme() {
        //Set default color reset code icon
        binding?.contentVerifyEmail?.resetCode?.compoundDrawableTintList = ColorStateList.valueOf(Theme.primaryColor)

        //Set task description color
        val description = ActivityManager.TaskDescription(null, null, Color.WHITE)
        setTaskDescription(description)
        //set style button
        AssetColorDrawable.setButtonBackgroundDrawable(binding?.contentVerifyEmail?.submit, Theme.primaryColor, Theme.primaryDarkColor)
        val logo = binding?.contentVerifyEmail?.logo?.drawable
        // A store logo is looked up when the layout has no logo drawable, or when store selection
        // mode is on, so that the per-store image replaces the default one.
        if (logo == null || AppProperties.storeSelectorRequired(this)) {
            val logos = DataHelper.getLogos(storeConfiguration)
            // The logo loads only if the logos object has a non-empty "3x" string; a configuration
            // without "3x" hides the logo and reads the selected sub app instead.
            if (logos != null && logos.has("3x") && !DataHelper.isNullOrEmpty(logos["3x"].asString)) {
                // The status bar turns white with the light-status-bar flag so its icons stay
                // readable over the white header, but only while the activity is not finishing.
                if (!isFinishing && findViewById<View>(android.R.id.content) != null) {
                    findViewById<View>(android.R.id.content)?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    val window = window
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    window.statusBarColor = Color.WHITE
                }
                // load image to image view
                binding?.contentVerifyEmail?.logo?.let {
                    Glide.with(this).load(logos["3x"].asString).into(it)
                }
            } else {
                binding?.contentVerifyEmail?.logo?.visibility = View.GONE
                // subApp is assigned only here; on every other path it stays null and MainActivity
                // receives a null "selectedstore" extra.
                subApp = Preferences.getSelectedSubApp(this)
            }
        }
        binding?.contentVerifyEmail?.resendEmail?.setTextColor(Theme.primaryColor)
        binding?.contentVerifyEmail?.lProgressBar?.visibility = View.GONE
    }

    // Close the keyboard
    private fun closeKeyBoard() {
        val view = currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    // Verify code service call
    private fun verifyCode() {
        val param: MutableMap<String, String?> = HashMap()
        // The request sends the typed code together with the email and password from the intent.
        if (binding?.contentVerifyEmail?.resetCode?.text!= null){
            param["code"] = binding?.contentVerifyEmail?.resetCode?.text.toString()
            param["email"] = email
            param["password"] = password
            val call = VelrivelServiceUsers.emailVerify(this, param)
            subscriptionCall = VelrivelService.service(call, { login() }) {
                val ERROR_INVALID = "invalid_input"
                // A message mentioning "store_card_number" is treated as an account activated
                // without a card: the user is told and login still goes ahead. An "invalid_input"
                // code means the code was wrong, and any other error gets the generic dialog.
                if (it != null && it.errorMessage.contains("store_card_number")) {
                    AlertDialogs.simpleErrorDialog(this@VerifyEmailActivity, this@VerifyEmailActivity.resources.getString(R.string.activated_no_card)).show()
                    Theme.hudDismiss(hud)
                    login()
                } else if (it != null && it.errorCode == ERROR_INVALID) {
                    AlertDialogs.simpleErrorDialog(this@VerifyEmailActivity, this@VerifyEmailActivity.resources.getString(R.string.verify_email_wrong_code)).show()
                    Theme.hudDismiss(hud)
                } else {
                    Theme.hudDismiss(hud)
                    handleAlertDialog(it)
                }
            }
        }
    }

    private var user: Me? = null

    // Log in service call
    @SuppressLint("CheckResult")
    private fun login() {
        val param: MutableMap<String, String?> = HashMap()
        param["username"] = email
        param["password"] = password
        // Cancels the verify or earlier login request before the field is reused for this call.
        subscriptionCall?.unsubscribe()
        val call = VelrivelServiceUsers.apiLogin(this, param)
        subscriptionCall = VelrivelService.service(call, {
            user = it
            val storeId = it.selectedStoreId
            signUpPreviousSession(storeId)
        }) {
            Theme.hudDismiss(hud)
        }
    }

    /**
     * The previous session is fetched with the stored token and saved, and then the store and the
     * user profile are requested together through one zipped call.
     */
    private fun signUpPreviousSession(storeId: String) {
        val call = VelrivelServiceSessions.getPreviousSession(this, Preferences.getToken(this))
        subscriptionCall = VelrivelService.service(call, {
            Preferences.setSession(this@VerifyEmailActivity, it)
            subscriptionCall?.unsubscribe()
            val callTwo = VelrivelServiceStores.getStoreById(this@VerifyEmailActivity, storeId)
            val callThree = VelrivelServiceUsers.userMe(this@VerifyEmailActivity, Preferences.getToken(this@VerifyEmailActivity))
            subscriptionCall = NetworkRequest.asyncZipTaskForTwo(callTwo, callThree, {
                Theme.hudDismiss(hud)
                // object1 and object2 follow the order in which callTwo (store) and callThree
                // (user) were passed to asyncZipTaskForTwo.
                val stores = it.`object1` as Stores
                val obtainedUser = it.`object2` as Me
                // The first store item becomes the user store, and its id is used for the fraud
                // prevention lookup; with null or empty items both are skipped, but navigation
                // still happens.
                if (stores.items != null && stores.items.isNotEmpty()) {
                    Preferences.setUserStore(this@VerifyEmailActivity, stores.items[0])
                    val lStoreId = stores.items[0].id
                    spcAldabexFraudPreventionApiCall(lStoreId)
                }
                Preferences.setUserMeSessions(this@VerifyEmailActivity, obtainedUser)
                // Marks the user as signed in rather than a guest before MainActivity starts.
                Preferences.setGuestLogin(this@VerifyEmailActivity, false)
                var intent = Intent(this@VerifyEmailActivity, MainActivity::class.java)
                // This flag tells MainActivity that the user arrived from signup.
                intent.putExtra("velrivel.com.from.signup", true)
                intent.putExtra("selectedstore", subApp as Parcelable?)
                startActivity(intent)
            }, {
                Theme.hudDismiss(hud)
                handleAlertDialog(AlertDialogs.throwableToResponseError(it))
            })
        }) {
            Theme.hudDismiss(hud)
            handleAlertDialog(it)
        }
    }

    private var spcAldabexFraudPrevention: ServiceProviderConfigurations? = null
    private var identifierAldabex: String = ""

    /**
     * Fetches the service provider configuration of type "fraud_prevention" for the store; it runs
     * while MainActivity is already starting and replaces the zipped subscription in
     * subscriptionCall.
     */
    private fun spcAldabexFraudPreventionApiCall(storeId: String) {
        val CALL_FRAUD_PREVENTION = "fraud_prevention"
        val call = VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(this, CALL_FRAUD_PREVENTION, null, storeId)
        subscriptionCall = VelrivelService.service(call, {
            spcAldabexFraudPrevention = it
            // getFraudPrevention turns the fetched configuration into a provider identifier, which
            // is compared below.
            identifierAldabex = AldabexEventManager.shared.getFraudPrevention(this, spcAldabexFraudPrevention)
            // Navigation is reported to AldabexEventManager only when the configured provider is
            // exactly "aldabex".
            if(identifierAldabex.equals("aldabex")) {
                AldabexEventManager.shared.ftrSDKNavigationTypeApp(this, user)
            }
        }) {
            handleAlertDialog(AlertDialogs.throwableToResponseError(it))
        }
    }

    // Close activity
    fun dismiss() {
        // Returns RESULT_CANCELED to the caller along with the original intent.
        setResult(RESULT_CANCELED, intent)
        finish()
    }

    // Resend email call with error alert dialog
    private fun resendEmail() {
        // Runs login and shows the notice straight away, without waiting for that request to
        // finish.
        login()
        AlertDialogs.simpleErrorDialog(this, this.resources.getString(R.string.verify_resend_email)).show()
    }

    // Submit with hold up dialog
    fun submit() {
        // The request starts first, and then the keyboard closes and the hud appears; callbacks in
        // the chain dismiss the hud.
        verifyCode()
        closeKeyBoard()
        hud.setLabel(resources.getString(R.string.hud_verifying))
        hud.show()
    }

    /**
     * Pending requests are cancelled so their callbacks cannot act on a destroyed activity, and
     * the hud is dismissed so it does not outlive the window.
     */
    override fun onDestroy() {
        if (subscriptionCall != null) {
            subscriptionCall!!.unsubscribe()
        }
        if (subscriptionUpdateUser != null) {
            subscriptionUpdateUser!!.unsubscribe()
        }
        Theme.hudDismiss(hud)
        super.onDestroy()
    }
}
