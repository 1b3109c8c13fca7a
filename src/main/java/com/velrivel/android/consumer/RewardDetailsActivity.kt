/*
 * Shows one reward with its name and description and lists the products it covers, so the user can
 * add, increase, decrease or remove each product on a shopping list. onCreate reads the reward
 * from the intent, the store's image settings and the session user from Preferences, and fills in
 * the text. init then zips two requests, products by id and shopping list items, and only when
 * both answer does it mark the products against the list and build the RecyclerView. Each row tap
 * is routed by a type string to one list request, whose success edits that Product in place and
 * redraws only its row. Every request replaces the single held subscription, which onDestroy
 * unsubscribes.
 */
package com.velrivel.android.consumer

import android.app.ActivityManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout

import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import butterknife.Unbinder

import com.velrivel.android.consumer.adapter.ProductListAdapter
import com.velrivel.android.consumer.api.NetworkRequest
import com.velrivel.android.consumer.api.response.TwoResponse
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceLists
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts
import com.velrivel.android.consumer.databinding.ActivityRewardDetailsBinding
import com.velrivel.android.consumer.databinding.ContentRewardDetailsBinding
import com.velrivel.android.consumer.helper.AlertDialogs
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.model.error.ResponseError
import com.velrivel.android.consumer.model.products.Product
import com.velrivel.android.consumer.model.products.Products
import com.velrivel.android.consumer.model.rewards.RewardItem
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems
import com.velrivel.android.consumer.model.store.ImageConfig
import com.velrivel.android.consumer.model.user.me.Me
import com.velrivel.android.consumer.utils.ParamsKt
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.ViewTheme

import java.lang.ref.WeakReference

import rx.Observable
import rx.Subscription

class RewardDetailsActivity : BaseActivity(), ViewTheme {
    private lateinit var binding: ActivityRewardDetailsBinding
    private lateinit var contentBinding: ContentRewardDetailsBinding

    /**
     * Holds the launching intent from onCreate; inside this class the name hides the Activity's
     * own intent property.
     */
    private var intent: Intent? = null

    /**
     * Comes from the "reward_item" extra; if the extra is missing it stays null, and the name,
     * description and product ids all become null too.
     */
    private var rewardItem: RewardItem? = null
    /**
     * Image settings of the saved store, handed to the adapter; null when no store is saved.
     */
    private var imageConfig: ImageConfig? = null
    private var me: Me? = null
    /**
     * products and shoppingListItems are set together by init's zip callback and must both be in
     * place before setUpRecyclerViewGrid, which passes them to the adapter.
     */
    private var products: Products? = null
    /**
     * Tap callbacks reach the adapter only through this weak reference, so a row is redrawn only
     * while the adapter is still reachable.
     */
    private var adapter: WeakReference<ProductListAdapter>? = null
    private var shoppingListItems: ShoppingListItems? = null
    /**
     * Only the most recently assigned request is held: init's zip first, then each tap's request
     * replaces it.
     */
    private var subscription: Subscription? = null
    var unbinder: Unbinder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRewardDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        contentBinding = binding.contentRewardDetails

        initToolbar()
        intent = super.getIntent()

        // API 33 added the typed getParcelableExtra overload, and older versions need the
        // deprecated untyped one, hence the suppression.
        rewardItem =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent?.getParcelableExtra("reward_item", RewardItem::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent?.getParcelableExtra("reward_item")
            }
        imageConfig = Preferences.getUserStore(this)?.imageConfig
        // me supplies the selected store id for the product request and the last used list id for
        // "add" taps.
        me = Preferences.getUserMeSessions(this)

