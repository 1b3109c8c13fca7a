/*
 * Shows the user's past orders in a list, either just for viewing or, when built with the reorder
 * flag, for turning an order back into a shopping list and going to checkout. A load runs four
 * requests together (fulfillment types, stores, order statuses and past orders), passes all four
 * results to DataHelper.updateOrders, then builds the list adapter. A swipe refresh, or coming
 * back from the order screen, repeats that load. Tapping a row either opens the order screen or
 * shows a dialog that adds the order to the last used list or to a new list, then starts checkout
 * with the list that comes back. One subscription field holds whichever request is running, so
 * starting another cancels it, and so does destroying the view.
 */
package com.velrivel.android.consumer.fragments.orders

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.velrivel.android.consumer.CheckoutActivity
import com.velrivel.android.consumer.MainActivity
import com.velrivel.android.consumer.OrderActivity
import com.velrivel.android.consumer.R
import com.velrivel.android.consumer.adapter.OrdersAdapter
import com.velrivel.android.consumer.api.NetworkRequest
import com.velrivel.android.consumer.api.response.FourResponse
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceLists
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders
import com.velrivel.android.consumer.api.services.VelrivelServiceStores
import com.velrivel.android.consumer.databinding.DialogReorderPastOrderBinding
import com.velrivel.android.consumer.databinding.FragmentPastOrdersBinding
import com.velrivel.android.consumer.helper.AlertDialogs
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.model.error.ResponseError
import com.velrivel.android.consumer.model.fulfillmenttypes.FulfillmentTypes
import com.velrivel.android.consumer.model.orders.Order
import com.velrivel.android.consumer.model.orders.OrderStatuses
import com.velrivel.android.consumer.model.orders.Orders
import com.velrivel.android.consumer.model.shopping.ShoppingList
import com.velrivel.android.consumer.model.store.Stores
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.kprogresshud.KProgressHUD

import java.lang.ref.WeakReference

import kotlin.jvm.JvmStatic

import rx.Subscription
import rx.functions.Action1

class PastOrdersFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Weak reference to the host activity, set in onCreateView; the context field below keeps a
     * strong copy taken from it at the same moment.
     */
    private var mContext: WeakReference<Context>? = null
    private var mFulfillmentTypes: FulfillmentTypes? = null
    private var mStores: Stores? = null
    private var mOrderStatuses: OrderStatuses? = null
    /**
     * The orders shown in the list: filled by a load or restored from saved state, handed to the
     * adapter and saved again in onSaveInstanceState.
     */
    private var mOrders: Orders? = null
    private var context: Context? = null
    private var ordersAdapter: OrdersAdapter? = null

    var binding: FragmentPastOrdersBinding? = null
    /**
     * Registered when the fragment is constructed, as the result API requires. Whatever the order
     * screen returns, coming back reloads everything through setUpView.
     */
    private val activityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()) { setUpView() }
    private var hud: KProgressHUD? = null
    /**
     * The single running request: init and handleCheckoutClick each cancel whatever it holds
     * before replacing it.
     */
    private var subscriptionAlpha: Subscription? = null
    /**
     * Picks the row layout, the loading indicator and what a tap does; it stays false when no
     * arguments were given.
     */
    private var reorder = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // getBoolean returns false if the key is absent.
            reorder = requireArguments().getBoolean("reorder")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        mContext = WeakReference(activity)
        // Captured once per view creation; every request, dialog and intent below uses this value.
        context = mContext!!.get()
        binding = FragmentPastOrdersBinding.inflate(inflater, container, false)
        binding?.swipeContainer?.setOnRefreshListener(this)
        if (savedInstanceState != null) {
            // API 33 added the typed getParcelable overload; older versions use the untyped one.
            mOrders = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getParcelable("offers", Orders::class.java)
            } else {
                savedInstanceState.getParcelable("offers")
            }
            // After restoration the cached orders are shown directly, with no network call, unless
            // none were saved. The fulfillment types, stores and statuses are left null.
            if (mOrders == null) {
                setUpView()
            } else {
                // No load runs on this path, but the HUD is still created so that
                // handleCheckoutClick has one to relabel and show.
                hud = KProgressHUD.create(context)
                    .setLabel("Loading Orders")
                    .setCancellable(false)
                setUpRecyclerViewGrid()
            }
        } else {
            setUpView()
        }
        return binding?.root
    }

    /**
     * In reorder mode the overlay inside the layout is used; otherwise the HUD dialog. loadHide
     * makes the same choice, so it hides whichever indicator was shown.
     */
    private fun loadShow() {
        if (reorder) {
            binding?.loadingOverlay?.visibility = View.VISIBLE
        } else {
            hud?.show()
        }
    }

    private fun loadHide() {
        if (reorder) {
            binding?.loadingOverlay?.visibility = View.GONE
        } else {
            Theme.hudDismiss(hud)
        }
    }

    private fun setUpView() {
        // A new HUD is made for each load with the loading label; handleCheckoutClick later
        // changes the label on this same instance.
        hud = KProgressHUD.create(context)
            .setLabel("Loading Orders")
            .setCancellable(false)
        loadShow()
        init()
    }

    private fun init() {
        // Cancelling first keeps two overlapping refreshes from both writing the fields below.
        if (subscriptionAlpha != null) subscriptionAlpha!!.unsubscribe()
        val one = VelrivelServiceStores.getFulfillmentTypes(context)
        val two = VelrivelServiceStores.getStores(context)
        val three = VelrivelServiceOrders.getOrderStatuses(context)
        val four = VelrivelServiceOrders.getPastOrders(context)
        // The success callback reads object1 to object4 in the order one to four are passed here,
        // casting each one to its model type.
        subscriptionAlpha = NetworkRequest.asyncZipTaskForFour(one, two, three, four,
            Action1 { responseAlpha: FourResponse ->
                mFulfillmentTypes = responseAlpha.`object1` as FulfillmentTypes
                mStores = responseAlpha.`object2` as Stores
                mOrderStatuses = responseAlpha.`object3` as OrderStatuses
                mOrders = responseAlpha.`object4` as Orders
                // Runs before the adapter is built, so the list only sees the orders after this
                // call.
                DataHelper.updateOrders(mOrders, mFulfillmentTypes, mStores, mOrderStatuses)
                // If items is null, neither branch runs and the empty view is left as it was, but
                // loadHide below still runs.
                mOrders?.items?.let { items ->
                    if (items.isNotEmpty()) {
                        binding?.emptyReorder?.visibility = View.GONE
                        setUpRecyclerViewGrid()
                    } else {
                        binding?.emptyReorder?.visibility = View.VISIBLE
                    }
                }
                loadHide()
            }, Action1 { e: Throwable? ->
                loadHide()
                // The error is only shown when the host is MainActivity; under any other host the
                // indicator is hidden and nothing else happens.
                if (context is MainActivity) {
                    (context as MainActivity).handleAlertDialog(AlertDialogs.throwableToResponseError(e))
                }
            })
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The provider adds no items and handles none. It is tied to the view's lifecycle and is
        // active only while the fragment is resumed.
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                return false
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    /**
     * Each tap inflates a fresh dialog binding, so no listeners carry over from an earlier dialog.
     */
    private fun reorderPastOrder(order: Order) {
        val reorderDialogBinding = DialogReorderPastOrderBinding.inflate(LayoutInflater.from(context))
        val reorderDialog = createReorderDialog(reorderDialogBinding, order)
        reorderDialog?.show()
    }

    private fun createReorderDialog(binding: DialogReorderPastOrderBinding, order: Order): Dialog? {
        val builder = AlertDialog.Builder(context).apply {
            setView(binding.root)
        }
        binding.title.setBackgroundColor(Theme.grayDarkerColor)
        // Without a stored store, an error dialog is returned in place of the reorder dialog, so
        // no checkout buttons are offered.
        val currentStore = Preferences.getUserStore(context) ?: run {
            AlertDialogs.simpleErrorDialog(context, "No store selected").show()
            return AlertDialogs.simpleErrorDialog(context, "No store selected")
        }
        builder.setCancelable(true)
            .setNegativeButton(resources.getString(R.string.cancel)) { di: DialogInterface, i: Int -> di.cancel() }
        val dialog = builder.create()
        // Both buttons go to the same handler; the flag chooses between the current list and a new
        // one. The dialog is captured so it can be closed once the request succeeds.
        binding.btnCurrentListCheckout.setOnClickListener { handleCheckoutClick(order, currentStore.id, true, dialog) }
        binding.btnNewListCheckout.setOnClickListener { handleCheckoutClick(order, currentStore.id, false, dialog) }
        // AlertDialog only gives access to its buttons after it is shown, so the colors are set in
        // this listener.
        dialog.setOnShowListener {
            binding.btnCurrentListCheckout.setBackgroundColor(Theme.primaryColor)
            binding.btnNewListCheckout.setBackgroundColor(Theme.primaryColor)
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Theme.secondaryColor)
        }
        return dialog
    }

    private fun handleCheckoutClick(order: Order, storeId: String, useCurrentList: Boolean, dialog: AlertDialog) {
        // A null id means a new list will be created from the order.
        val listId: String?
        if (useCurrentList) {
            val currentList = Preferences.getLastUsedList(context)
            listId = currentList?.id
            // The current-list path needs the id of a last used list; without one, an error is
            // shown and no request is sent.
            if (listId == null) {
                AlertDialogs.simpleErrorDialog(context, "No shopping list found").show()
                return
            }
        } else {
            listId = null
        }

        // This reuses the HUD from the last load, so in reorder mode it is the one created in
        // setUpView or onCreateView.
        hud?.setLabel(if (useCurrentList) "Updating List" else "Adding List")
        hud?.show()

        val request = if (useCurrentList) {
            // listId cannot be null on this branch, because the check above returns first.
            VelrivelServiceLists.addProductsToList(context, listId!!, storeId, order.id)
        } else {
            VelrivelServiceLists.reorderNew(context, order.id, storeId)
        }

        // This cancels whatever the field holds, including a list load that is still running.
        subscriptionAlpha?.unsubscribe()
        subscriptionAlpha = VelrivelService.service(request,
            Action1 { shoppingList: ShoppingList? ->
                handleReorder(shoppingList, order.id, dialog) },
            Action1 { error: ResponseError ->
                handleError(error) })
    }

    private fun handleReorder(shoppingList: ShoppingList?, orderId: String, dialog: AlertDialog) {
        // Order matters here: the stored list is saved as last used and active before checkout
        // starts, so checkout and any later current-list reorder see the new list.
        Theme.hudDismiss(hud)
        dialog.cancel()
        Preferences.setLastUsedList(context, shoppingList)
        Preferences.setActiveListId(context, shoppingList?.id)
        val checkoutIntent = Intent(context, CheckoutActivity::class.java).apply {
            putExtra("list", shoppingList)
            putExtra("order_id", orderId)
        }
        startActivity(checkoutIntent)
    }

    private fun handleError(error: ResponseError) {
        Theme.hudDismiss(hud)
        // Errors are reported only under MainActivity, the same rule as the load path.
        if (context is MainActivity) {
            (context as MainActivity).handleAlertDialog(AlertDialogs.throwableToResponseError(error))
        }
    }

    private fun viewPastOrder(order: Order) {
        // Opening the order through the launcher is what makes a return from it trigger a reload.
        activityResultLauncher.launch(Intent(context, OrderActivity::class.java)
            .putExtra("order", order))
    }

    /**
     * Public, and called after each successful load and after restoring from saved state. Outside
     * reorder mode every tap views the order; in reorder mode "past_order.default" and
     * "past_order.checkout" open the reorder dialog, "past_order.view" views the order, and any
     * other action is ignored. The third callback argument is not used.
     */
    fun setUpRecyclerViewGrid() {
        ordersAdapter = OrdersAdapter(
            context,
            if (reorder) R.layout.order_grid_item_reorder else R.layout.order_grid_item_new,
            mOrders
        ) { action, values, _ ->
            if (!reorder) viewPastOrder(values)
            else
                when(action) {
                    "past_order.default" -> reorderPastOrder(values)
                    "past_order.checkout" -> reorderPastOrder(values)
                    "past_order.view" -> viewPastOrder(values)
                    else -> {}
                }
        }
        binding?.ordersGrid?.adapter = ordersAdapter
        // Despite the grid naming, the rows are laid out as a vertical linear list.
        binding?.ordersGrid?.layoutManager = LinearLayoutManager(context)
        binding?.ordersGrid?.setHasFixedSize(true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key must match the one read in onCreateView.
        mOrders?.let { outState.putParcelable("offers", it) }
    }

    override fun onDestroyView() {
        // Cancelling here stops request callbacks from running after the view is gone, and
        // dismissing the HUD keeps its dialog from outliving the view.
        if (subscriptionAlpha != null) subscriptionAlpha!!.unsubscribe()
        Theme.hudDismiss(hud)
        super.onDestroyView()
    }

    override fun onRefresh() {
        // The swipe spinner is stopped at once; loadShow shows progress for the load instead.
        binding?.swipeContainer?.isRefreshing = false
        setUpView()
    }

    companion object {
        @JvmStatic
        fun newInstance(reorder: Boolean?): PastOrdersFragment {
            val bundle = Bundle().apply {
                // A null reorder argument throws a NullPointerException here.
                putBoolean("reorder", reorder!!)
            }
            val fragment = PastOrdersFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
