/*
 * Shows one shopping list as a cart. load fetches the substitution types, the list with its totals
 * and the list's items together, then rebuilds the totals and a fresh CartItemAdapter. Row actions
 * come back through onItemClick. Quantity, cross-off, note and substitution changes go through
 * changeItem, which replaces the row with the server's item and re-reads only the totals. A
 * removal, a clipped coupon or a failed change reloads everything. The substitution sheet is
 * opened by this fragment and answers through setSubstitution, using the row remembered in
 * substitutionRow.
 */
package com.velrivel.android.consumer.fragments.lists

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.velrivel.android.consumer.BaseActivity
import com.velrivel.android.consumer.ListDetailsActivity
import com.velrivel.android.consumer.R
import com.velrivel.android.consumer.adapter.CartItemAdapter
import com.velrivel.android.consumer.api.NetworkRequest
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceCoupons
import com.velrivel.android.consumer.api.services.VelrivelServiceLists
import com.velrivel.android.consumer.api.services.VelrivelServiceReference
import com.velrivel.android.consumer.helper.AlertDialogs
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.helper.fragments.CartSubstitutionBottomFragment
import com.velrivel.android.consumer.model.error.ResponseError
import com.velrivel.android.consumer.model.orders.Order
import com.velrivel.android.consumer.model.shopping.ShoppingList
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems
import com.velrivel.android.consumer.model.substitutiontypes.SubstitutionType
import com.velrivel.android.consumer.model.substitutiontypes.SubstitutionTypes
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import rx.subscriptions.CompositeSubscription

/**
 * One shopping list, the cart: its items through CartItemAdapter (quantity, cross off, note, substitution preference,
 * remove), its totals with fees, discounts and warnings as the server computes them, and the way on to checkout. In
 * the list screen (fromActivity) it has its own checkout button; in scan & go the host's tabs lead on, and the
 * product just scanned (productId) is scrolled to.
 */