        prepareViewTheme()
        // init must run after rewardItem is read, because the product ids come from it.
        init()
    }

    private fun init() {
        // The loading HUD stays up until the zipped request finishes; the success path and the
        // failure path both dismiss it.
        hud.setLabel(resources.getString(R.string.hud_loading_rewards))
        hud.show()


        // The elvis fallback means this is an empty string, never null, when no store is saved.
        val userId: String? = Preferences.getUserStore(this)?.id ?: ""
        val shoppingListId: String? = Preferences.getUserMeSessions(this).lastUsedShoppingListId
        val storeId: String? = me?.selectedStoreId
        // Product ids are joined with commas, so ["12", "40"] becomes "12,40"; the value is null
        // when the reward or its id list is null.
        val productIds: String? = rewardItem?.productIds?.let { TextUtils.join(",", it) }

        val productListObservable: Observable<Products?> =
            VelrivelServiceProducts.getProductsByIds(this, storeId, productIds)
        val shoppingListObservable: Observable<ShoppingListItems?> =
            VelrivelServiceLists.getShoppingListItems(this, userId, shoppingListId)

        // The success callback gets one TwoResponse holding both results: object1 for the products
        // and object2 for the list items.
        subscription = NetworkRequest.asyncZipTaskForTwo<Products?, ShoppingListItems?>(
            productListObservable,
            shoppingListObservable,
            { response: TwoResponse<*, *>? ->
                if (response != null) {
                    // Safe casts give null instead of throwing if a slot holds an unexpected type.
                    products = response.object1 as? Products
                    shoppingListItems = response.object2 as? ShoppingListItems

                    // Replaces items with copies that DataHelper has updated from the loaded list
                    // items; a null item list stays null.
                    products?.apply {
                        items = items?.let {
                            DataHelper.updateProductsWithFavAndListItems(it, shoppingListItems)
                        }
                    }
                    // The list is built only for a non-null response; a null response shows no
                    // list but still dismisses the HUD.
                    setUpRecyclerViewGrid()
                }
                Theme.hudDismiss(hud)
            },
            { throwable: Throwable? ->
                Theme.hudDismiss(hud)
                // The throwable is turned into a ResponseError so that handleAlertDialog can show
                // it.
                val responseError: ResponseError = AlertDialogs.throwableToResponseError(throwable)
                handleAlertDialog(responseError)
            })
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Sets the title text, colours the action bar, tints the back icon white and sets the task and
     * status bar colours; onCreate calls it and prepareViewTheme calls it again.
     */
    fun initToolbar() {
        binding.toolbarTitle.text = resources.getString(R.string.lbl_reward_details)

        setSupportActionBar(binding.toolbar)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(ColorDrawable(Theme.navBarColor))
            // The back icon resource is cast to LayerDrawable, and SRC_ATOP with white paints
            // every opaque pixel of it white.
            val layerDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_menu_back, null) as LayerDrawable?
            layerDrawable?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Theme.whiteColor, BlendModeCompat.SRC_ATOP)
            actionBar.setHomeAsUpIndicator(layerDrawable)
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false)
        }

        // The constructor that takes a label, an icon and a colour is deprecated from API 33, so
        // the builder is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            setTaskDescription(ActivityManager.TaskDescription.Builder()
                .setBackgroundColor(Color.WHITE)
                .build())
        } else {
            setTaskDescription(ActivityManager.TaskDescription(null, null, Color.WHITE))
        }
        if (findViewById<View?>(android.R.id.content) != null) {
            // The status bar colour takes effect only while the window draws the system bar
            // backgrounds, so the flag is set first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Theme.navBarColor

        }
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_ph, menu)
        return true
    }


    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes this screen without setting a result.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * This runs from onCreate once rewardItem is read, so name and description show the reward.
     */
    override fun prepareViewTheme() {
        initToolbar()
        contentBinding.name.text = rewardItem?.name
        contentBinding.description.text = rewardItem?.description
    }

    /**
     * Each call builds a new adapter and replaces the weak reference; rows are laid out in one
     * vertical column.
     */
    fun setUpRecyclerViewGrid() {
        val productListAdapter =
            ProductListAdapter(
                this,
                imageConfig,
                products,
                shoppingListItems,
                null,
                R.layout.product_list_item_reorder, object : ProductListAdapter.Callback {
                    // Shows the row's loading overlay, builds request parameters and sends one
                    // request chosen by type; every branch hides the overlay again on both success
                    // and failure.
                    override fun onTapItem(viewHolder: RecyclerView.ViewHolder, item: Product, type: String?, position: Int) {
                        // Parameters come from a new ParamsKt for each tap.
                        val params = ParamsKt().params
                        val qtyStep = DataHelper.productQuantityStep(item.quantityStep)
                        var currentShoppingListItemId: String? = item.shoppingListItemId
                        // The current quantity is worked out from the list items loaded in init,
                        // and the subtract and addmore branches step from it.
                        val qtyInList: Double = item.getQuantityInTheList(shoppingListItems)
                        val progressDialog =
                            viewHolder.itemView.findViewById<LinearLayout>(R.id.loading_overlay)!!
                        progressDialog.visibility = View.VISIBLE

                        when (type) {
                            "subtract" -> {
                                // Sends the new total, not a change: with 3.0 in the list and a
                                // step of 1.0, the quantity sent is "2.0".
                                params["quantity"] = (qtyInList - qtyStep!!).toString()
                                params["store_id"] = item.storeId
                                val subtractObservable: Observable<ShoppingListItem?> =
                                    VelrivelServiceLists.updateShoppingListItem(
                                        this@RewardDetailsActivity,
                                        params,
                                        currentShoppingListItemId
                                    )
                                // On success the item takes its id and quantity from the server's
                                // returned list item, and only this row is redrawn.
                                subscription =
                                    VelrivelService.service<ShoppingListItem?>(
                                        subtractObservable,
                                        {
                                            if (it != null) {
                                                item.currentlySelected = true
                                                item.shoppingListItemId = it.id
                                                item.isInTheList = true
                                                item.quantityInTheList = it.quantity
                                                adapter?.get()?.notifyItemChanged(position)
                                                // The message is built from the step text, the size,
                                                // the name and the "removed" string, joined by
                                                // spaces.
                                                var msg =
                                                    DataHelper.productQuantityStepForMsg(item.quantityStep)
                                                msg =
                                                    msg + " " + item.size + " " + item.name + " " + resources.getString(
                                                        R.string.msg_removed_from_list
                                                    )
                                                AlertDialogs.showSnackbar(
                                                    window.decorView.rootView,
                                                    msg
                                                )
                                            }
                                            progressDialog.visibility = View.GONE
                                        },
                                        {
                                            handleAlertDialog(it)
                                            progressDialog.visibility = View.GONE
                                        }
                                    )
                            }
                            "add" -> {
                                // Adding creates a new list item with a quantity of exactly one
                                // step.
                                params["product_id"] = item.id
                                params["quantity"] = qtyStep.toString()
                                // If no list was last used, no list id is sent.
                                me?.lastUsedShoppingListId?.let { params["shopping_list_id"] = it }
                                params["store_id"] = item.storeId
                                val addObservable: Observable<ShoppingListItem?> =
                                    VelrivelServiceLists.postShoppingListItem(this@RewardDetailsActivity, params)
                                subscription = VelrivelService.service<ShoppingListItem?>(
                                    addObservable,
                                    {
                                        if (it != null) {
                                            item.currentlySelected = true
                                            item.shoppingListItemId = it.id
                                            item.isInTheList = true
                                            item.quantityInTheList = it.quantity
                                            adapter?.get()?.notifyItemChanged(position)
                                            var msg =
                                                DataHelper.productQuantityStepForMsg(item.quantityStep)
                                            msg =
                                                msg + " " + item.size + " " + item.name + " " + resources.getString(
                                                    R.string.msg_added_to_list
                                                )
                                            AlertDialogs.showSnackbar(
                                                window.decorView.rootView,
                                                msg
                                            )
                                            // The list the server placed the item in is saved as
                                            // the active list.
                                            Preferences.setActiveListId(this@RewardDetailsActivity, it.shoppingListId)
                                        }
                                        progressDialog.visibility = View.GONE
                                    },
                                    {
                                        handleAlertDialog(it)
                                        progressDialog.visibility = View.GONE
                                    }
                                )
                            }
                            "remove" -> {
                                // The delete uses the item's own list item id and sends only the
                                // store id as a parameter.
                                params["store_id"] = item.storeId
                                val removeObservable: Observable<ShoppingListItem?> =
                                    VelrivelServiceLists.deleteShoppingListItem(
                                        this@RewardDetailsActivity,
                                        params,
                                        item.shoppingListItemId
                                    )
                                subscription =
                                    VelrivelService.service<ShoppingListItem?>(
                                        removeObservable,
                                        {
                                            // The response is not checked here: any success clears
                                            // the item's list state and sets its quantity to 0.0.
                                            item.currentlySelected = false
                                            item.shoppingListItemId = null
                                            item.isInTheList = false
                                            item.quantityInTheList = 0.0

                                            adapter?.get()?.notifyItemChanged(position)
                                            var msg: String = item.name + " " +
                                                    resources.getString(R.string.msg_removed_from_list)
                                            AlertDialogs.showSnackbar(
                                                window.decorView.rootView,
                                                msg
                                            )
                                            progressDialog.visibility = View.GONE
                                        },
                                        {
                                            handleAlertDialog(it)
                                            progressDialog.visibility = View.GONE
                                        }
                                    )
                            }
                            "addmore" -> {
                                // Sends the new total: 2.0 in the list with a step of 0.5 sends
                                // "2.5".
                                params["quantity"] = (qtyInList + qtyStep!!).toString()
                                params["store_id"] = item.storeId
                                val addMoreObservable: Observable<ShoppingListItem> =
                                    VelrivelServiceLists.updateShoppingListItem(
                                        this@RewardDetailsActivity,
                                        params,
                                        currentShoppingListItemId
                                    )
                                subscription = VelrivelService.service(
                                    addMoreObservable,
                                    {
                                        if (it != null) {
                                            item.currentlySelected = true
                                            item.shoppingListItemId = it.id
                                            item.isInTheList = true
                                            item.quantityInTheList = it.quantity
                                            adapter?.get()?.notifyItemChanged(position)
                                            var msg =
                                                DataHelper.productQuantityStepForMsg(item.quantityStep)
                                            msg =
                                                msg + " " + item.size + " " + item.name + " " +
                                                        resources.getString(R.string.msg_added_to_list)
                                            AlertDialogs.showSnackbar(
                                                window.decorView.rootView,
                                                msg
                                            )
                                        }
                                        progressDialog.visibility = View.GONE
                                    },
                                    {
                                        handleAlertDialog(it)
                                        progressDialog.visibility = View.GONE
                                    })
                            }
                            else -> {
                                // Any other type sends no request; it only logs a warning and
                                // hides the overlay.
                                Log.w("com.velrivel.android", "Invalid type")
                                progressDialog.visibility = View.GONE
                            }
                        }
                    }

                }
            )
        adapter = WeakReference(productListAdapter)

        val recyclerView = contentBinding.recyclerView
        val layoutManager = LinearLayoutManager(this)
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        recyclerView.layoutManager = layoutManager
        recyclerView.isNestedScrollingEnabled = false
        val itemAnimator = recyclerView.itemAnimator
        if (itemAnimator is SimpleItemAnimator) {
            // Change animations are turned off, so the notifyItemChanged call after each tap
            // redraws the row in place without a cross-fade.
            itemAnimator.supportsChangeAnimations = false
        }
        recyclerView.adapter = productListAdapter
    }

    override fun onDestroy() {
        // Unsubscribes only the subscription held at this moment, the one from the latest request.
        if (subscription != null) subscription!!.unsubscribe()
        super.onDestroy()
    }


}
