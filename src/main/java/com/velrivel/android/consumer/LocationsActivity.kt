/*
 * Fetches the selectable stores once, adding the last known location when permission allows, and
 * keeps them in stores. showStores then filters that list locally through matches, so a new filter
 * from the filter screen redraws without a new request. The caller's fulfilment type pre-sets the
 * matching service flag. A store chosen from a row or from the details screen goes through select.
 * Select saves the store locally and, for a signed-in user, also on the server before done
 * finishes.
 */
package com.velrivel.android.consumer

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import com.google.android.gms.location.LocationServices
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceStores
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers
import com.velrivel.android.consumer.helper.events.StoresEvent
import com.velrivel.android.consumer.model.store.Store
import com.velrivel.android.consumer.model.store.Stores
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import org.greenrobot.eventbus.EventBus
import rx.Subscription

/**
 * The store locator: the selectable stores (nearest first when the device's location is known), narrowed by the
 * filter screen (distance, pickup, delivery, drop-off), each with its details and a button to make it the user's
 * store. Chosen from the shopper-intent step, it opens the main screen; otherwise it answers store_selected.
 */
class LocationsActivity : BaseActivity() {
    private var stores: Stores? = null
    /**
     * Kept as the filter screen's string. "0", or any non-number, means no distance limit.
     */
    private var distance = "0"
    private var pickUp = false
    private var delivery = false
    private var dropOff = false
    /**
     * Shared by the store load and the user update, so a newer call replaces the reference to the
     * older one.
     */
    private var subscriptionCall: Subscription? = null
    private lateinit var list: LinearLayout

