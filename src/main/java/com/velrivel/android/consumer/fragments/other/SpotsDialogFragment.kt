/*
 * Shows an offer's products in a dialog list and lets the user change each product's quantity on a
 * shopping list from its row. onCreate reads the offer, products and list items from the arguments
 * that newInstance writes. onCreateView builds the list and routes row taps through a listener
 * into handleClick. handleClick sends add, update or delete requests, then reloads the shopping
 * list and writes the returned item id, quantity and list id back into the product and its row.
 * The cart total from the latest successful reload is passed to the host's OnCompleteListener when
 * the dialog is dismissed, so the host must implement that interface.
 */
package com.velrivel.android.consumer.fragments.other

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.velrivel.android.consumer.ProductDetailActivity
import com.velrivel.android.consumer.R
import com.velrivel.android.consumer.adapter.CircularProductsAdapter
import com.velrivel.android.consumer.api.services.VelrivelService.service
import com.velrivel.android.consumer.api.services.VelrivelServiceLists.deleteShoppingListItem
import com.velrivel.android.consumer.api.services.VelrivelServiceLists.getShoppingList
import com.velrivel.android.consumer.api.services.VelrivelServiceLists.postShoppingListItem
import com.velrivel.android.consumer.api.services.VelrivelServiceLists.updateShoppingListItem
import com.velrivel.android.consumer.helper.AlertDialogs.simpleErrorDialog
import com.velrivel.android.consumer.helper.AlertDialogs.throwableToResponseError
import com.velrivel.android.consumer.helper.DataHelper.formatDouble
import com.velrivel.android.consumer.helper.DataHelper.isNullOrEmpty
import com.velrivel.android.consumer.helper.DataHelper.productQuantityStep
import com.velrivel.android.consumer.helper.DataHelper.textViewValueToDouble
import com.velrivel.android.consumer.helper.SingleClickListener
import com.velrivel.android.consumer.model.offers.Offer
import com.velrivel.android.consumer.model.products.Product
import com.velrivel.android.consumer.model.shopping.ShoppingLists
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems
import com.velrivel.android.consumer.utils.Preferences.getUserMeSessions
import com.velrivel.android.consumer.utils.Preferences.getUserStore
import com.velrivel.android.consumer.utils.Preferences.setActiveListId
import com.velrivel.android.consumer.utils.Preferences.setUserMeSessions
import com.velrivel.android.consumer.utils.Theme

import java.lang.ref.WeakReference

import rx.Subscription

/**
 * Row taps pass through the listener built in onCreateView to handleClick. Each request's
 * subscription is stored in subscriptionCall, which is overwritten by every new call.
 */
class SpotsDialogFragment : DialogFragment() {
    /**
     * Set in onAttach from the host context. It receives cartQuantity in onDismiss.
     */
    private var mListener: OnCompleteListener? = null
    /**
     * Stays null until a shopping list reload succeeds with a non-empty list. It is then set to
     * totalCheckoutItemQuantity of the first list, and onDismiss reports whatever value it holds
     * at that point.
     */
    private var cartQuantity: Int? = null
    private var context: WeakReference<Context?>? = null
    private var products: ArrayList<Product>? = null
    private var offer: Offer? = null
    private var shoppingListItems: ShoppingListItems? = null
    private var subscriptionCall: Subscription? = null
    /**
     * The RecyclerView keeps the adapter strongly once it is assigned in onCreateView, so get()
     * returns it while the view exists.
     */
    private var adapter: WeakReference<CircularProductsAdapter?>? = null //products adapter
    private var mRecyclerView: RecyclerView? = null
    /**
     * Index of the last row passed to handleClick. When a different row is tapped, that earlier
     * row is refreshed so the adapter can redraw it.
     */
    private var oldPosition = 0

