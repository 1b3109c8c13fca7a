/*
 * Fills in the store's name, address, phone and hours from the "store" extra. It finishes at once
 * if that extra is missing. The caller's store list arrives as a sticky StoresEvent and is removed
 * as it is read, so a later opening does not see an old list. The select button is shown only for
 * a selectable store.
 */
package com.velrivel.android.consumer

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.helper.events.StoresEvent
import com.velrivel.android.consumer.model.store.Store
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.color.AssetColorDrawable
import org.greenrobot.eventbus.EventBus

/**
 * One store's details: address, phone and hours. A selectable store (one of the stores the caller listed, other than
 * the user's) can be chosen here; the choice goes back as store_selected with the store.
 */
class LocationDetailsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_details)
        setTitle(R.string.lbl_store_information)
        // Without a store, the screen finishes before any view is filled.
        val store = intent.getParcelableExtra<Store>("store") ?: return finish()
        // When there is no event, listed stays null and any store other than the user's counts as
        // selectable.
        val listed = EventBus.getDefault().removeStickyEvent(StoresEvent::class.java)?.stores?.items
        findViewById<TextView>(R.id.store_name)!!.text = store.name
        // A blank address2 is dropped. The last line is city, state and postal code separated by
        // spaces, giving two lines when address2 is empty.
        findViewById<TextView>(R.id.store_address)!!.text = listOfNotNull(store.address1, store.address2?.takeIf { it.isNotEmpty() },
            listOfNotNull(store.city, store.state, store.postalCode).joinToString(" ")).joinToString("\n")
        findViewById<TextView>(R.id.store_phone)!!.text = store.phone
        findViewById<TextView>(R.id.store_hours)!!.text = DataHelper.markdownToHtml(store.hours)
        val select = findViewById<Button>(R.id.store_select)!!
        // Stores are compared by id, against both the saved user store and the listed stores.
        val selectable = store.id != Preferences.getUserStore(this)?.id && (listed == null || listed.any { it.id == store.id })
        select.visibility = if (selectable) View.VISIBLE else View.GONE
        AssetColorDrawable.setButtonBackgroundDrawable(select, Theme.primaryColor, Theme.primaryDarkColor)
        select.setOnClickListener {
            setResult(RESULT_OK, Intent().putExtra("store_selected", true).putExtra("store", store))
            finish()
        }
    }
}
