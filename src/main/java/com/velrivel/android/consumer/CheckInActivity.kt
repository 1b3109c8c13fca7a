/*
 * Hosts the check-in navigation flow for a single order. onCreate reads the serialized check-in
 * JSON, the order id, the detail type and the parcelable order from the launching intent. If an id
 * arrived without an order, initCall fetches the order first; otherwise prepareViewTheme runs at
 * once. prepareViewTheme packs the collected fields into a Bundle that becomes the start arguments
 * of the nav_check_in graph, ties the action bar to the NavController and swaps the up icon per
 * destination. The subscription field holds the in-flight order request so it can be cancelled
 * before a new one starts and in onDestroy.
 */
package com.velrivel.android.consumer

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat.createBlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat.SRC_ATOP
import androidx.navigation.NavController
import androidx.navigation.Navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import androidx.navigation.ui.NavigationUI.navigateUp
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders
import com.velrivel.android.consumer.databinding.ActivityCheckInBinding
import com.velrivel.android.consumer.helper.AlertDialogs.simpleErrorDialog
import com.velrivel.android.consumer.helper.DataHelper.isNullOrEmpty
import com.velrivel.android.consumer.model.orders.Order
import com.velrivel.android.consumer.utils.ParamsKt
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.ViewTheme
import com.velrivel.android.consumer.utils.kprogresshud.KProgressHUD
import org.json.JSONException
import org.json.JSONObject
import rx.Observable
import rx.Subscription