    /**
     * The argument keys must match the ones newInstance writes. requireArguments throws if the
     * fragment was created without arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        products = requireArguments().getParcelableArrayList("products")
        offer = requireArguments().getParcelable("offer")
        shoppingListItems = requireArguments().getParcelable("listitems")
        oldPosition = 0
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.dialog_fragment_spots, container, false)
        // The title feature has to be requested before the dialog's content is set. Doing it here
        // in onCreateView meets that ordering.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        (view.findViewById<View>(R.id.title) as TextView).also {
            // With no offer, the title view keeps the text from the layout.
            if (offer != null) {
                it.text = offer?.name
            }
        }
        // If the fragment has no activity yet, the block below is skipped, so the returned view
        // has no adapter and no close handler.
        context = WeakReference(activity)

        context?.get()?.also { cxt ->
            val listener: CircularProductsAdapter.OnItemClickListener = object : CircularProductsAdapter.OnItemClickListener {
                override fun onItemClick(
                    product: Product?, type: String?,
                    itemViewHolder: CircularProductsAdapter.CustomViewHolder?, position: Int
                ) {
                    // The previously tapped row is rebound before the new tap is handled. Its menu
                    // or progress state is then redrawn from the adapter's data instead of staying
                    // as handleClick left it.
                    if (oldPosition != position) {
                        adapter?.get()!!.notifyItemChanged(oldPosition)
                    }

                    // A product without its own storeId falls back to the id of the user's saved
                    // store, or to "" when there is none. A null product gives a null storeId. In
                    // both of those empty cases the tap is dropped below, before oldPosition is
                    // updated.
                    val storeId = if (product != null && isNullOrEmpty(product.storeId)) {
                        if (getUserStore(cxt) != null) getUserStore(cxt)!!.id else ""
                    } else product?.storeId

                    if (isNullOrEmpty(storeId)) return

                    // handleClick runs only when the type, the holder and the product are all
                    // non-null.
                    type?.let {
                        itemViewHolder?.also { holder ->
                            product?.also { prod ->
                                handleClick(prod, it, holder, position, cxt, storeId)
                            }
                        }
                    }
                }
            }
            // Throws if newInstance was given a null shoppingListItems, since that argument is
            // unwrapped here.
            val itemsAdapter = CircularProductsAdapter(cxt, products, shoppingListItems!!, listener)
            adapter = WeakReference(itemsAdapter)

            mRecyclerView = view.findViewById<View>(R.id.spots) as RecyclerView
            val mLayoutManager = LinearLayoutManager(cxt)
            mLayoutManager.orientation = RecyclerView.VERTICAL
            mRecyclerView?.layoutManager = mLayoutManager
            mRecyclerView?.isNestedScrollingEnabled = false
            val animator: RecyclerView.ItemAnimator? = mRecyclerView?.itemAnimator
            // Change animations are turned off so that notifyItemChanged and notifyDataSetChanged
            // rebind rows in place without a cross-fade.
            if (animator is SimpleItemAnimator) {
                animator.supportsChangeAnimations = false
            }
            mRecyclerView?.adapter = adapter?.get()

            (view.findViewById<View>(R.id.close) as ImageView).also { imageView ->
                imageView.setOnClickListener(object : SingleClickListener() {
                    override fun onSingleClick(v: View) {
                        // Dismissing the dialog calls onDismiss, which reports cartQuantity to the
                        // host.
                        dialog?.dismiss()
                    }
                })
            }
        }
        return view
    }

    override fun onDestroyView() {
        // Only the most recently stored request is unsubscribed here, so its callbacks no longer
        // touch the destroyed rows.
        subscriptionCall?.also {
            it.unsubscribe()
        }
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        mListener?.onComplete(cartQuantity)
    }

    interface OnCompleteListener {
        fun onComplete(cartQuantity: Int?)
    }

    companion object {
        /**
         * Packs the three values into the arguments Bundle under the keys that onCreate reads
         * back. Because the values travel in arguments, they are restored when the system
         * recreates the fragment.
         */
        fun newInstance(
            offer: Offer?, products: ArrayList<Product>?,
            shoppingListItems: ShoppingListItems?
        ): SpotsDialogFragment {
            Log.v("com.velrivel.android", "new instance")
            val fragment = SpotsDialogFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList("products", products)
            bundle.putParcelable("offer", offer)
            bundle.putParcelable("listitems", shoppingListItems)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Dispatches on the tap type the adapter reports. "menu" opens the quantity menu. "add"
     * creates or increases a list item. "subtract" decreases or deletes it. "description" opens
     * the product detail screen. Any other type hides the menu and the spinner. Network results
     * update both products[position] and the product passed in, then redraw every row.
     */
    private fun handleClick(product: Product, type: String, viewHolder: CircularProductsAdapter.CustomViewHolder, position: Int, cxt: Context, storeId: String?) {
        oldPosition = position

        when (type) {
            "menu" -> {
                // The menu label is filled from the row's current quantity before the menu is
                // shown.
                viewHolder.qtyLabel?.text = viewHolder.qty?.text
                viewHolder.menu?.visibility = View.VISIBLE
            }

            "add" -> {
                viewHolder.menu?.visibility = View.VISIBLE
                viewHolder.progressBar?.visibility = View.VISIBLE

                // A quantity of zero means the product is not on a list yet, so a new item is
                // posted with one quantity step. A positive quantity is updated by adding one
                // step.
                if (textViewValueToDouble(viewHolder.qty) == 0.0) {
                    //add item to cart
                    val value: Double =
                        productQuantityStep(product.quantityStep)
                    // The row shows the new quantity before the server answers. In the update
                    // branch below, the text changes only after the reload succeeds.
                    viewHolder.qty?.text = formatDouble(value)
                    viewHolder.qtyLabel?.text = formatDouble(value)
                    Theme.setRoundBackgroundForText(viewHolder.qty)
                    val params: MutableMap<String?, String?> = HashMap()
                    params["product_id"] = product.id
                    // The quantity is sent as Double.toString of the step, for example a step of
                    // 1.0 is sent as "1.0".
                    params["quantity"] = productQuantityStep(product.quantityStep).toString()
                    params["shopping_list_id"] = product.shoppingListId
                    params["store_id"] = if (isNullOrEmpty(storeId)) "" else storeId
                    subscriptionCall = service(postShoppingListItem(cxt, params),
                        { item: ShoppingListItem? ->
                            if (item != null) {
                                // The returned item's list becomes the active list, and it is also
                                // stored as lastUsedShoppingListId in the saved session when one
                                // exists. This happens before the list is reloaded.
                                setActiveListId(cxt, item.shoppingListId)
                                if (getUserMeSessions(cxt) != null) {
                                    val meSession = getUserMeSessions(cxt)
                                    meSession!!.lastUsedShoppingListId = item.shoppingListId
                                    setUserMeSessions(cxt, meSession)
                                }

                                // The list is reloaded for its totals. The first entry of items
                                // supplies the list id stored on the product and the cart total
                                // kept in cartQuantity.
                                subscriptionCall = service(getShoppingList(cxt, storeId, item.shoppingListId), { items: ShoppingLists? ->
                                    viewHolder.add?.visibility = View.GONE
                                    viewHolder.qty?.visibility = View.VISIBLE

                                    // An empty or missing list only hides the spinner. The product
                                    // keeps its old item id and quantity.
                                    if (items != null && items.items != null && items.items.size > 0) {
                                        viewHolder.progressBar?.visibility = View.GONE
                                        products!![position].shoppingListItemId = item.id
                                        products!![position].quantityInTheList = item.quantity.toDouble()
                                        product.shoppingListItemId = item.id
                                        product.quantityInTheList = item.quantity.toDouble()
                                        product.shoppingListId = items.items?.get(0)!!.id
                                        adapter?.get()?.notifyDataSetChanged()
                                        cartQuantity = items.items?.get(0)!!.totalCheckoutItemQuantity
                                    } else viewHolder.progressBar?.visibility = View.GONE
                                }) { error: Throwable? ->
                                    viewHolder.progressBar?.visibility = View.GONE
                                    // A server error message is used when the throwable can be
                                    // converted into one. Otherwise a fixed string for a failed
                                    // list load is shown.
                                    val responseError = throwableToResponseError(error)
                                    val errorMsg = if (responseError != null) responseError.errorMessage
                                        else cxt.resources.getString(R.string.err_cant_get_list)
                                    simpleErrorDialog(cxt, errorMsg).show()
                                }
                            }
                        }) { error: Throwable? ->
                        viewHolder.progressBar?.visibility = View.GONE
                        // This handler covers a failed post. Its fallback message is the list-item
                        // update error, not the list-load one.
                        val responseError = throwableToResponseError(error)
                        val errorMsg = if (responseError != null) responseError.errorMessage
                            else cxt.resources.getString(R.string.err_cant_update_list_item)
                        simpleErrorDialog(cxt, errorMsg).show()
                    }
                } else if (textViewValueToDouble(viewHolder.qty) > 0) {
                    var value: Double = textViewValueToDouble(viewHolder.qty)
                    // The new quantity is the shown value plus one step. For example, with a step
                    // of 0.5 and a shown quantity of 1.5, "2.0" is sent.
                    value = value + productQuantityStep(product.quantityStep)
                    val temp = value
                    val params: MutableMap<String?, String?> = HashMap()
                    params["quantity"] = value.toString()
                    params["store_id"] = if (isNullOrEmpty(storeId)) "" else storeId
                    // The update uses the product's stored shoppingListItemId, so it depends on an
                    // earlier add or reload having set that id.
                    subscriptionCall = service(updateShoppingListItem(cxt, params, product.shoppingListItemId), { item: ShoppingListItem ->

                        subscriptionCall = service(getShoppingList(cxt, storeId, item.shoppingListId), { items: ShoppingLists? ->
                            viewHolder.qty?.text = formatDouble(temp)
                            viewHolder.qtyLabel?.text =
                                formatDouble(temp)
                            Theme.setRoundBackgroundForText(viewHolder.qty)
                            viewHolder.add?.visibility = View.GONE
                            viewHolder.qty?.visibility = View.VISIBLE

                            if (items != null && items.items != null && items.items.size > 0) {
                                products!![position].shoppingListItemId = item.id
                                products!![position].quantityInTheList = item.quantity.toDouble()
                                product.shoppingListItemId = item.id
                                product.quantityInTheList = item.quantity.toDouble()
                                product.shoppingListId = items.items?.get(0)!!.id
                                adapter?.get()?.notifyDataSetChanged()
                                viewHolder.progressBar?.visibility = View.GONE
                                cartQuantity = items.items?.get(0)!!.totalCheckoutItemQuantity
                            } else viewHolder.progressBar?.visibility = View.GONE
                        }) { error: Throwable? ->
                            viewHolder.progressBar?.visibility = View.GONE
                            val responseError = throwableToResponseError(error)
                            val errorMsg = if (responseError != null) responseError.errorMessage
                                else cxt.resources.getString(R.string.err_cant_get_list)
                            simpleErrorDialog(cxt, errorMsg).show()
                        }
                    }) { error: Throwable? ->
                        viewHolder.progressBar?.visibility = View.GONE
                        val responseError = throwableToResponseError(error)
                        val errorMsg = if (responseError != null) responseError.errorMessage
                            else cxt.resources.getString(R.string.err_cant_update_list_item)
                        simpleErrorDialog(cxt, errorMsg).show()
                    }
                }
            }

            "subtract" -> {
                // The spinner stays visible until a callback hides it. A value below zero matches
                // neither branch, so no request is made.
                viewHolder.progressBar?.visibility = View.VISIBLE
                var value: Double = textViewValueToDouble(viewHolder.qty)
                value = value - productQuantityStep(product.quantityStep)
                val temp = value
                // Subtracting one step gives the new quantity. A result above zero is sent as an
                // update. A result of zero goes to the delete branch. For example, with a step of
                // 1, a quantity of 2 becomes 1 and is updated, but a quantity of 1 becomes 0 and
                // the item is deleted.
                if (value > 0) {
                    val params: MutableMap<String?, String?> = HashMap()
                    params["quantity"] = value.toString()
                    params["store_id"] = if (isNullOrEmpty(storeId)) "" else storeId
                    // This mirrors the add-update path: update the item, reload the list, then
                    // write back the item id, quantity, list id and cart total.
                    subscriptionCall = service(
                        updateShoppingListItem(cxt, params, product.shoppingListItemId),
                        { item: ShoppingListItem ->
                            subscriptionCall =
                                service(getShoppingList(cxt, storeId, item.shoppingListId),
                                    { items: ShoppingLists? ->
                                        viewHolder.qty?.text = formatDouble(temp)
                                        viewHolder.qtyLabel?.text =
                                            formatDouble(temp)
                                        Theme.setRoundBackgroundForText(viewHolder.qty)
                                        viewHolder.add?.visibility = View.GONE
                                        viewHolder.qty?.visibility = View.VISIBLE

                                        if (items != null && items.items != null && items.items.size > 0) {
                                            products!![position].shoppingListItemId = item.id
                                            products!![position].quantityInTheList =
                                                item.quantity.toDouble()
                                            product.shoppingListItemId = item.id
                                            product.quantityInTheList =
                                                item.quantity.toDouble()
                                            product.shoppingListId = items.items?.get(0)!!.id
                                            adapter?.get()?.notifyDataSetChanged()
                                            viewHolder.progressBar?.visibility = View.GONE
                                            cartQuantity =
                                                items.items?.get(0)!!.totalCheckoutItemQuantity
                                        } else viewHolder.progressBar?.visibility = View.GONE
                                    }) { error: Throwable? ->
                                    viewHolder.progressBar?.visibility = View.GONE
                                    val responseError = throwableToResponseError(error)
                                    val errorMsg = if (responseError != null) responseError.errorMessage
                                        else cxt.resources.getString(R.string.err_cant_get_list)
                                    simpleErrorDialog(cxt, errorMsg).show()
                                }
                        }) { error: Throwable? ->
                        viewHolder.progressBar?.visibility = View.GONE
                        val responseError = throwableToResponseError(error)
                        val errorMsg = if (responseError != null) responseError.errorMessage
                            else cxt.resources.getString(R.string.err_cant_update_list_item)
                        simpleErrorDialog(cxt, errorMsg).show()
                    }
                } else if (value > 0 && value.equals(productQuantityStep(product.quantityStep)) || value == 0.0) {
                    val params: MutableMap<String?, String?> = HashMap()
                    params["store_id"] = if (isNullOrEmpty(storeId)) "" else storeId
                    // The delete sends only store_id and addresses the item by the product's
                    // shoppingListItemId.
                    subscriptionCall = service(deleteShoppingListItem(cxt, params, product.shoppingListItemId), { item: ShoppingListItem? ->
                        if (!isNullOrEmpty(product.shoppingListId)) {
                            // The reload runs only when the product still has a list id, because
                            // the id is passed as the list identifier here.
                            subscriptionCall = service(getShoppingList(cxt, storeId, product.shoppingListId), { items: ShoppingLists? ->
                                viewHolder.progressBar?.visibility = View.GONE
                                viewHolder.menu?.visibility = View.GONE
                                // The row is reset to the not-on-list state. The quantity goes to
                                // "0", the add button is shown, and the item id, quantity and list
                                // id are cleared on both product references.
                                viewHolder.qty?.text = "0"
                                viewHolder.qtyLabel?.text = "0"
                                viewHolder.qty?.visibility = View.GONE
                                viewHolder.add?.visibility = View.VISIBLE
                                products!![position].shoppingListItemId = null
                                products!![position].quantityInTheList = 0.0
                                product.shoppingListItemId = null
                                product.quantityInTheList = 0.0
                                product.shoppingListId = null
                                adapter?.get()?.notifyDataSetChanged()

                                // cartQuantity is updated only when the reloaded list is
                                // non-empty. Otherwise it keeps its previous value.
                                if (items != null && items.items != null && items.items.size > 0) {
                                    cartQuantity = items.items?.get(0)!!.totalCheckoutItemQuantity
                                }
                            }) { error: Throwable? ->
                                viewHolder.menu?.visibility = View.GONE
                                viewHolder.progressBar?.visibility = View.GONE
                                val responseError = throwableToResponseError(error)
                                val errorMsg = if (responseError != null) responseError.errorMessage
                                    else cxt.resources.getString(R.string.err_cant_get_list)
                                simpleErrorDialog(
                                    cxt,
                                    errorMsg
                                ).show()
                            }
                        }
                    }) { error: Throwable? -> //handle error
                        viewHolder.menu?.visibility = View.GONE
                        viewHolder.progressBar?.visibility = View.GONE
                        val responseError = throwableToResponseError(error)
                        val errorMsg = if (responseError != null) responseError.errorMessage
                            else cxt.resources.getString(R.string.err_cant_delete_list_item)
                        simpleErrorDialog(cxt, errorMsg).show()
                    }
                }
            }

            "description" -> {
                if (product != null) {
                    // The product goes to the detail screen as the "product" extra.
                    val intent = Intent(cxt, ProductDetailActivity::class.java)
                    intent.putExtra("product", product)
                    startActivity(intent)
                } else {
                    viewHolder.menu?.visibility = View.GONE
                    viewHolder.progressBar?.visibility = View.GONE
                }
            }

            else -> {
                // Unknown tap types only close the menu and the spinner.
                viewHolder.menu?.visibility = View.GONE
                viewHolder.progressBar?.visibility = View.GONE
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context has to implement OnCompleteListener. Otherwise attaching fails with a
        // ClassCastException that names the context.
        try {
            mListener = context as OnCompleteListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement OnCompleteListener")
        }
    }
}
