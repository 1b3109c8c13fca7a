/*
 * Lets the user change the lines of an order that is already placed. onCreate reads the order
 * extra and wires up the search field. load then fetches the order's items and the store's
 * products together and builds a new adapter from them. Row taps come back to onItemClick, which
 * chooses create, delete or update from the tap type and the product's current line, then patches
 * the adapter with the server's answer. orderItems is the state the two share, and both use one
 * subscription field, so a new load cancels whatever request is still pending.
 */
package com.velrivel.android.consumer

import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivel.android.consumer.adapter.AddToOrderAdapter
import com.velrivel.android.consumer.api.NetworkRequest
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts
import com.velrivel.android.consumer.helper.AlertDialogs
import com.velrivel.android.consumer.model.orders.Order
import com.velrivel.android.consumer.model.orders.OrderItem
import com.velrivel.android.consumer.model.orders.OrderItems
import com.velrivel.android.consumer.model.products.Product
import com.velrivel.android.consumer.model.products.Products
import com.velrivel.android.consumer.utils.ParamsKt
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import rx.Observable
import rx.Subscription

/**
 * Adds products to a placed order ("order" extra): the store's products, searched by text, each with its quantity in
 * the order; add, more, less and remove change the order's lines at once. Any change returns RESULT_OK.
 */
class AddToOrderActivity : BaseActivity(), AddToOrderAdapter.OnItemClickListener {
    /**
     * Null when the intent has no order extra; load and onItemClick then return without doing
     * anything.
     */
    private var order: Order? = null
    /**
     * The order's current lines, replaced by each load; onItemClick looks up a product's line here
     * by product id.
     */
    private var orderItems = OrderItems()
    private var adapter: AddToOrderAdapter? = null
    /**
     * The one pending request, shared by load and onItemClick; the next load and onDestroy
     * unsubscribe it.
     */
    private var subscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_to_order)
        order = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getParcelableExtra("order", Order::class.java)
        else @Suppress("DEPRECATION") intent.getParcelableExtra("order")
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setBackgroundDrawable(ColorDrawable(Theme.navBarColor))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<TextView>(R.id.toolbar_title)!!.setText(R.string.lbl_add_to_order)
        findViewById<RecyclerView>(R.id.products)!!.layoutManager = LinearLayoutManager(this)
        val search = findViewById<EditText>(R.id.search_field)!!
        // Returns true only for the search action, so other editor actions keep their default
        // handling; the text is trimmed, so a blank search loads all of the store's products.
        search.setOnEditorActionListener { field, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) load(field.text.toString().trim())
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
        // The first load has no query, so its params carry only store_id.
        load("")
    }

    /** The order's lines and the store's products matching the search text. */
    private fun load(query: String) {
        val order = order ?: return
        // A missing storeId is sent as an empty store_id rather than left out, and q is added only
        // for non-empty text.
        val params = hashMapOf("store_id" to (order.storeId ?: ""))
        if (query.isNotEmpty()) params["q"] = query
        hud.show()
        subscription?.unsubscribe()
        // The two calls are zipped, so the list is built only after both answers arrive; object1
        // is cast as the order items and object2 as the products, matching the argument order.
        subscription = NetworkRequest.asyncZipTaskForTwo(VelrivelServiceOrders.getOrderItems(this, order.id),
            VelrivelServiceProducts.getProducts(this, params), { response ->
                Theme.hudDismiss(hud)
                orderItems = response.object1 as OrderItems
                // Each load builds a fresh adapter, so a new search replaces the whole list.
                adapter = AddToOrderAdapter(this, Preferences.getUserStore(this)?.imageConfig, response.object2 as Products, orderItems, this)
                findViewById<RecyclerView>(R.id.products)!!.adapter = adapter
            }) {
            Theme.hudDismiss(hud)
            handleAlertDialog(AlertDialogs.throwableToResponseError(it))
        }
    }

    override fun onItemClick(holder: AddToOrderAdapter.CustomViewHolder, item: Product, type: String, position: Int) {
        val order = order ?: return
        // The product's existing line in this order, or null when it has none yet.
        val line = orderItems.items.firstOrNull { it.product?.id == item.id }
        // A null, zero or negative quantityStep counts as 1.0, so such a product moves 1.0 at a
        // time.
        val step = if (item.quantityStep != null && item.quantityStep > 0) item.quantityStep else 1.0
        val params = ParamsKt().params
        params["store_id"] = order.storeId ?: ""
        val request: Observable<*> = when {
            // A product with no line is always created, whatever the tap type; a positive
            // quantityInitial is posted, else one step, e.g. quantityInitial null and step 0.5
            // posts 0.5.
            type == "add" || type == "description" || line == null -> {
                params["order_id"] = order.id
                params["product_id"] = item.id
                params["quantity"] = (if (item.quantityInitial != null && item.quantityInitial > 0) item.quantityInitial else step).toString()
                VelrivelServiceOrders.createOrderItem(this, params)
            }
            // Subtract deletes the line when it would reach zero or below, e.g. quantity 1.0 with
            // step 1.0 gives 0, so the line is deleted rather than set to 0.
            type == "remove" || type == "subtract" && line.quantity - step <= 0 -> VelrivelServiceOrders.deleteOrderItem(this, line.id, params)
            else -> {
                // Only addmore raises the quantity; every other type reaching here lowers it by
                // one step, e.g. 2.0 with step 0.5 becomes 2.5 or 1.5.
                params["quantity"] = (line.quantity + if (type == "addmore") step else -step).toString()
                VelrivelServiceOrders.updateOrderItem(this, line.id, params)
            }
        }
        // RESULT_OK is set on the first successful change and stays set even if later changes
        // fail.
        subscription = VelrivelService.service(request, { changed ->
            setResult(RESULT_OK)
            when {
                // An answer that is not an OrderItem is taken as the delete; otherwise a new line
                // is added to the adapter, or the existing line is updated.
                changed !is OrderItem -> adapter?.delete(line!!)
                line == null -> adapter?.add(changed)
                else -> adapter?.update(changed)
            }
        }) { handleAlertDialog(it) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Cancels any pending request and hides the HUD before the activity goes.
     */
    override fun onDestroy() {
        subscription?.unsubscribe()
        Theme.hudDismiss(hud)
        super.onDestroy()
    }
}
