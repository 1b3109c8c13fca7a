/*
 * Looks up the favourites for the user's saved store, or for the guest's chosen store when there
 * is none. A loading HUD stays up until the request answers. On success the HUD is dismissed and
 * the row list is rebuilt from the response. On failure the HUD is dismissed and the error goes to
 * handleAlertDialog.
 */
package com.velrivel.android.consumer

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.model.products.Products
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.kprogresshud.KProgressHUD

/** The products the user marked as favourites, with their size and price at the user's store. */
class FavoritesActivity : MoreScreenActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_list)
        moreToolbar(getString(R.string.lbl_my_favorites_txt))
        // Both lookups may return null, in which case a null store id is passed to the request.
        val store = Preferences.getUserStore(this) ?: Preferences.getGuestSelectedStore(this)
        hud = KProgressHUD.create(this).setLabel(getString(R.string.hud_loading_favorites)).show()
        subscription = VelrivelService.service(VelrivelServiceUsers.getFavorites(this, store?.id), { products ->
            Theme.hudDismiss(hud)
            show(products)
        }) { error ->
            Theme.hudDismiss(hud)
            handleAlertDialog(error)
        }
    }

    private fun show(products: Products) {
        val rows = findViewById<LinearLayout>(R.id.rows)!!
        // Clearing first means a second response replaces the rows instead of adding to them.
        rows.removeAllViews()
        // A null item list counts as empty, so the empty state is shown.
        val items = products.items ?: emptyList()
        for (product in items) {
            val row = layoutInflater.inflate(R.layout.item_more_row, rows, false)
            row.findViewById<TextView>(R.id.title)!!.text = product.name
            // A non-empty sale price wins over the regular price: price "3.99" with sale price
            // "2.99" shows "2.99".
            val price = if (DataHelper.isNullOrEmpty(product.salePrice)) product.price else product.salePrice
            // Blank parts are dropped before joining: size "12 oz" and price "2.99" give "12 oz ·
            // 2.99", and a missing size gives just "2.99".
            row.findViewById<TextView>(R.id.subtitle)!!.text = listOf(product.size, price).filter { !it.isNullOrEmpty() }.joinToString(" · ")
            rows.addView(row)
        }
        showEmpty(items.isEmpty(), R.string.lbl_no_favorites)
    }
}