class ListDetailsFragment : Fragment() {
    /** The list as last loaded, with its totals. */
    var shoppingList: ShoppingList? = null
        /**
         * Readable from the host, but replaced only by the arguments and by showTotals.
         */
        private set
    /**
     * Loaded with the list, and used by the adapter and to filter the substitution sheet.
     */
    private var substitutionTypes: SubstitutionTypes? = null
    private var adapter: CartItemAdapter? = null
    /**
     * The same list the adapter shows; rows are updated in place by index.
     */
    private var items: MutableList<ShoppingListItem> = mutableListOf()
    /**
     * Collects every request so that onDestroyView can cancel them together.
     */
    private val subscriptions = CompositeSubscription()
    private var root: View? = null
    private var storeId = ""
    /**
     * Row whose quantity menu is open, or -1 when none is open.
     */
    private var openRow = -1
    /**
     * Row the substitution sheet was opened for, or -1 before any sheet.
     */
    private var substitutionRow = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a list, load does nothing and the screen stays empty.
        shoppingList = requireArguments().getParcelable("list")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_list_details, container, false)
        root = view
        // The signed-in user's store, else the guest's chosen store, else an empty id.
        storeId = (Preferences.getUserStore(context) ?: Preferences.getGuestSelectedStore(context))?.id ?: ""
        val items = view.get<RecyclerView>(R.id.list_items)
        items.layoutManager = LinearLayoutManager(context)
        (items.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        val checkout = view.get<Button>(R.id.btn_checkout)
        checkout.setBackgroundColor(Theme.primaryColor)
        // Only the list screen shows its own checkout button.
        checkout.visibility = if (requireArguments().getBoolean("fromActivity")) View.VISIBLE else View.GONE
        if (activity?.intent?.getBooleanExtra("from_order_review", false) == true) checkout.setText(R.string.list_back_to_checkout)
        checkout.setOnClickListener { (activity as? ListDetailsActivity)?.checkout() }
        load()
        return view
    }

    /** The substitution types, the list with its totals and its items, together. */
    private fun load() {
        // The three requests are zipped, so nothing is shown until all have answered, and a
        // failure in any one goes to onError.
        val list = shoppingList ?: return
        root?.get<View>(R.id.progress)?.visibility = View.VISIBLE
        subscriptions.add(NetworkRequest.asyncZipTaskForThree(
            VelrivelServiceReference.getSubstitutionTypes(context),
            VelrivelServiceLists.getShoppingListWithId(context, listParams(), list.id),
            VelrivelServiceLists.getShoppingListItems(context, storeId, list.id), { response ->
                substitutionTypes = response.object1 as SubstitutionTypes
                // Totals are shown first, so shoppingList is current when the adapter is built
                // with it in showItems.
                showTotals(response.object2 as ShoppingList)
                showItems((response.object3 as ShoppingListItems).items ?: mutableListOf())
            }) { onError(AlertDialogs.throwableToResponseError(it)) })
    }

    /** The store, and the fulfilment type the fees depend on: the scan & go order's, else the signed-in user's. */
    private fun listParams(): HashMap<String, String> {
        // For example, a guest with no order sends only store_id.
        val params = hashMapOf("store_id" to storeId)
        val order = requireArguments().getParcelable<Order>("order")
        val fulfillmentTypeId = order?.fulfillmentTypeId
            ?: if (Preferences.getGuestLogin(context)) null else Preferences.getUserMeSessions(context)?.preferredFulfillmentTypeId
        if (!DataHelper.isNullOrEmpty(fulfillmentTypeId)) params["fulfillment_type_id"] = fulfillmentTypeId!!
        return params
    }

    private fun showItems(items: MutableList<ShoppingListItem>) {
        val view = root ?: return
        view.get<View>(R.id.progress).visibility = View.GONE
        view.get<View>(R.id.empty).visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        // A new adapter is built on each load, so no row's quantity menu is open any more.
        openRow = -1
        this.items = items
        adapter = CartItemAdapter(context, shoppingList, items, substitutionTypes, shoppingList?.note) { list, type, item, position, holder ->
            onItemClick(list, type, item, position, holder)
        }
        val recycler = view.get<RecyclerView>(R.id.list_items)
        recycler.adapter = adapter
        val productId = requireArguments().getString("productId")
        // With no productId, or no item with that product, the index is -1 and the list keeps its
        // position.
        val scanned = items.indexOfFirst { productId != null && it.productId == productId }
        if (scanned >= 0) recycler.scrollToPosition(scanned)
    }

    /** The quantity, item total, fees, discounts, estimated total and warnings of the list. */
    private fun showTotals(list: ShoppingList) {
        // The list is kept even when the view is gone, so the host still reads the latest totals.
        shoppingList = list
        val view = root ?: return
        view.get<TextView>(R.id.list_quantity).text = getString(R.string.list_items, list.totalCheckoutItemQuantity)
        view.get<TextView>(R.id.list_item_total).text = getString(R.string.list_item_total, list.itemTotal ?: "")
        view.get<TextView>(R.id.list_total).text = getString(R.string.list_total, list.orderTotal ?: "")
        val fees = view.get<LinearLayout>(R.id.list_fees)
        // Reloads would otherwise stack the fee and discount lines again.
        fees.removeAllViews()
        list.fees?.forEach { fees.addView(TextView(context).apply { text = getString(R.string.list_line, it.label, it.fee) }) }
        list.discounts?.forEach { fees.addView(TextView(context).apply { text = getString(R.string.list_line, it.label, it.discount); setTextColor(Theme.saleColor) }) }
        val warnings = view.get<TextView>(R.id.list_warnings)
        warnings.text = list.warnings?.joinToString("\n") ?: ""
        warnings.setBackgroundColor(Theme.warningColor)
        warnings.visibility = if (list.warnings.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Checkout needs at least one item to check out.
        view.get<Button>(R.id.btn_checkout).isEnabled = list.totalCheckoutItemQuantity > 0
    }

    /**
     * Re-reads only the totals; the rows are left as they are.
     */
    private fun reloadTotals() {
        val list = shoppingList ?: return
        subscriptions.add(VelrivelService.service(VelrivelServiceLists.getShoppingListWithId(context, listParams(), list.id),
            { updated: ShoppingList -> showTotals(updated) }) { onError(it) })
    }

    private fun onItemClick(list: MutableList<ShoppingListItem>, type: String, item: ShoppingListItem, position: Int,
                            holder: CartItemAdapter.CustomViewHolder) {
        // A product's step is used only when it is positive, else 1. With quantity 1.5 and step
        // 0.5, subtract gives 1.0; with quantity 0.5, subtract reaches 0 and removes the item.
        val step = item.product?.quantityStep?.takeIf { it > 0 } ?: 1.0
        when (type) {
            "qty" -> {
                // One row keeps its quantity menu open.
                if (openRow >= 0 && openRow != position) adapter?.updateItemAtPosition(openRow, false)
                openRow = position
                showQuantity(holder, item, step)
            }
            "add", "subtract" -> {
                val quantity = item.quantity + if (type == "add") step else -step
                // A quantity at or below zero deletes the item instead of sending it.
                if (quantity <= 0) remove(item)
                else changeItem(list, position, hashMapOf("quantity" to quantity.toString())) {
                    // The open menu is redrawn with the server's quantity before the row is
                    // refreshed.
                    showQuantity(holder, it, step)
                    adapter?.updateItemAtPosition(position, true)
                }
            }
            "remove" -> remove(item)
            // The adapter has already flipped the item's crossed flag; the server is told the new one.
            "cross" -> changeItem(list, position, hashMapOf("is_crossed" to item.isCrossed.toString())) { adapter?.updateItemAtPosition(position, false) }
            "qty.popups" -> editItem(list, item, position)
            "substitution" -> loadSubstitutionData(item, position)
            "coupon.clip" -> item.product?.clippableOffer?.let { offer ->
                subscriptions.add(VelrivelService.service(VelrivelServiceCoupons.clipCoupon(context, offer.reference_id), { _: Any? -> load() }) { onError(it) })
            }
        }
    }

    /** The open menu shows the quantity, and remove in place of less when one step less would empty the item. */
    private fun showQuantity(holder: CartItemAdapter.CustomViewHolder, item: ShoppingListItem, step: Double) {
        // For example, with step 1, quantity 1 shows remove and hides subtract, while quantity 2
        // shows subtract.
        holder.itemView.get<TextView>(R.id.qty_label).text = DataHelper.formatDouble(item.quantity)
        val last = item.quantity - step <= 0
        holder.itemView.get<View>(R.id.qty_remove).visibility = if (last) View.VISIBLE else View.GONE
        holder.itemView.get<View>(R.id.qty_subtract).visibility = if (last) View.GONE else View.VISIBLE
    }

    /** Sends the change; the row takes the item the server answers with (after redraws it), and the totals are read again. */
    private fun changeItem(list: MutableList<ShoppingListItem>, position: Int, values: HashMap<String, String>,
                           after: (ShoppingListItem) -> Unit = { adapter?.notifyItemChanged(position) }) {
        // The item is taken before the request so that the reply can check the row still holds it.
        val item = list[position]
        // The store id is added to the caller's map.
        values["store_id"] = storeId
        subscriptions.add(VelrivelService.service(VelrivelServiceLists.updateShoppingListItem(context, values, item.id), { updated: ShoppingListItem ->
            if (list.getOrNull(position) === item) list[position] = updated
            after(updated)
            reloadTotals()
        }) {
            // On failure, the whole list is reloaded so that local changes, such as an already
            // flipped crossed flag, match the server again.
            load()
            onError(it)
        })
    }

    private fun remove(item: ShoppingListItem) {
        // A removal shifts rows, so everything is reloaded rather than patched.
        subscriptions.add(VelrivelService.service(VelrivelServiceLists.deleteShoppingListItem(context, hashMapOf("store_id" to storeId), item.id),
            { _: ShoppingListItem? -> load() }) { onError(it) })
    }

    /** The item's quantity and note, edited together. */
    private fun editItem(list: MutableList<ShoppingListItem>, item: ShoppingListItem, position: Int) {
        // Inflated without a parent because the dialog owns the view.
        val view = layoutInflater.inflate(R.layout.dialog_list_item, null)
        val quantity = view.get<EditText>(R.id.item_quantity)
        val note = view.get<EditText>(R.id.item_note)
        quantity.setText(DataHelper.formatDouble(item.quantity))
        note.setText(item.note ?: "")
        AlertDialog.Builder(context).setTitle(item.product?.name).setView(view)
            .setPositiveButton(R.string.list_save) { _, _ ->
                val qty = quantity.text.toString().toDoubleOrNull() ?: item.quantity
                // Zero or less deletes the item.
                if (qty <= 0) remove(item) else changeItem(list, position, hashMapOf("quantity" to qty.toString(), "note" to note.text.toString()))
            }
            .setNegativeButton(R.string.list_cancel, null).show()
    }

    /** Offers the substitution types the item's product allows (all of them when it names none). */
    private fun loadSubstitutionData(item: ShoppingListItem, position: Int) {
        // With no substitution types loaded, no sheet is opened.
        val types = substitutionTypes?.items?.takeIf { it.isNotEmpty() } ?: return
        val allowed = types.filter { item.product?.substitutionTypeIds?.contains(it.id) == true }
        // A product that names no known types is offered every type.
        val offered = if (allowed.isEmpty()) substitutionTypes!! else SubstitutionTypes().apply { items = allowed }
        substitutionRow = position
        val fragment = CartSubstitutionBottomFragment().newInstance(requireActivity(), offered)
        // The sheet is shown in the parent fragment manager, and its choice comes back through
        // setSubstitution.
        fragment.show(parentFragmentManager, fragment.tag)
    }

    /** The preference chosen in the substitution sheet, for the item it was opened on. */
    fun setSubstitution(substitutionType: SubstitutionType) {
        // A row that no longer exists after a reload is ignored.
        val position = substitutionRow.takeIf { it in items.indices } ?: return
        // The adapter shows the choice at once, before the server answers.
        adapter?.updateItemSubstitutionAtPosition(items, position, substitutionType)
        changeItem(items, position, hashMapOf("substitution_type_id" to substitutionType.id))
    }

    private fun onError(error: ResponseError?) {
        root?.get<View>(R.id.progress)?.visibility = View.GONE
        (activity as? BaseActivity)?.handleAlertDialog(error)
    }

    /**
     * Fails at once when the layout lacks the view, instead of returning null.
     */
    private fun <T : View> View.get(id: Int): T = findViewById<T>(id)!!

    override fun onDestroyView() {
        // Pending requests are cancelled, and clearing root makes late view updates return early.
        subscriptions.clear()
        root = null
        super.onDestroyView()
    }

    companion object {
        /** config (scan & go's checkout settings) and scannedData (a cart imported by scan) are for scan & go's screens. */
        @JvmStatic
        fun newInstance(shoppingList: ShoppingList?, order: Order?, productId: String?, config: String?, scannedData: String?, fromActivity: Boolean): ListDetailsFragment {
            val fragment = ListDetailsFragment()
            // The list, order, product id and screen flag are stored as arguments and read again
            // when the view is built.
            fragment.arguments = Bundle().apply {
                putParcelable("list", shoppingList)
                putParcelable("order", order)
                putString("productId", productId)
                putBoolean("fromActivity", fromActivity)
            }
            return fragment
        }
    }
}
