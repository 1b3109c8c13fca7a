package com.velrivel.android.consumer

import android.app.Activity
import android.app.ActivityManager
import android.graphics.Color
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velrivel.android.consumer.adapter.EndlessRecyclerViewScrollListener
import com.velrivel.android.consumer.adapter.OrdersAdapter
import com.velrivel.android.consumer.api.NetworkRequest
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders
import com.velrivel.android.consumer.api.services.VelrivelServiceProviderConfigurations
import com.velrivel.android.consumer.api.services.VelrivelServiceStores
import com.velrivel.android.consumer.databinding.ActivityPastOrdersBinding
import com.velrivel.android.consumer.helper.AlertDialogs
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.model.fulfillmenttypes.FulfillmentTypes
import com.velrivel.android.consumer.model.orders.Order
import com.velrivel.android.consumer.model.orders.OrderStatuses
import com.velrivel.android.consumer.model.orders.Orders
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations
import com.velrivel.android.consumer.model.store.Stores
import com.velrivel.android.consumer.utils.ParamsKt
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.kprogresshud.KProgressHUD
import java.lang.ref.WeakReference
import rx.Subscription

class PastOrdersActivity : BaseActivity(),
    SwipeRefreshLayout.OnRefreshListener {

    val limit = 15
    var skip = 0
    var mOrders: Orders? = null
    private var mFulfillmentTypes: FulfillmentTypes? = null
    private var mStores: Stores? = null
    private var mOrderStatuses: OrderStatuses? = null
    var binding: ActivityPastOrdersBinding? = null
    private var subscriptionAlpha: Subscription? = null
    private var subscriptionCall: Subscription? = null
    private var smsEnabled: Boolean? = null
    var ordersAdapter: WeakReference<OrdersAdapter>? = null
    private val activityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            skip = 0
            setUpView()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPastOrdersBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        getSmsSpcConfig()
        initToolbar()
        binding?.contentPastOrders?.swipeContainer?.setOnRefreshListener(this)

        if (savedInstanceState != null) {
            mOrders =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    savedInstanceState.getParcelable(
                        "offers", Orders::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    savedInstanceState.getParcelable("offers")
                }
            setUpRecyclerViewGrid()

        } else {
            setUpView()
        }
    }

    private var notifyMenuItem: MenuItem? = null
    private var notifyIcon: LayerDrawable? = null
    private fun initToolbar() {
        binding?.toolbarTitle?.text = getString(R.string.lbl_my_orders)
        setSupportActionBar(binding?.toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setBackgroundDrawable(ColorDrawable(Theme.navBarColor))
            val homeIndicator =
                ResourcesCompat.getDrawable(resources, R.drawable.ic_menu_close, null) as LayerDrawable
            homeIndicator.colorFilter =
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    Theme.whiteColor,
                    BlendModeCompat.SRC_ATOP
                )
            supportActionBar!!.setHomeAsUpIndicator(homeIndicator)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowTitleEnabled(false)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            setTaskDescription(
                ActivityManager.TaskDescription.Builder().setBackgroundColor(Color.WHITE).build()
            )
        } else {
            @Suppress("DEPRECATION")
            setTaskDescription(
                ActivityManager.TaskDescription(
                    null,
                    null,
                    Color.WHITE
                )
            )
        }
        if (findViewById<View>(android.R.id.content) != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            @Suppress("DEPRECATION")
            window.statusBarColor = Theme.navBarColor
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_ph, menu)
        val itemPh = menu.findItem(R.id.chat_notify)
        notifyMenuItem = itemPh
        notifyIcon = itemPh?.icon as LayerDrawable?
        unreadChatDetails = updateUnreadChatDetails(notifyMenuItem, notifyIcon, smsEnabled)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                setResult(Activity.RESULT_CANCELED)
                super.finish()
                true
            }

            R.id.chat_notify -> {
                verifyAndRedirect()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        Handler(Looper.getMainLooper()).postDelayed({
            if (notifyIcon != null) {
                unreadChatDetails = updateUnreadChatDetails(notifyMenuItem, notifyIcon, smsEnabled)
            }
        }, 30000)
    }

    private fun setUpView() {
        hud = KProgressHUD.create(this)
            .setLabel(resources.getString(R.string.hud_loading_orders))
        if (!isFinishing) hud.show()

        val params = ParamsKt().params
        params["intent"] = "past_orders"
        params["skip"] = skip.toString()
        params["limit"] = limit.toString()
        params["sort"] = "created_at!"
        params["created_at_sort"] = "desc"

        if (subscriptionAlpha != null) {
            subscriptionAlpha!!.unsubscribe()
        }
        val observableFulfillmentTypes = VelrivelServiceStores.getFulfillmentTypes(this)
        val observableStores = VelrivelServiceStores.getStoresAll(this)
        val observableOrderStatuses = VelrivelServiceOrders.getOrderStatuses(this)
        val observablePastOrder = VelrivelServiceOrders.getPastOrders(this, params)

        subscriptionAlpha = NetworkRequest.asyncZipTaskForFour(
            observableFulfillmentTypes,
            observableStores,
            observableOrderStatuses,
            observablePastOrder,
            { responseAlpha ->
                mFulfillmentTypes = responseAlpha.object1 as FulfillmentTypes
                mStores = responseAlpha.object2 as Stores
                mOrderStatuses = responseAlpha.object3 as OrderStatuses
                mOrders = responseAlpha.object4 as Orders
                DataHelper.updateOrders(mOrders, mFulfillmentTypes, mStores, mOrderStatuses)
                setUpRecyclerViewGrid()
            },
            { throwable ->
                Theme.hudDismiss(hud)
                handleAlertDialog(AlertDialogs.throwableToResponseError(throwable))
            })
    }

    fun setUpRecyclerViewGrid() {
        Theme.hudDismiss(hud)
        val adapter =
            OrdersAdapter(this, R.layout.order_grid_item_new, mOrders) { view, order, position ->
                val intent = Intent(this, OrderActivity::class.java)
                intent.putExtra("order", order)
                intent.putExtra("from_order_review", true)
                activityResultLauncher.launch(intent)
            }
        ordersAdapter = WeakReference(adapter)
        val recyclerViewGrid = findViewById<RecyclerView>(R.id.orders_grid)!!
        recyclerViewGrid.isNestedScrollingEnabled = false

        val animator = recyclerViewGrid.itemAnimator
        if (animator is SimpleItemAnimator) {
            (animator as SimpleItemAnimator).supportsChangeAnimations = false
        }

        recyclerViewGrid.adapter = adapter
        val llm = LinearLayoutManager(this)

        recyclerViewGrid.layoutManager = llm
        scrollListener = object : EndlessRecyclerViewScrollListener(llm) {
            override fun onLoadMore(
                page: Int,
                totalItemsCount: Int,
                view: RecyclerView
            ) {
                if (!inProgress) {
                    inProgress = true
                    skip += limit
                    // Placeholder row shown while the next page is loading
                    val pendingOrderFake = Order()
                    pendingOrderFake.empty_order = true
                    if (mOrders != null && mOrders!!.items != null) {
                        mOrders!!.items.add(pendingOrderFake)
                    }
                    recyclerViewGrid.post {
                        if (ordersAdapter != null && ordersAdapter!!.get() != null) ordersAdapter!!.get()!!.notifyDataSetChanged()
                    }
                    loadMore(recyclerViewGrid)
                }
            }
        }
        recyclerViewGrid.addOnScrollListener(scrollListener!!)
    }

    private var scrollListener: EndlessRecyclerViewScrollListener? = null
    var inProgress = false

    fun loadMore(recyclerViewGrid: RecyclerView) {
        val params = ParamsKt().params
        params["intent"] = "past_orders"
        params["skip"] = skip.toString()
        params["limit"] = limit.toString()
        params["sort"] = "created_at!"
        params["created_at_sort"] = "desc"

        if (subscriptionAlpha != null) {
            subscriptionAlpha!!.unsubscribe()
        }
        val observablePastOrder = VelrivelServiceOrders.getPastOrders(this, params)
        subscriptionAlpha = VelrivelService.service<Orders>(observablePastOrder, { orders ->
            inProgress = false
            if (mOrders != null && mOrders!!.items != null && mOrders!!.items.isNotEmpty()) {
                val index = mOrders!!.items.size - 1
                mOrders!!.items.removeAt(index)
            }
            if (orders != null && orders.items != null && orders.items.isNotEmpty()) {
                mOrders?.items?.addAll(orders.items)
                DataHelper.updateOrders(mOrders, mFulfillmentTypes, mStores, mOrderStatuses)
            }
            recyclerViewGrid.post {
                if (ordersAdapter != null && ordersAdapter!!.get() != null) ordersAdapter!!.get()!!.notifyDataSetChanged()
            }
        }, { throwable ->
            inProgress = false
            if (mOrders != null && mOrders!!.items != null && !mOrders!!.items.isEmpty()) {
                val index = mOrders!!.items.size - 1
                mOrders!!.items.removeAt(index)
            }
            recyclerViewGrid.post {
                if (ordersAdapter != null && ordersAdapter!!.get() != null) ordersAdapter!!.get()!!.notifyDataSetChanged()
            }
            handleAlertDialog(throwable)
        })
    }

    override fun onRefresh() {
        binding?.contentPastOrders?.swipeContainer?.isRefreshing = false
        skip = 0
        setUpView()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (subscriptionAlpha != null) {
            subscriptionAlpha!!.unsubscribe()
        }
        Theme.hudDismiss(hud)
    }

    private fun verifyAndRedirect() {
        val unreadChatDetails = unreadChatDetails
        if (unreadChatDetails != null) {
            if (unreadChatDetails.messages.size == 1) {
                val chatDetail = unreadChatDetails.messages[0]
                getOrderDetailAndRedirectToChat(chatDetail.order_ids[0], chatDetail)
            } else {
                val intentConversation = Intent(this, ChatConversationActivity::class.java)
                intentConversation.putExtra("velrivel.chat.unread_chat_details", unreadChatDetails)
                startActivity(intentConversation)
            }
        }
    }

    private fun getSmsSpcConfig() {
        val userStore = Preferences.getUserStore(this)
        val spcId: String = userStore?.id
            ?: Preferences.getSession(this)?.storeId
            ?: ""

        if (subscriptionCall != null) {
            subscriptionCall!!.unsubscribe()
        }
        val observableSpc =
            VelrivelServiceProviderConfigurations.getServiceProviderConfigurations2(
                this, "22744622", "22744623", spcId
            )
        subscriptionCall = VelrivelService.service<ServiceProviderConfigurations>(
            observableSpc,
            { object1 ->
                smsEnabled = !object1?.items.isNullOrEmpty()
            }
        ) { throwable ->
            handleAlertDialog(
                AlertDialogs.throwableToResponseError(
                    throwable
                )
            )
        }
    }
}
