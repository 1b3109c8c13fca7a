/*
 * Lets a user enter a reset code and a new password, posts them to the reset-password call and, on
 * success, sends the same map to the update-user call. The returned Me drives a zipped fetch of
 * the selected store and shopping list, whose first items are saved to Preferences. Whether that
 * fetch succeeds or fails, a confirmation dialog follows, and its button stores the session and
 * opens MainActivity. The two Subscription fields are shared across these steps and cancelled in
 * onDestroy, and the hud shown in submit is dismissed on each error path and before the dialog.
 */
package com.velrivel.android.consumer

import android.app.ActivityManager
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.bumptech.glide.Glide
import com.velrivel.android.consumer.api.NetworkRequest
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceLists
import com.velrivel.android.consumer.api.services.VelrivelServiceStores
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers
import com.velrivel.android.consumer.api.utils.AppProperties
import com.velrivel.android.consumer.databinding.ActivityResetPasswordBinding
import com.velrivel.android.consumer.databinding.AlertResetPasswordBinding
import com.velrivel.android.consumer.databinding.ContentResetPasswordBinding
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.model.shopping.ShoppingLists
import com.velrivel.android.consumer.model.store.Stores
import com.velrivel.android.consumer.model.subapps.SubApp
import com.velrivel.android.consumer.model.user.me.Me
import com.velrivel.android.consumer.utils.ParamsKt
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.Validation
import com.velrivel.android.consumer.utils.ViewTheme
import com.velrivel.android.consumer.utils.color.AssetColorDrawable
import androidx.appcompat.app.AlertDialog
import rx.Observable
import rx.Subscription

class ResetPasswordActivity : BaseActivity(), ViewTheme {

    /**
     * Nullable, so every view access below goes through safe calls.
     */
    var binding: ActivityResetPasswordBinding? = null

    /**
     * Holds first the reset call and later the zipped store/list request from getStore, so one
     * unsubscribe cancels whichever is current.
     */
    private var subscriptionCall: Subscription? = null
    private var subscriptionUpdateUser: Subscription? = null

    private var subApp: SubApp? = null

    /**
     * Starts empty and changes only when the launching intent carries an "email" extra;
     * getStringExtra may return null, hence the nullable type.
     */
    private var email: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityResetPasswordBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        intent?.let {
            if (it.hasExtra("email")) {
                email = it.getStringExtra("email")
            }
        }

        initToolbar()

        // Visible only until prepareViewTheme, which runs next, sets it to GONE.
        binding?.contentResetPassword?.lProgressBar?.visibility = View.VISIBLE