    /**
     * Only a saved filter that carries data changes the filters. Any other answer keeps the
     * current ones.
     */
    private val filterLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data
        if (result.resultCode == RESULT_SAVE && data != null) {
            distance = data.getStringExtra("store.filter.distance") ?: "0"
            pickUp = data.getBooleanExtra("store.filter.pick_up", false)
            delivery = data.getBooleanExtra("store.filter.delivery", false)
            dropOff = data.getBooleanExtra("store.filter.drop_off", false)
            showStores()
        }
    }

    /**
     * The details answer is acted on only when it is RESULT_OK, store_selected is true and a store
     * came back.
     */
    private val detailsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val store = result.data?.getParcelableExtra<Store>("store")
        if (result.resultCode == RESULT_OK && result.data?.getBooleanExtra("store_selected", false) == true && store != null) select(store)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_locations)
        setTitle(R.string.lbl_choose_store)
        list = findViewById(R.id.stores)!!
        // A missing or unknown fulfilment type leaves every service flag off.
        when (intent.getStringExtra("store.fulfillment_type")) {
            getString(R.string.actual_pickup_identifier) -> pickUp = true
            getString(R.string.actual_delivery_identifier) -> delivery = true
            getString(R.string.actual_drop_ship_identifier) -> dropOff = true
        }
        findViewById<Button>(R.id.filter)!!.setOnClickListener {
            filterLauncher.launch(Intent(this, StoreSearchFilterDialogActivity::class.java)
                .putExtra("store.filter.distance", distance).putExtra("distance_unit", getString(R.string.lbl_miles))
                .putExtra("store.filter.pick_up", pickUp).putExtra("store.filter.delivery", delivery).putExtra("store.filter.drop_off", dropOff))
        }
        // A null last location or a failed lookup still loads the stores, just without
        // coordinates.
        if (VelrivelService.checkPermission(this)) {
            LocationServices.getFusedLocationProviderClient(this).lastLocation
                .addOnSuccessListener { loadStores(it?.let { l -> hashMapOf("latitude" to l.latitude.toString(), "longitude" to l.longitude.toString()) }) }
                .addOnFailureListener { loadStores(null) }
        } else {
            loadStores(null)
        }
    }

    private fun loadStores(location: HashMap<String, String>?) {
        // The location map is copied so that is_selectable can be added to it.
        val params = HashMap<String, String>(location ?: emptyMap())
        params["is_selectable"] = "true"
        hud.show()
        subscriptionCall = VelrivelService.service(VelrivelServiceStores.getStoresListByLoc(this, params), {
            Theme.hudDismiss(hud)
            stores = it
            showStores()
        }) {
            Theme.hudDismiss(hud)
            handleAlertDialog(it)
        }
    }

    /** Whether the store is within the chosen distance and offers every chosen service. */
    private fun matches(store: Store): Boolean {
        val services = store.fulfillmentTypes?.map { it.identifier } ?: emptyList()
        // A distance of "10" excludes a store at 12.5 but keeps one whose distance is null. A
        // value of "abc" becomes 0, which means no limit.
        val max = distance.toDoubleOrNull() ?: 0.0
        // Each chosen service must appear in the store's fulfilment identifiers. With pickup and
        // delivery chosen, a pickup-only store is excluded.
        return (max <= 0 || store.distance == null || store.distance <= max) &&
            (!pickUp || getString(R.string.actual_pickup_identifier) in services) &&
            (!delivery || getString(R.string.actual_delivery_identifier) in services) &&
            (!dropOff || getString(R.string.actual_drop_ship_identifier) in services)
    }

    private fun showStores() {
        list.removeAllViews()
        // Before the stores arrive, the list is empty and the empty view shows.
        val shown = stores?.items?.filter { matches(it) } ?: emptyList()
        findViewById<View>(R.id.empty)!!.visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
        // The caller's current store is labelled as the user's store, and its button gets no click
        // listener.
        val current = intent.getStringExtra("selectedstoreid")
        for (store in shown) {
            val row = layoutInflater.inflate(R.layout.item_location, list, false)
            row.findViewById<TextView>(R.id.store_name)!!.text = store.name
            row.findViewById<TextView>(R.id.store_address)!!.text = listOfNotNull(store.address1, store.city, store.state).joinToString(", ")
            row.findViewById<TextView>(R.id.store_distance)!!.text = store.distance?.let { "$it " + getString(R.string.lbl_miles) } ?: ""
            row.findViewById<View>(R.id.store_details)!!.setOnClickListener {
                // The full unfiltered list is posted sticky so the details screen can read it in
                // its onCreate.
                EventBus.getDefault().postSticky(StoresEvent(stores))
                detailsLauncher.launch(Intent(this, LocationDetailsActivity::class.java).putExtra("store", store))
            }
            val choose = row.findViewById<Button>(R.id.store_select)!!
            choose.setTextColor(Theme.primaryColor)
            if (store.id == current) choose.setText(R.string.lbl_your_store) else choose.setOnClickListener { select(store) }
            list.addView(row)
        }
    }

    /** Makes the store the user's (the signed-in user's on the server too). */
    private fun select(store: Store) {
        // The store is saved locally before the server update, so it stays saved even if that
        // update fails.
        Preferences.setUserStore(this, store)
        // A guest, or a user with no saved profile, keeps the choice only on the device, and no
        // request is sent.
        if (Preferences.getGuestLogin(this) || Preferences.getUserMeSessions(this) == null) {
            Preferences.setGuestSelectedStore(this, store)
            done()
            return
        }
        hud.show()
        subscriptionCall = VelrivelService.service(VelrivelServiceUsers.updateUser(this, hashMapOf("selected_store_id" to store.id)), {
            Theme.hudDismiss(hud)
            // The server's updated user replaces the saved one.
            Preferences.setUserMeSessions(this, it)
            done()
        }) {
            Theme.hudDismiss(hud)
            handleAlertDialog(it)
        }
    }

    private fun done() {
        // From the shopper-intent step, the main screen opens on a cleared task. Otherwise the
        // caller gets store_selected.
        if (intent.getBooleanExtra("is.shopper.intent", false)) {
            startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        } else {
            setResult(RESULT_OK, Intent().putExtra("store_selected", true))
        }
        finish()
    }

    override fun onDestroy() {
        subscriptionCall?.unsubscribe()
        // The HUD is dismissed here too, since a request may still be running when the screen goes
        // away.
        Theme.hudDismiss(hud)
        super.onDestroy()
    }

    companion object {
        /** The filter screen's answer when the user saved a filter. */
        private const val RESULT_SAVE = 11
    }
}
