package com.velrivel.android.consumer

import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.velrivel.android.consumer.fragments.user.UserProductsFragment
import com.velrivel.android.consumer.utils.Theme

/**
 * The checkout's up-sell: UserProductsFragment of the extras' type ("user_products.type", with the order's
 * fulfilment type and the list), where products go into the list; Continue or back returns to checkout.
 */
class UserProductsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_products)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setBackgroundColor(Theme.navBarColor)
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.lbl_you_may_also_like)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<Button>(R.id.user_products_done).apply {
            setBackgroundColor(Theme.primaryColor)
            setOnClickListener { finish() }
        }
        if (savedInstanceState == null) {
            val args = intent.extras ?: Bundle()
            supportFragmentManager.beginTransaction()
                .add(R.id.user_products_container, UserProductsFragment.newInstance(args.getInt("user_products.type", 2), args))
                .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /** Checkout reloads its list whatever the result, so the screen always answers RESULT_OK. */
    override fun finish() {
        setResult(RESULT_OK)
        super.finish()
    }
}
