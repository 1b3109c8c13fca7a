/*
 * Shows the signed-in user's saved payment methods, lets them add one through the payment types
 * that allow saving, and lets them delete one after a confirmation. onCreate resolves a store id
 * and calls init, which loads payment-type tags, default delivery addresses and the store-setting
 * configuration together; its success handler calls onRefresh, which loads the saved methods and
 * rebuilds the list in prepareViewTheme. Adding goes through a bottom sheet when several types
 * qualify, whose choice arrives as an EventBus event, or straight to PaymentMethodActivity when
 * exactly one does. Any return from that screen, and every successful delete, calls onRefresh
 * again.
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

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.velrivel.android.consumer.adapter.PaymentMethodsAdapter
import com.velrivel.android.consumer.api.NetworkRequest
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceProviderConfigurations
import com.velrivel.android.consumer.api.services.VelrivelServiceStores
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers
import com.velrivel.android.consumer.databinding.ActivityPaymentMethodsBinding
import com.velrivel.android.consumer.databinding.ContentPaymentMethodsBinding
import com.velrivel.android.consumer.helper.AlertDialogs
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.helper.GoogleCaptcha
import com.velrivel.android.consumer.helper.events.PaymentTypeSelectedEvent
import com.velrivel.android.consumer.helper.fragments.SavedPaymentTypeBottomFragment
import com.velrivel.android.consumer.model.paymentmethods.PaymentMethod
import com.velrivel.android.consumer.model.paymentmethods.PaymentMethods
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations
import com.velrivel.android.consumer.model.store.configuration.Configuration
import com.velrivel.android.consumer.model.tags.Tag
import com.velrivel.android.consumer.model.tags.Tags
import com.velrivel.android.consumer.model.user.me.Me
import com.velrivel.android.consumer.model.useraddress.UserAddresses
import com.velrivel.android.consumer.utils.SwipeMenuRecyclerView
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.ViewTheme
import com.velrivel.android.consumer.utils.color.AssetColorDrawable
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.kprogresshud.KProgressHUD

import java.util.ArrayList
import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rx.Subscription

class PaymentMethodsActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener, ViewTheme {
    private var me: Me? = null
    private var paymentMethods: PaymentMethods? = null
    /**
     * Stays null until init succeeds, and addNewPaymentMethod does nothing while it is null.
     */
    private var paymentTypeList: ArrayList<Tag>? = null
    private var userAddresses: UserAddresses? = null
    /**
     * Each request overwrites this, so onDestroy unsubscribes only the most recent one.
     */
    private var subscriptionCall: Subscription? = null
    private lateinit var binding: ActivityPaymentMethodsBinding
    private lateinit var contentBinding: ContentPaymentMethodsBinding
    private var storeConfiguration: Configuration? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPaymentMethodsBinding.inflate(layoutInflater)
        contentBinding = binding.contentPaymentMethods
        setContentView(binding.root)
        contentBinding.swipeContainer.setOnRefreshListener(this)
        storeConfiguration = Preferences.getStoreConfiguration(this)
        me = Preferences.getUserMeSessions(this)
        // The store comes from the signed-in user's store or, failing that, the guest's selected
        // store.
        val store = Preferences.getUserStore(this) ?: Preferences.getGuestSelectedStore(this)

        // The fallbacks run in order and end at an empty string. For example, with no stored
        // store, no selectedStoreId and no guest session, init is called with "".
        val storeId: String = store?.id
            ?: me?.selectedStoreId
            ?: Preferences.getGuestSelectedStore(this)?.id
            ?: Preferences.getGuestSession(this)?.storeId ?: ""

        contentBinding.addPaymentMethod.setOnClickListener { addNewPaymentMethod() }
        initToolbar()
        init(storeId)
    }

    private fun init(storeId: String) {
        hud = KProgressHUD.create(this)
            .setLabel(resources.getString(R.string.hud_getting_payment_types))
            .setCancellable(false)
        hud.show()
        val obsTags = VelrivelServiceStores.getTags(this, storeId, "payment_type", HashMap<String, Any>())
        val obsUserAddresses = VelrivelServiceUsers.getDefaultDeliveryUserAddresses(this)
        val obsOrderType = VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(
            this,
            "store_setting",
            "my_account_settings",
            null,
            storeId
        )
        // The three requests are zipped, so this success handler runs once, after all three have
        // answered. Any single failure goes to the error handler instead.
        subscriptionCall = NetworkRequest.asyncZipTaskForThree(
            obsTags, obsUserAddresses, obsOrderType,
            { result ->
                Theme.hudDismiss(hud)
                val tags = result.object1 as Tags
                userAddresses = result.object2 as UserAddresses
                // The store-setting configuration is checked before the list loads, so the add
                // controls are hidden before the first result is shown.
                checkBlockAddPaymentMethod(result.object3 as ServiceProviderConfigurations)

                paymentTypeList = ArrayList()
                // Only payment types that allow saving a payment method are offered
                tags.items.forEach { item ->
                    val config = item.config
                    // A tag qualifies only if allow_saved_payment is present, not JSON null, a
                    // primitive and true. A tag with no config, or with "allow_saved_payment":
                    // false, is left out.
                    if (config != null && config.has("allow_saved_payment")
                        && !config.get("allow_saved_payment").isJsonNull
                        && config.get("allow_saved_payment").isJsonPrimitive
                        && config.get("allow_saved_payment").asBoolean
                    ) {
                        paymentTypeList?.add(item)
                    }
                }

                // The saved methods are loaded only after the payment types are known, so adding
                // works by the time the list appears.
                onRefresh()
            }
        ) { e ->
            Theme.hudDismiss(hud)
            handleAlertDialog(AlertDialogs.throwableToResponseError(e))
        }
    }

    /**
     * Hides the add button and the toolbar add action, and swaps the empty-list text, but only
     * when the first configuration item's config sets the block flag true and the user's
     * allowSavePaymentUnderMyAccount is exactly false. A null user or a null flag leaves
     * everything visible.
     */
    private fun checkBlockAddPaymentMethod(spcStoreSettingConfig: ServiceProviderConfigurations?) {
        spcStoreSettingConfig?.items?.firstOrNull()?.json?.getAsJsonObject("config")?.let {
            if (it.has("block_saving_payment_from_my_account_unless_order_closed_by_store")) {
                // A missing or JSON-null value is read as false.
                val configValue: Boolean = it.get("block_saving_payment_from_my_account_unless_order_closed_by_store")
                    ?.takeUnless { value -> value.isJsonNull }?.asBoolean ?: false
                if (me?.allowSavePaymentUnderMyAccount == false && configValue) {
                    contentBinding.addPaymentMethod.visibility = View.GONE
                    contentBinding.paymentMethodsNoneText.setText(R.string.lbl_payment_methods_place_order)
                    // The action view exists only if the options menu has already been laid out.
                    // Otherwise findViewById returns null and this step is skipped.
                    findViewById<ActionMenuItemView>(R.id.action_add)?.visibility = View.GONE
                }
            }
        }
    }

    fun initToolbar() {
        val toolbarTitle = binding.toolbarTitle
        toolbarTitle.text = resources.getString(R.string.lbl_my_payment_methods)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.let {
            it.setBackgroundDrawable(ColorDrawable(Theme.navBarColor))
            // The back icon is cast to LayerDrawable and tinted with the theme's white using
            // SRC_ATOP, so only its drawn pixels take the colour.
            val icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_menu_back, null) as LayerDrawable?
            icon?.setColorFilter(
                BlendModeColorFilterCompat
                    .createBlendModeColorFilterCompat(
                        Theme.whiteColor,
                        BlendModeCompat.SRC_ATOP
                    )
            )
            it.setHomeAsUpIndicator(icon)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowTitleEnabled(false)
        }

        // Theme the task description and the status bar
        setTaskDescription(
            if (Build.VERSION.SDK_INT >= 33) {
                ActivityManager.TaskDescription.Builder().setBackgroundColor(Color.WHITE).build()
            } else {
                ActivityManager.TaskDescription(null, null, Color.WHITE)
            }
        )
        if (findViewById<View>(android.R.id.content) != null) {
            val window = window
            // This flag is needed for statusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Theme.navBarColor
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_payment_methods, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val addPaymentItem = menu.findItem(R.id.action_add)
        // Visibility follows only the UI configuration checked by isAddPaymentDisabled. The block
        // applied in checkBlockAddPaymentMethod is not consulted here.
        addPaymentItem.isVisible = !isAddPaymentDisabled()
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Leaving through the up arrow always reports RESULT_CANCELED to the caller.
                setResult(RESULT_CANCELED)
                super.finish()
            }

            R.id.action_add -> {
                addNewPaymentMethod()
            }

            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    fun addNewPaymentMethod() {
        // A guest gets only a message and never reaches the payment-type choice.
        if (Preferences.getGuestLogin(this)) {
            AlertDialog.Builder(this)
                .setMessage(resources.getString(R.string.msg_pls_login_to_add_payment_methods))
                .setPositiveButton(resources.getString(R.string.ok), null)
                .create()
                .show()
        } else {
            // With zero qualifying types, and also before init has finished, nothing happens.
            val paymentTypeList = paymentTypeList ?: return
            if (paymentTypeList.size > 1) {
                val fm = supportFragmentManager
                val savedPaymentTypeFragment =
                    SavedPaymentTypeBottomFragment.newInstance(this, paymentTypeList)
                savedPaymentTypeFragment.show(fm, savedPaymentTypeFragment.tag)
            } else if (paymentTypeList.size == 1) {
                val intent = Intent(this, PaymentMethodActivity::class.java)
                // The chosen tag goes under "payment_type". The first default delivery address is
                // attached only when one was loaded.
                intent.putExtra("payment_type", paymentTypeList[0])
                userAddresses?.items?.firstOrNull()?.let {
                    intent.putExtra("velrivel.com.user.addresses", it)
                }
                activityResultLauncher.launch(intent)
            }
        }
    }

    /**
     * The subscriber runs on an EventBus background thread and builds the same intent as the
     * single-type path in addNewPaymentMethod.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onPaymentTypeSelected(paymentTypeSelectedEvent: PaymentTypeSelectedEvent?) {
        paymentTypeSelectedEvent?.paymentType?.let { paymentType ->
            val intent = Intent(this, PaymentMethodActivity::class.java)
            intent.putExtra("payment_type", paymentType)
            userAddresses?.items?.firstOrNull()?.let {
                intent.putExtra("velrivel.com.user.addresses", it)
            }
            activityResultLauncher.launch(intent)
        }
    }

    override fun onStart() {
        super.onStart()
        // The check prevents a second registration when the activity starts again after being
        // stopped.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    /**
     * Registered as a property initializer, so registration happens while the activity is being
     * constructed, before it starts. The callback ignores the result code, so even a cancelled add
     * reloads the list.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { onRefresh() }

    fun onDeletePaymentMethod(paymentMethod: PaymentMethod) {
        hud = KProgressHUD.create(this)
            .setLabel(resources.getString(R.string.hud_deleting_payment_method))
            .setCancellable(false)
        hud.show()
        val obsDeletePaymentMethod = VelrivelServiceUsers.deletePaymentMethod(this, paymentMethod.id)
        // Success reloads the whole list rather than removing the row locally.
        subscriptionCall = VelrivelService.service(
            obsDeletePaymentMethod,
            {
                Theme.hudDismiss(hud)
                onRefresh()
            },
            { e ->
                Theme.hudDismiss(hud)
                // A captcha_required error runs the captcha for the user's store. On success the
                // same delete is retried, which recurses until the server accepts or another error
                // comes back.
                if (!DataHelper.isNullOrEmpty(e.errorCode) && e.errorCode == "captcha_required") {
                    GoogleCaptcha.shared.execute(object : GoogleCaptcha.OnTaskCompleted {
                        override fun onSuccess() {
                            onDeletePaymentMethod(paymentMethod)
                        }

                        override fun onFail(er: String) {
                            // The captcha's failure message replaces the error's message before it
                            // is shown as a dialog.
                            e.setErrorMessage(er)
                            handleAlertDialog(
                                AlertDialogs.throwableToResponseError(e),
                                BaseActivity.ErrorDisplayType.DIALOG
                            )
                        }
                    }, me?.storeId)
                } else {
                    handleAlertDialog(e)
                }
            }
        )
    }

    override fun prepareViewTheme() {
        // A null result, or a result with no items, takes the empty branch.
        if (paymentMethods?.items?.isNotEmpty() == true) {
            contentBinding.lEmpty.visibility = View.GONE
            // A new adapter is built on every load. Its row callback asks for confirmation, and
            // only the positive button starts the delete.
            val paymentMethodAdapter =
                PaymentMethodsAdapter(paymentMethods) { paymentMethod ->
                    AlertDialog.Builder(this)
                        .setTitle(resources.getString(R.string.delete_payment_method_confirmation))
                        .setMessage(resources.getString(R.string.msg_ok_to_delete_payment_method))
                        .setCancelable(false)
                        .setPositiveButton(resources.getString(R.string.txt_btn_delete)) { _, _ ->
                            onDeletePaymentMethod(
                                paymentMethod!!
                            )
                        }
                        .setNegativeButton(resources.getString(R.string.cancel)) { dialogInterface, _ ->
                            dialogInterface.cancel()
                        }
                        .show()
                }

            val paymentMethodsList =
                findViewById<SwipeMenuRecyclerView>(R.id.payment_methods_list)!!
            paymentMethodsList.setHasFixedSize(true)
            val mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this)
            paymentMethodsList.layoutManager = mLayoutManager
            paymentMethodsList.adapter = paymentMethodAdapter
            val itemAnimator = paymentMethodsList.itemAnimator
            // Turning off change animations stops rows from cross-fading when the adapter reports
            // an item change.
            if (itemAnimator is SimpleItemAnimator) itemAnimator.supportsChangeAnimations = false
        } else {
            // The rows of an earlier load (such as the method just deleted) go with the list.
            findViewById<SwipeMenuRecyclerView>(R.id.payment_methods_list)?.adapter = null
            contentBinding.lEmpty.visibility = View.VISIBLE
            AssetColorDrawable.setButtonBackgroundDrawable(
                contentBinding.addPaymentMethod,
                Theme.primaryColor, Theme.primaryDarkColor
            )
            // In the empty state the button follows the UI configuration. This can show the button
            // again after checkBlockAddPaymentMethod hid it.
            contentBinding.addPaymentMethod.visibility =
                if (isAddPaymentDisabled()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Reads modules.account.modules.paymentMethodList.disableAddPayment from the stored UI config.
     * If any level is missing, the result stays false. For example,
     * {"modules":{"account":{"modules":{"paymentMethodList":{"disableAddPayment":true}}}}} gives
     * true.
     */
    private fun isAddPaymentDisabled(): Boolean {
        var disableAddPayment = false
        val config = Preferences.getUIConfig(this)
        config?.config?.getAsJsonObject("modules")?.getAsJsonObject("account")
            ?.getAsJsonObject("modules")?.getAsJsonObject("paymentMethodList")
            ?.get("disableAddPayment")?.let { disableAddPayment = it.asBoolean }
        return disableAddPayment
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the guarded registration in onStart, so the activity stops receiving
        // payment-type events once destroyed.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        subscriptionCall?.unsubscribe()
        // Dismissing the progress HUD here keeps it from outliving the activity when a request is
        // still pending.
        Theme.hudDismiss(hud)
    }

    override fun onRefresh() {
        // The swipe spinner stops at once, because the progress HUD shows the loading state
        // instead.
        contentBinding.swipeContainer.isRefreshing = false
        // This local holds a store, not the user, and hides the field of the same name. Its id
        // chooses whose saved methods are fetched.
        val me = Preferences.getUserStore(this) ?: Preferences.getGuestSelectedStore(this)

        hud = KProgressHUD.create(this)
            .setLabel(resources.getString(R.string.hud_loading_payment_methods))
            .setCancellable(false)
        hud.show()
        val obsPaymentMethods = VelrivelServiceUsers.getPaymentMethods(this, me?.id)
        subscriptionCall = VelrivelService.service(
            obsPaymentMethods,
            { result ->
                Theme.hudDismiss(hud)
                paymentMethods = result
                prepareViewTheme()
            }
        ) { e ->
            Theme.hudDismiss(hud)
            // Same captcha handling as in onDeletePaymentMethod, except that success repeats the
            // whole refresh and the captcha runs for this store's id.
            if (!DataHelper.isNullOrEmpty(e.errorCode) && e.errorCode == "captcha_required") {
                GoogleCaptcha.shared.execute(object : GoogleCaptcha.OnTaskCompleted {
                    override fun onSuccess() {
                        onRefresh()
                    }

                    override fun onFail(er: String) {
                        e.setErrorMessage(er)
                        handleAlertDialog(
                            AlertDialogs.throwableToResponseError(e),
                            BaseActivity.ErrorDisplayType.DIALOG
                        )
                    }
                }, me.id)
            } else {
                handleAlertDialog(e)
            }
        }
    }
}
