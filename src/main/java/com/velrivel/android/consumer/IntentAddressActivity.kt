/*
 * Asks for a street address and postal code, then loads the selectable stores and picks one whose
 * fulfilment types include the type id passed in the intent. Both fields must be non-empty before
 * any request is sent. The chosen store is saved as both user store and guest store, and the task
 * restarts at MainActivity. A missing store or a failed call leaves the shopper on this screen
 * with a dialog.
 */
package com.velrivel.android.consumer

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceStores
import com.velrivel.android.consumer.helper.AlertDialogs
import com.velrivel.android.consumer.model.fulfillmenttypes.FulfillmentType
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.Validation
import rx.Subscription

/**
 * A guest who wants their order brought to them (delivery, drop-ship) gives the address; the first selectable
 * store that offers that fulfilment becomes their store and the main screen opens.
 */
class IntentAddressActivity : BaseActivity() {
    private var subscriptionCall: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intent_address)
        val type = intent.getParcelableExtra<FulfillmentType>("store.fulfillment_type")
        // The title falls back in order: the type's label if it is non-empty, then the type's
        // name, then the default delivery-address string, so a missing extra still gives a title.
        title = type?.fulfillmentLabel?.takeIf { it.isNotEmpty() } ?: type?.name ?: getString(R.string.lbl_delivery_address)
        findViewById<TextView>(R.id.instructions)!!.text = getString(R.string.lbl_enter_address)
        findViewById<Button>(R.id.submit)!!.setOnClickListener { findStore() }
    }

    private fun findStore() {
        val address = findViewById<EditText>(R.id.address)!!
        val postalCode = findViewById<EditText>(R.id.postal_code)!!
        // Each check shows its message and returns true when the field is empty, so the address is
        // reported first and the postal code only once the address is filled.
        if (Validation.isEmptyWithMsg(this, address, getString(R.string.lbl_address) + " " + getString(R.string.is_required))) return
        if (Validation.isEmptyWithMsg(this, postalCode, getString(R.string.lbl_postal_code) + " " + getString(R.string.is_required))) return
        val typeId = intent.getStringExtra("order.fulfillment_type_id")
        hud.show()
        subscriptionCall = VelrivelService.service(VelrivelServiceStores.getSelectableStores(this), { stores ->
            Theme.hudDismiss(hud)
            // A null typeId accepts the first store listed. Otherwise a store whose fulfilment
            // types are null never matches, because any(...) == true is false for null. Example: a
            // store with types [a, b] is taken when typeId is b.
            val store = stores.items?.firstOrNull { s -> typeId == null || s.fulfillmentTypes?.any { it.id == typeId } == true }
            if (store == null) {
                AlertDialogs.simpleErrorDialog(this, getString(R.string.err_no_store_delivers)).show()
                return@service
            }
            Preferences.setUserStore(this, store)
            Preferences.setGuestSelectedStore(this, store)
            // Clearing the task drops this screen and those below it, so Back from MainActivity
            // does not return to the address form.
            startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        }) {
            Theme.hudDismiss(hud)
            handleAlertDialog(it)
        }
    }

    override fun onDestroy() {
        // Cancelling the pending call keeps its callbacks from touching the destroyed activity or
        // its hud.
        subscriptionCall?.unsubscribe()
        Theme.hudDismiss(hud)
        super.onDestroy()
    }
}
