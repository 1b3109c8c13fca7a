/*
 * Lets the user verify the phone number of an address passed in the launching intent. It first
 * asks the server to send a code by text message or voice call, then submits the code the user
 * types, and on success reloads the user profile and opens the main screen. onCreate must read the
 * address before prepareViewTheme fills the phone field and wires the three buttons. All requests
 * share one subscription slot: each new request cancels the previous one, and onDestroy cancels
 * whatever is still pending.
 */
package com.velrivel.android.consumer

import android.app.ActivityManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager

import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers
import com.velrivel.android.consumer.databinding.ActivityPhoneValidateBinding
import com.velrivel.android.consumer.databinding.ContentPhoneValidateBinding
import com.velrivel.android.consumer.helper.AlertDialogs
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.model.user.me.Me
import com.velrivel.android.consumer.model.useraddress.UserAddress
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.ViewTheme

import okhttp3.ResponseBody

import rx.Subscription

class PhoneValidateActivity : BaseActivity(), ViewTheme {
    private var binding: ActivityPhoneValidateBinding? = null
    private var contentBinding: ContentPhoneValidateBinding? = null
    /**
     * The single in-flight request; every request method unsubscribes the old value before storing
     * a new one, so only the latest callbacks can run.
     */
    private var subscription: Subscription? = null
    /**
     * Address read from the intent; when it or its phone is null, the text, voice and confirm
     * actions do nothing after the code check.
     */
    private var userAddress: UserAddress? = null
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPhoneValidateBinding.inflate(layoutInflater)
        contentBinding = binding!!.contentPhoneValidate
        setContentView(binding!!.root)
        val intent = intent
        // API 33 and later use the typed getParcelableExtra overload, and older releases use the
        // deprecated untyped one; the key "settings_address" must match the extra the caller puts.
        userAddress = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("settings_address", UserAddress::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra("settings_address")
        }
        // prepareViewTheme runs after userAddress is set because it copies the phone number into
        // the field.
        prepareViewTheme()
        initToolbar()
    }

    fun initToolbar() {
        setSupportActionBar(binding!!.toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(ColorDrawable(Theme.navBarColor))
            // The back icon resource must be a LayerDrawable or this cast throws; it is then
            // tinted with the theme white using SRC_ATOP, which keeps the icon's shape and
            // replaces its color.
            val upArrow =
                ResourcesCompat.getDrawable(resources, R.drawable.ic_menu_back, null) as LayerDrawable?
            if (upArrow != null) {
                upArrow.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    Theme.whiteColor,
                    BlendModeCompat.SRC_ATOP
                )
            }
            actionBar.setHomeAsUpIndicator(upArrow)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowTitleEnabled(false)
        }
        // Sets a white background for this task in the recent-apps screen; the builder exists only
        // from API 33, so older releases use the deprecated constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            setTaskDescription(
                ActivityManager.TaskDescription.Builder().setBackgroundColor(Color.WHITE).build()
            )
        } else {
            @Suppress("DEPRECATION")
            setTaskDescription(ActivityManager.TaskDescription(null, null, Color.WHITE))
        }
        val contentView = findViewById<View>(android.R.id.content)
        if (contentView != null) {
            val window = window
            // The status bar color only takes effect while this window flag is set, so the flag is
            // added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Theme.navBarColor
        }
    }

    override fun onStart() {
        super.onStart()
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_ph, menu)
        return true
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes this screen instead of navigating to a parent activity.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun prepareViewTheme() {
        if (null != userAddress && null != userAddress!!.phone) {
            contentBinding!!.phone.setText(userAddress!!.phone)
        }
        contentBinding!!.btnText.setBackgroundColor(Theme.primaryColor)
        contentBinding!!.btnText.setTextColor(Theme.whiteColor)
        contentBinding!!.btnVoice.setBackgroundColor(Theme.primaryColor)
        contentBinding!!.btnVoice.setTextColor(Theme.whiteColor)
        contentBinding!!.btnConfirm.setBackgroundColor(Theme.primaryColor)
        contentBinding!!.btnConfirm.setTextColor(Theme.whiteColor)
        // Each button only forwards to its handler, so the request logic stays in the private
        // methods below.
        contentBinding!!.btnText.setOnClickListener(View.OnClickListener {
            onClickText()
        })
        contentBinding!!.btnVoice.setOnClickListener(View.OnClickListener {
            onClickVoice()
        })
        contentBinding!!.btnConfirm.setOnClickListener(View.OnClickListener {
            onClickConfirm()
        })
    }

    /**
     * Asks for a code sent by text message. On success the verify section is hidden and the
     * confirm section shown so the code can be typed; on error the loading indicator is dismissed
     * and handleAlertDialog reports the failure.
     */
    private fun onClickText() {
        if (null != userAddress && null != userAddress!!.phone) {
            hud!!.setLabel(resources.getString(R.string.hud_loading_verify))
            hud!!.show()
            // Cancels any earlier request so its callbacks cannot switch sections or dismiss the
            // indicator for this new one.
            if (null != subscription) {
                subscription!!.unsubscribe()
            }
            val observable =
                VelrivelServiceUsers.postPhoneVerify(this, userAddress!!.phone, "text")
            subscription = VelrivelService.service<ResponseBody?>(observable, { o ->
                contentBinding!!.lVerify.visibility = View.GONE
                contentBinding!!.lConfirm.visibility = View.VISIBLE
                Theme.hudDismiss(hud)
            }) { e ->
                Theme.hudDismiss(hud)
                handleAlertDialog(e)
            }
        }
    }

    /**
     * Runs only after a successful confirm: loads the current user with the stored token and saves
     * it with setUserMeSessions, then opens MainActivity with "Bundle_View_More_Tab" set to true.
     * This screen is not finished here, and no loading indicator is shown.
     */
    private fun refreshSession() {
        if (null != subscription) {
            subscription!!.unsubscribe()
        }
        val observable = VelrivelServiceUsers.userMe(this, Preferences.getToken(this))
        subscription = VelrivelService.service<Me>(observable, { o ->
            Preferences.setUserMeSessions(this, o)
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("Bundle_View_More_Tab", true)
            startActivity(intent)
        }) { e -> handleAlertDialog(e) }
    }

    /**
     * Same flow as onClickText, but passes "voice" so the code is delivered by a call.
     */
    private fun onClickVoice() {
        if (null != userAddress && null != userAddress!!.phone) {
            hud!!.setLabel(resources.getString(R.string.hud_loading_verify))
            hud!!.show()
            if (null != subscription) {
                subscription!!.unsubscribe()
            }
            val observable = VelrivelServiceUsers.postPhoneVerify(
                this, userAddress!!.phone, "voice"
            )
            subscription = VelrivelService.service<ResponseBody?>(observable, { o ->
                contentBinding!!.lVerify.visibility = View.GONE
                contentBinding!!.lConfirm.visibility = View.VISIBLE
                Theme.hudDismiss(hud)
            }) { e ->
                Theme.hudDismiss(hud)
                handleAlertDialog(e)
            }
        }
    }

    /**
     * Submits the typed code for the stored phone. A code that DataHelper.isNullOrEmpty rejects
     * shows an error dialog and stops before any request is made.
     */
    private fun onClickConfirm() {
        val code = contentBinding!!.editCode.getText().toString()
        if (DataHelper.isNullOrEmpty(code)) {
            AlertDialogs.simpleErrorDialog(
                this, resources.getString(R.string.pls_enter_a_code)
            ).show()
            return
        }
        if (null != userAddress && null != userAddress!!.phone) {
            hud!!.setLabel(resources.getString(R.string.hud_loading_confirm))
            hud!!.show()
            if (null != subscription) {
                subscription!!.unsubscribe()
            }
            val observable =
                VelrivelServiceUsers.postPhoneConfirm(this, userAddress!!.phone, code)
            subscription = VelrivelService.service<ResponseBody?>(observable, { o ->
                Theme.hudDismiss(hud)
                // The indicator is dismissed before refreshSession, which stores its own request
                // in subscription in place of this finished one.
                refreshSession()
            }) { e ->
                Theme.hudDismiss(hud)
                handleAlertDialog(e)
            }
        }
    }

    public override fun onDestroy() {
        // Cancels a pending request so no callback touches views after the activity is gone.
        if (null != subscription) {
            subscription!!.unsubscribe()
        }
        super.onDestroy()
    }
}
