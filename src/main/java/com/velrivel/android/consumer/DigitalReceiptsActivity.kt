/*
 * Fetches the user's digital receipts once and fills a plain row layout with one row per receipt.
 * MoreScreenActivity, below, is the base for More tab screens. It holds the single server
 * subscription they set and the HUD they show, builds their toolbar, shows their empty message,
 * and ends the request and the HUD when the screen is destroyed.
 */
package com.velrivel.android.consumer

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.model.digitalreceipts.DigitalReceipts
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.kprogresshud.KProgressHUD
import rx.Subscription

/** The user's digital (in-store) receipts: store, date, number of items and receipt number, newest first. */
class DigitalReceiptsActivity : MoreScreenActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_list)
        moreToolbar(getString(R.string.lbl_receipts))
        // The HUD goes into the base's hud field, so onDestroy can dismiss it if the call is still
        // running.
        hud = KProgressHUD.create(this).setLabel(getString(R.string.hud_loading_receipts)).show()
        subscription = VelrivelService.service(VelrivelServiceUsers.getDigitalReceipts(this, null), { receipts ->
            Theme.hudDismiss(hud)
            show(receipts)
        }) { error ->
            Theme.hudDismiss(hud)
            handleAlertDialog(error)
        }
    }

    private fun show(receipts: DigitalReceipts) {
        val rows = findViewById<LinearLayout>(R.id.rows)!!
        // Rows are cleared first, so a second call of show does not repeat them.
        rows.removeAllViews()
        for (receipt in receipts.items) {
            val row = layoutInflater.inflate(R.layout.item_more_row, rows, false)
            val date = DataHelper.serverDateToDisplayWithTimeZone(receipt.transaction_date_time_end)
            // A null store name or date is left out along with its separator, e.g. no date gives
            // just the store name.
            row.findViewById<TextView>(R.id.title)!!.text = listOfNotNull(receipt.store_name, date).joinToString(" · ")
            row.findViewById<TextView>(R.id.subtitle)!!.text =
                getString(R.string.lbl_receipt_items, receipt.total_items ?: 0, receipt.transaction_number)
            rows.addView(row)
        }
        // The message is set every time but shown only when the list is empty.
        showEmpty(receipts.items.isEmpty(), R.string.lbl_no_receipts)
    }
}

/** A More tab screen: the up arrow ends it with RESULT_CANCELED; its server call and HUD end with it. */
abstract class MoreScreenActivity : BaseActivity() {
    /**
     * Set by subclasses for their server call; onDestroy cancels only the last one set.
     */
    protected var subscription: Subscription? = null

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The up arrow always returns RESULT_CANCELED, even after a request has completed.
            setResult(RESULT_CANCELED)
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        subscription?.unsubscribe()
        Theme.hudDismiss(hud)
        super.onDestroy()
    }

    /** The More tab screens' toolbar: the title, the store's bar colour and the up arrow. */
    protected fun moreToolbar(title: String) {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar)!!)
        findViewById<TextView>(R.id.toolbar_title)!!.text = title
        // The bar colour and up arrow are applied only when an action bar is present.
        supportActionBar?.let {
            it.setBackgroundDrawable(ColorDrawable(Theme.navBarColor))
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowTitleEnabled(false)
        }
    }

    /** Shows the empty-list message of a More tab list screen, or hides it. */
    protected fun showEmpty(empty: Boolean, message: Int) {
        val view = findViewById<TextView>(R.id.empty)!!
        view.setText(message)
        view.visibility = if (empty) View.VISIBLE else View.GONE
    }
}
