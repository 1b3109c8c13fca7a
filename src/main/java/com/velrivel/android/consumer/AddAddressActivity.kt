/*
 * Form screen with six text fields and an is_primary checkbox. The fields map in order to the
 * request keys address1, address2, city, state, postal_code and phone. The optional address in the
 * "order" extra switches the toolbar title and the save call between create and update. It also
 * prefills the form on a fresh start. save sends the trimmed values through VelrivelService and
 * keeps at most one subscription alive, which onDestroy cancels.
 */
package com.velrivel.android.consumer

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceAddress
import com.velrivel.android.consumer.model.useraddress.UserAddress
import com.velrivel.android.consumer.utils.Theme
import rx.Subscription

/**
 * Adds an address to the user's address book, or edits the one given in the extra "order" (a UserAddress, as
 * AddressActivity sends it). A saved address finishes with RESULT_OK, so AddressActivity and BarcodeFragment
 * reload; the server's refusal is shown and the screen stays.
 */
class AddAddressActivity : BaseActivity() {
    private var address: UserAddress? = null
    private var subscription: Subscription? = null
    private lateinit var fields: Map<String, EditText>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_address)
        // API 33 added the typed getParcelableExtra; older releases use the deprecated untyped
        // call.
        address = if (Build.VERSION.SDK_INT >= 33) intent.getParcelableExtra("order", UserAddress::class.java)
        else @Suppress("DEPRECATION") intent.getParcelableExtra("order")
        initToolbar()
        // A linked map keeps insertion order. The prefill below relies on that order to zip the
        // address properties with the fields in the same sequence.
        fields = linkedMapOf(
            "address1" to view(R.id.address1), "address2" to view(R.id.address2), "city" to view(R.id.city),
            "state" to view(R.id.state), "postal_code" to view(R.id.zip), "phone" to view(R.id.phone)
        )
        address?.let {
            // After recreation the views restore their own state, so prefilling again would
            // overwrite the user's edits.
            if (savedInstanceState == null) {
                listOf(it.address1, it.address2, it.city, it.state, it.postalCode, it.phone)
                    .zip(fields.values).forEach { (value, field) -> field.setText(value) }
                view<CheckBox>(R.id.is_primary).isChecked = it.isPrimary
            }
        }
        view<Button>(R.id.save).setOnClickListener { save() }
    }

    private fun <T : View> view(id: Int): T = ActivityCompat.requireViewById(this, id)

    private fun initToolbar() {
        view<TextView>(R.id.toolbar_title).text =
            getString(if (address == null) R.string.lbl_add_address else R.string.lbl_edit_address)
        setSupportActionBar(view<Toolbar>(R.id.toolbar))
        supportActionBar?.let { actionBar ->
            actionBar.setBackgroundDrawable(ColorDrawable(Theme.navBarColor))
            // The safe cast leaves upArrow null if the drawable is not a LayerDrawable. Then no
            // tint is applied, and setHomeAsUpIndicator(null) falls back to the theme's default
            // indicator.
            val upArrow = ResourcesCompat.getDrawable(resources, R.drawable.ic_menu_back, null) as? LayerDrawable
            upArrow?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Theme.whiteColor, BlendModeCompat.SRC_ATOP)
            actionBar.setHomeAsUpIndicator(upArrow)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowTitleEnabled(false)
        }
        window.statusBarColor = Theme.navBarColor
    }

    private fun save() {
        val values = HashMap<String, Any>()
        // Every field is sent trimmed, and empty ones go as empty strings rather than being left
        // out.
        fields.forEach { (key, field) -> values[key] = field.text.toString().trim() }
        values["is_primary"] = view<CheckBox>(R.id.is_primary).isChecked
        hud?.setLabel(getString(R.string.hud_saving_address))
        hud?.show()
        val id = address?.id
        // Cancelling the previous request first means repeated taps cannot deliver two results to
        // this screen.
        subscription?.unsubscribe()
        subscription = VelrivelService.service(
            if (id == null) VelrivelServiceAddress.createAddress(this, values) else VelrivelServiceAddress.updateAddress(this, id, values),
            { _: UserAddress? ->
                Theme.hudDismiss(hud)
                // RESULT_OK is the only signal to the caller; the saved address is not put in a
                // result intent.
                setResult(RESULT_OK)
                finish()
            }, { error ->
                Theme.hudDismiss(hud)
                // On error the HUD closes and the screen stays open, so the user can correct the
                // form and retry.
                handleAlertDialog(error)
            })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            setResult(RESULT_CANCELED)
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Unsubscribing stops a pending callback from calling finish or showing a dialog on a
        // destroyed activity.
        subscription?.unsubscribe()
        Theme.hudDismiss(hud)
        super.onDestroy()
    }
}
