package com.velrivel.android.consumer

import android.os.Bundle
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.velrivel.android.consumer.model.orders.Order
import com.velrivel.android.consumer.model.shopping.ShoppingList
import com.velrivel.android.consumer.utils.Theme

/**
 * Scan & Go's review at the pay station: the scanned list (the checkout sends it under "list_id"), its item
 * count and item total, and the order's total; back returns to the payment.
 */
class PaystationReviewOrder : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paystation_review_order)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setBackgroundColor(Theme.navBarColor)
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.lbl_review_order)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        val list = intent.getParcelableExtra<ShoppingList>("list_id")
        val order = intent.getParcelableExtra<Order>("order")
        val rows = findViewById<LinearLayout>(R.id.review_rows)
        listOf(list?.name, list?.let { getString(R.string.lbl_items_count, it.totalCheckoutItemQuantity) }, list?.itemTotal)
            .filterNot { it.isNullOrEmpty() }
            .forEach { line -> rows.addView(TextView(this).apply { text = line; setPadding(0, 8, 0, 8) }) }
        findViewById<TextView>(R.id.review_total).text =
            String.format("%s %s", getString(R.string.lbl_estimated_total), order?.estimatedTotal ?: list?.orderTotal ?: "")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
