/*
 * Lets a user ask for a password reset by email. onCreate shows a progress bar, then either uses
 * the cached store configuration or fetches one by asset key and saves it before setUpView applies
 * the store colours and themes the form. submit checks the email field, posts it, and on success
 * opens ResetPasswordActivity with that email, while failures appear as a dialog. A single
 * Subscription field holds whichever request is live, and it is unsubscribed before each new
 * submit and in onDestroy.
 */
package com.velrivel.android.consumer

import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.core.view.isVisible

import com.bumptech.glide.Glide
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceStores
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers
import com.velrivel.android.consumer.api.utils.AppProperties
import com.velrivel.android.consumer.databinding.ActivityForgotPasswordBinding
import com.velrivel.android.consumer.databinding.ContentForgotPasswordBinding
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.model.store.configuration.Configuration
import com.velrivel.android.consumer.model.subapps.SubApp
import com.velrivel.android.consumer.utils.ParamsKt
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.Validation
import com.velrivel.android.consumer.utils.ViewTheme
import com.velrivel.android.consumer.utils.color.AssetColorDrawable

import rx.Subscription

class ForgotPasswordActivity : BaseActivity(), ViewTheme {

    /**
     * Holds the configuration request first and later each reset request; only the most recent one
     * is kept.
     */
    private var subscriptionCall: Subscription? = null

    private var storeConfiguration: Configuration? = null

    private var subApp: SubApp? = null
    var binding: ActivityForgotPasswordBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityForgotPasswordBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        binding?.run {
            contentForgotPassword.lProgressBar.visibility = View.VISIBLE
        }

        initToolbar()

        storeConfiguration = Preferences.getStoreConfiguration(this)

        if (null != storeConfiguration) {
            setUpView()
        } else {
            // With a store selector, the key is the current asset saved in preferences; without
            // one, it is the app's own asset key.
            assetsConfiguration(
                if (AppProperties.storeSelectorRequired(this)) {
                    Preferences.getCurrentAssetKey(this)
                } else {
                    AppProperties.assetKey(this)
                }
            )
        }
    }

    private fun assetsConfiguration(assetKey: String?) {
        // On success the configuration is saved to Preferences before the view is set up, so later
        // reads from getStoreConfiguration find it. On failure a dialog appears and the progress
        // bar stays visible.
        subscriptionCall = VelrivelService.service(VelrivelServiceStores.getConfiguration(this, assetKey), {
            Preferences.setStoreConfiguration(this, it)

            storeConfiguration = it

            setUpView()
        }, {
            handleAlertDialog(it, BaseActivity.ErrorDisplayType.DIALOG)
        })
    }

    /**
     * Colours are updated before prepareViewTheme so that the submit button background uses the
     * store's primary colours.
     */
    fun setUpView() {
        Theme.updateApplicationColors(
            storeConfiguration
        )
        prepareViewTheme()
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * The click listeners are attached only here, so the dismiss and submit buttons do nothing
     * until a configuration is available.
     */
    override fun prepareViewTheme() {
        binding?.run {
            contentForgotPassword.run {
                email.setCompoundDrawables(
                    null, null, null, null
                )

                AssetColorDrawable.setButtonBackgroundDrawable(
                    submit, Theme.primaryColor, Theme.primaryDarkColor
                )

                logoDisplay(this)

                lProgressBar.visibility = View.GONE
            }
            binding?.contentForgotPassword?.lDismiss?.setOnClickListener { dismiss() }
            binding?.contentForgotPassword?.submit?.setOnClickListener { submit() }
        }
    }

    private fun logoDisplay(contentBinding: ContentForgotPasswordBinding) {
        // Without a store selector a bundled logo is replaced by the sub app name
        if (contentBinding.logo.drawable != null && !AppProperties.storeSelectorRequired(this)) {
            contentBinding.logo.isVisible = false
            contentBinding.name.isVisible = true

            subApp = Preferences.getSelectedSubApp(this)

            subApp?.run {
                name?.run {
                    contentBinding.name.text = this
                }
            }
            return
        }

        // Otherwise the "3x" entry of the configuration logos is loaded with Glide, skipped when
        // the activity is finishing. A missing logo set or missing 3x key leaves the image view
        // untouched.
        DataHelper.getLogos(storeConfiguration)?.run {
            get("3x")?.asString?.run {
                if (!this@ForgotPasswordActivity.isFinishing) {
                    Glide.with(this@ForgotPasswordActivity).load(this).into(contentBinding.logo)
                }
            }
        }
    }

    private fun initToolbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            setTaskDescription(
                ActivityManager.TaskDescription.Builder()
                    .setBackgroundColor(Color.WHITE)
                    .build()
            )
        } else {
            @Suppress("DEPRECATION")
            setTaskDescription(
                ActivityManager.TaskDescription(
                    null,
                    null,
                    Color.WHITE
                )
            )
        }

        if (findViewById<View>(android.R.id.content) != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Theme.navBarColor
        }
    }

    /**
     * Each validation helper returns true when the check fails, which ends the submit. The empty
     * check runs first, so an empty field gets the required message rather than the format
     * message.
     */
    fun submit() {
        binding?.contentForgotPassword?.email?.let { email ->
            if (Validation.isEmptyWithMsg(this, email, resources.getString(R.string.lbl_email) + " " + resources.getString(R.string.is_required))) {
                return
            }

            if (Validation.isNotValidEmail(this, email.text, resources.getString(R.string.lbl_email))) {
                return
            }

            hud.setLabel(resources.getString(R.string.hud_requesting_reset))
            hud.show()

            ParamsKt().params.apply {
                this["email"] = email.text.toString()
            }.run {
                // Cancelling the earlier request means only the latest reset callback can open the
                // next screen.
                subscriptionCall?.unsubscribe()

                // On success the HUD closes and ResetPasswordActivity starts with the email extra,
                // while this activity stays in the back stack. On failure the HUD closes and the
                // error appears in a dialog.
                subscriptionCall = VelrivelService.service(VelrivelServiceUsers.postForgotPassword(this@ForgotPasswordActivity, this), {
                    hud.dismiss()

                    Intent(this@ForgotPasswordActivity, ResetPasswordActivity::class.java).let {
                        it.putExtra("email", email.text.toString())

                        startActivity(it)
                    }
                }, {
                    Theme.hudDismiss(hud)

                    handleAlertDialog(it, BaseActivity.ErrorDisplayType.DIALOG)
                })
            }
        }
    }

    fun dismiss() {
        // Returns RESULT_CANCELED with the launching intent as the result data.
        setResult(Activity.RESULT_CANCELED, intent)

        finish()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Unsubscribing here stops a pending configuration or reset callback from running after
        // the activity is destroyed; the HUD is then dismissed.
        if (null != subscriptionCall) {
            subscriptionCall!!.unsubscribe()
        }

        Theme.hudDismiss(hud)
    }

}
