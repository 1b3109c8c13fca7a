package com.velrivel.android.consumer

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceLists
import com.velrivel.android.consumer.fragments.lists.ListDetailsFragment
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.model.shopping.ShoppingList
import com.velrivel.android.consumer.model.shopping.ShoppingLists
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import rx.Subscription

/**
 * The cart: one shopping list in ListDetailsFragment. Started with "list" (a ShoppingList or its id) or "list_id",
 * else it shows the active list; from the order review ("from_order_review") its button leads back there. It gives back
 * RESULT_OK with the list as last loaded ("list").
 */
class ListDetailsActivity : BaseActivity() {
    private var subscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lists)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.list_cart)
        // Only on first creation. After recreation the restored fragment is kept rather than
        // replaced by a fresh load.
        if (savedInstanceState == null) loadList()
    }

    /** The store's lists, to find the one asked for (or the active one) with its totals. */
    private fun loadList() {
        // "list" is read first as a ShoppingList, then as an id string, then "list_id" is tried.
        // With none of them, the active list is shown.
        val listId = intent.getParcelableExtra<ShoppingList>("list")?.id ?: intent.getStringExtra("list") ?: intent.getStringExtra("list_id")
        // Without any store nothing is loaded and the screen stays empty.
        val storeId = (Preferences.getUserStore(this) ?: Preferences.getGuestSelectedStore(this))?.id ?: return
        hud.show()
        subscription = VelrivelService.service(VelrivelServiceLists.getShoppingLists(this, storeId), { lists: ShoppingLists ->
            Theme.hudDismiss(hud)
            // An unknown or missing id falls back to the active list; with neither, no fragment is
            // added.
            val list = lists.items.firstOrNull { it.id == listId } ?: DataHelper.getActiveShoppingList(this, lists)
            if (list != null) {
                // The title stays "cart" unless the list has a name.
                if (!DataHelper.isNullOrEmpty(list.name)) title = list.name
                supportFragmentManager.beginTransaction()
                    .replace(R.id.content, ListDetailsFragment.newInstance(list, null, null, null, "", true)).commit()
            }
        }) {
            Theme.hudDismiss(hud)
            handleAlertDialog(it)
        }
    }

    /**
     * Null until the fragment has been added.
     */
    private fun shownList(): ShoppingList? = (supportFragmentManager.findFragmentById(R.id.content) as? ListDetailsFragment)?.shoppingList

    /** Back to the order review with the list; a guest signs in first; otherwise on to checkout with the list. */
    fun checkout() {
        when {
            // From the order review, finish() alone returns there, carrying the list in the
            // result.
            intent.getBooleanExtra("from_order_review", false) -> finish()
            Preferences.getGuestLogin(this) -> startActivity(Intent(this, LoginActivity::class.java))
            else -> startActivity(Intent(this, CheckoutActivity::class.java).putExtra("list", shownList()))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Every exit goes through finish(), so the list goes back however the screen closes. With no
     * list shown, the caller gets the default cancelled result.
     */
    override fun finish() {
        shownList()?.let { setResult(RESULT_OK, Intent().putExtra("list", it)) }
        super.finish()
    }

    override fun onDestroy() {
        subscription?.unsubscribe()
        super.onDestroy()
    }
}