        prepareViewTheme()
    }

    override fun onStart() {
        super.onStart()

    }

    override fun prepareViewTheme() {
        binding?.contentResetPassword?.let { contentBinding ->
            /** binding clean assets icons */
            contentBinding.resetCode.setCompoundDrawables(null,null,null,null)
            contentBinding.newPassword.setCompoundDrawables(null,null,null,null)

            AssetColorDrawable.setButtonBackgroundDrawable(contentBinding.submit, Theme.primaryColor, Theme.primaryDarkColor)

            logoDisplay(contentBinding)

            contentBinding.lProgressBar?.visibility = View.GONE

            contentBinding.lDismiss.setOnClickListener { dismiss() }
            contentBinding.submit.setOnClickListener { submit() }
        }
    }

    private fun logoDisplay(resetPasswordBinding: ContentResetPasswordBinding) {
        /** theme logo */
        if (resetPasswordBinding.logo.drawable == null || AppProperties.storeSelectorRequired(this)) {
            // Only the "3x" entry is used; if it is absent, nothing is loaded.
            DataHelper.getLogos(Preferences.getStoreConfiguration(this))?.get("3x")?.asString?.let {
                // Glide is not started for an activity that is already finishing.
                if (!isFinishing) {
                    Glide.with(this)
                        .load(it)
                        .into(resetPasswordBinding.logo)
                }
            }
        } else {
            resetPasswordBinding.logo.visibility = View.GONE
            resetPasswordBinding.name.visibility = View.VISIBLE
            subApp = Preferences.getSelectedSubApp(this)
            subApp?.let { app ->
                app.name?.let {
                    resetPasswordBinding.name.text = it
                }
            }
        }
    }

    private fun initToolbar() {
        // Android 13 and later use the builder; older versions use the deprecated constructor.
        // Both give the task a white background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            setTaskDescription(ActivityManager.TaskDescription.Builder().setBackgroundColor(Color.WHITE).build())
        else
            @Suppress("DEPRECATION") setTaskDescription(ActivityManager.TaskDescription(null,null,Color.WHITE))

        // status bar color change
        if (findViewById<View?>(android.R.id.content) != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Theme.navBarColor
        }
    }

    fun submit() {
        // Each check stops submit when it returns true; the message joins the field name and the
        // "is required" string with a space.
        if (Validation.isEmptyWithMsg(this, binding?.contentResetPassword?.resetCode, resources.getString(R.string.reset_code) + " " + resources.getString(R.string.is_required)))
            return

        if (Validation.isEmptyWithMsg(this, binding?.contentResetPassword?.newPassword, resources.getString(R.string.password) + " " + resources.getString(R.string.is_required)))
            return

        hud.setLabel(resources.getString(R.string.hud_resetting_password))
        hud.show()

        // The same map is later passed to both the reset call and the update call.
        val params = ParamsKt().params
        params["code"] = binding?.contentResetPassword?.resetCode?.text.toString()
        params["password"] = binding?.contentResetPassword?.newPassword?.text.toString()

        // Email is added only when non-empty, so a missing extra sends just code and password.
        email?.let {
            if (!it.isNullOrEmpty()) {
                params["email"] = it
            }
        }

        resetPassword(params)
    }

    private fun resetPassword(params: HashMap<String, String>) {
        // A second tap cancels the earlier in-flight reset before starting a new one.
        subscriptionCall?.unsubscribe()
        val observable = VelrivelServiceUsers.postResetPassword(this, params)
        subscriptionCall = VelrivelService.service(observable,
            {
                // Reuses the reset params, code and password included, for the user update.
                updateUser(params)
            },
            {
                Theme.hudDismiss(hud)
                handleAlertDialog(it, ErrorDisplayType.DIALOG)
            }
        )
    }

    private fun updateUser(params: HashMap<String, String>) {
        subscriptionUpdateUser?.unsubscribe()
        val observable = VelrivelServiceUsers.updateUser(this, params)
        subscriptionUpdateUser = VelrivelService.service(observable,
            {
                // A null Me ends the chain here, with no dialog.
                if (it != null) {
                    getStore(it)
                }
            },
            {
                Theme.hudDismiss(hud)
                handleAlertDialog(it, ErrorDisplayType.DIALOG)
            }
        )
    }

    private fun getStore(response: Me) {
        // Placeholder so the zip always has two sources; with no selected store, object1 is null
        // and the as? cast yields null stores.
        var obsForStore: Observable<*> = Observable.just(null)
        response.selectedStoreId?.let {
            obsForStore = VelrivelServiceStores.getStoreById(this, it)
        }

        // Requested even when either id is null.
        val obsForLists = VelrivelServiceLists.getShoppingList(this, response.selectedStoreId, response.lastUsedShoppingListId)

        subscriptionCall = NetworkRequest.asyncZipTaskForTwo(obsForStore, obsForLists,
            {
                val stores = it.object1 as? Stores
                val lists = it.object2 as ShoppingLists

                // Only the first store and the first list are saved.
                stores?.items?.firstOrNull()?.let { store ->
                    Preferences.setUserStore(this, store)
                }

                lists.items?.firstOrNull()?.let { list ->
                    Preferences.setLastUsedList(this, list)
                }

                continueSignIn(response)
            },
            {
                // A failed fetch still continues sign-in, leaving the saved store and list
                // unchanged.
                continueSignIn(response)
            }
        )
    }

    private fun continueSignIn(response: Me) {
        Theme.hudDismiss(hud)

        val mDialog = AlertDialog.Builder(this)
        val alertResetPasswordBinding = AlertResetPasswordBinding.inflate(layoutInflater)
        mDialog.setView(alertResetPasswordBinding.root)

        val alertDialog: Dialog = mDialog.create()

        // The dialog is skipped while finishing, but its views are still styled below.
        if (!isFinishing)
            alertDialog.show()

        alertResetPasswordBinding.resetCheck.setColorFilter(Theme.primaryColor, PorterDuff.Mode.SRC_ATOP)
        AssetColorDrawable.setButtonBackgroundDrawable(alertResetPasswordBinding.resetContinue, Theme.primaryColor, Theme.primaryDarkColor)

        // Continue button clicked
        alertResetPasswordBinding.resetContinue.setOnClickListener {
            // The session is saved only when Continue is tapped; MainActivity is started without
            // finishing this activity.
            Preferences.setUserMeSessions(this, response)
            startActivity(Intent(this, MainActivity::class.java))
        }
    }

    fun dismiss() {
        // Returns the original intent to the caller with a cancelled result.
        setResult(RESULT_CANCELED, intent)
        finish()
    }

    override fun onDestroy() {
        // Cancelling both subscriptions stops callbacks from showing dialogs or writing
        // Preferences after destroy.
        subscriptionCall?.unsubscribe()
        subscriptionUpdateUser?.unsubscribe()
        Theme.hudDismiss(hud)

        super.onDestroy()
    }
}