class CheckInActivity : BaseActivity(), ViewTheme {
    private var navController: NavController? = null
    private var appBarConfiguration: AppBarConfiguration? = null
    /**
     * Filled either from the "order" extra or from the fetch in initCall; prepareViewTheme only
     * forwards it to the graph when it is non-null.
     */
    private var order: Order? = null
    /**
     * Parsed from the "spc.deserializer" extra; stays null when the extra is missing, judged empty
     * by isNullOrEmpty, or not valid JSON.
     */
    private var spcCheckIn: JSONObject? = null
    private var orderId: String? = ""
    private var checkInData: String? = ""
    /**
     * Holds the single pending order request; initCall cancels any previous one before starting
     * another, and onDestroy cancels it and clears it.
     */
    private var subscription: Subscription? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding: ActivityCheckInBinding = ActivityCheckInBinding.inflate(
            layoutInflater
        )
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        val intent: Intent? = intent
        if (intent != null) {
            // serialized spc data
            var serializedData = intent.getStringExtra("spc.deserializer")
            if (serializedData != null) {
                // An extra that isNullOrEmpty reports as empty is treated like a missing one, so
                // no JSONObject is built from it.
                if (isNullOrEmpty(serializedData)) {
                    serializedData = null
                }
                if (null != serializedData) {
                    try {
                        // Malformed JSON is only logged; spcCheckIn keeps its previous value and
                        // the flow continues without check-in data.
                        spcCheckIn = JSONObject(serializedData)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }

            // order id
            val id = intent.getStringExtra("order_id")
            if (id != null) {
                // set the toolbar
                binding.toolbarTitle.text = String.format("#%s", id)
            }
            orderId = id

            checkInData = intent.getStringExtra("product.detail.type")
            order = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(
                    "order",
                    Order::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra("order")
            }
        }
        // The order is fetched only when an id was passed without a parcelable order; in every
        // other case, including no id at all, the graph is built straight away from whatever
        // extras arrived.
        if (!isNullOrEmpty(orderId) && null == order) {
            initCall()
        } else {
            prepareViewTheme()
        }
    }

    private fun initCall() {
        if (null != subscription) {
            subscription!!.unsubscribe()
        }
        // The progress HUD is created every time, but shown only while the activity is not
        // finishing, since showing a window on a finishing activity can fail.
        hud = KProgressHUD.create(this)
            .setLabel("Getting Order")
        if (!isFinishing) {
            hud.show()
        }
        // takeIf skips the request entirely for an empty id, leaving the HUD as created.
        orderId?.takeIf { it.isNotEmpty() }?.let { orderIdentifier ->
            val params: MutableMap<String, String> = ParamsKt().params
            params["store_id"] = Preferences.getUserStore(this).id
            params["order_id"] = orderIdentifier
            val observable: Observable<Order> = VelrivelServiceOrders.getOrderById(this, orderId, params)
            subscription = VelrivelService.service(
                observable,
                { order: Order? ->
                    Theme.hudDismiss(hud)
                    // Only a non-null order is stored and moves on to prepareViewTheme; the HUD is
                    // dismissed in either case.
                    if (null != order) {
                        this.order = order
                        prepareViewTheme()
                    }
                },
                { responseError ->
                    Theme.hudDismiss(hud)
                    // Dismissing the error dialog closes the activity, so the user is not left on
                    // a screen whose navigation graph was never set.
                    simpleErrorDialog(this@CheckInActivity, responseError.errorMessage).apply {
                        setOnDismissListener { finish() }
                    }.show()
                }
            )
        }
    }

    override fun onDestroy() {
        // Cancelling here keeps the success and error callbacks from touching a destroyed
        // activity, and hudDismiss closes any progress still on screen.
        subscription?.unsubscribe()
        subscription = null
        Theme.hudDismiss(hud)
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(this, R.id.nav_host_fragment_content_main)
        // appBarConfiguration is null until prepareViewTheme has run, so before then up navigation
        // falls back to the default behaviour.
        return (appBarConfiguration != null
                && navigateUp(navController, appBarConfiguration!!)) || super.onSupportNavigateUp()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (navController != null) {
            val currentDestination = navController!!.currentDestination
            if (currentDestination != null) {
                // On the OnMyWayFragment destination the toolbar button closes the whole activity
                // with RESULT_CANCELED instead of popping back, matching the clear icon set for
                // that destination in prepareViewTheme.
                if (currentDestination.id == R.id.OnMyWayFragment) {
                    setResult(Activity.RESULT_CANCELED)
                    super.finish()
                    return true
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun prepareViewTheme() {
        // getting the bundle
        val b = Bundle()
        b.putString("order_id", orderId)
        // When spcCheckIn is null, Kotlin's toString on the null reference stores the text "null"
        // rather than leaving the key out.
        b.putSerializable("spc.deserializer", spcCheckIn.toString())
        if (null != order) {
            b.putParcelable("order", order)
        }
        if (!isNullOrEmpty(checkInData)) {
            b.putString("product.detail.type", checkInData)
        }

        // navigations
        navController = findNavController(this, R.id.nav_host_fragment_content_main)
        // CheckInThankyouFragment is the only top-level destination, so it shows no up arrow while
        // every other destination does.
        appBarConfiguration = AppBarConfiguration.Builder(R.id.CheckInThankyouFragment).build()
        // Passing b to setGraph makes these values the arguments of the graph's start destination.
        navController?.setGraph(R.navigation.nav_check_in, b)
        if (navController != null && appBarConfiguration != null) {
            NavigationUI.setupActionBarWithNavController(
                this,
                navController!!,
                appBarConfiguration!!
            )
        }
        if (navController != null) {
            // Each destination change resets the up indicator: a clear icon on OnMyWayFragment, a
            // left arrow elsewhere, both tinted white when the drawable loads.
            navController!!.addOnDestinationChangedListener { controller, destination, arguments ->
                if (null != supportActionBar) {
                    var navIcon: Drawable?
                    if (destination.id == R.id.OnMyWayFragment) {
                        navIcon = ResourcesCompat.getDrawable(resources, R.mipmap.fp_icon_clear, null)
                    } else {
                        navIcon =
                            ResourcesCompat.getDrawable(resources, R.mipmap.fp_icon_arrow_left, null)
                    }
                    if (null != navIcon) {
                        navIcon.colorFilter =
                            createBlendModeColorFilterCompat(Theme.whiteColor, SRC_ATOP)
                    }
                    supportActionBar!!.setHomeAsUpIndicator(navIcon)
                }
            }
        }
    }

}
