/*
 * Shows the products of one offer in a grid and lets the user add, increase, decrease or remove
 * each one as an item of a shopping list. onCreate reads the offer, product, store id, list and
 * list items from the launching intent, then prepareViewTheme calls init, which loads the offer's
 * products by id, merges list state into them and builds the adapter. Each row action from the
 * adapter goes to one of the product* methods, which send a list request, update the Product in
 * place and refresh that row. Returning from the detail screen with a "list" extra reloads the
 * first shopping list and its items. Requests live in the subscription fields until onDestroy
 * cancels them.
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
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.velrivel.android.consumer.adapter.ProductListAdapter
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceLists
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts
import com.velrivel.android.consumer.databinding.ActivityOffersBinding
import com.velrivel.android.consumer.helper.AlertDialogs
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.helper.AldabexEventManager
import com.velrivel.android.consumer.model.offers.Offer
import com.velrivel.android.consumer.model.products.Product
import com.velrivel.android.consumer.model.products.Products
import com.velrivel.android.consumer.model.shopping.ShoppingList
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems
import com.velrivel.android.consumer.model.store.ImageConfig
import com.velrivel.android.consumer.utils.ParamsKt
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.ViewTheme
import java.lang.ref.WeakReference
import rx.Subscription
import rx.subscriptions.CompositeSubscription

class OffersActivity : BaseActivity(), ViewTheme {

    private lateinit var binding: ActivityOffersBinding
    private var shoppingList: ShoppingList? = null
    /**
     * Items of the current list, used to mark products as listed and to read a product's quantity
     * when a row is clicked; only getOffers replaces it after onCreate.
     */
    private var shoppingListItems: ShoppingListItems? = null
    private var offer: Offer? = null
    private var product: Product? = null
    private var storeId: String? = null
    /**
     * Product load from init; init cancels the previous one before starting another, so only one
     * product request is live at a time.
     */
    private var subscriptionProducts: Subscription? = null
    /**
     * Collects every add, update and delete request so that onDestroy can cancel all of them with
     * one call.
     */
    private val subscriptionLists = CompositeSubscription()
    /**
     * Shopping-list reload started by getOffers; it is reassigned to the nested items request, so
     * it always holds the latest step of that chain.
     */
    private var subscription: Subscription? = null
    /**
     * Callbacks reach the adapter only through this reference and skip the row refresh when it is
     * empty or has been cleared.
     */
    private var productsListAdapter: WeakReference<ProductListAdapter>? = null
    /**
     * Last loaded products, or null if the load returned nothing; getOffers merges new list state
     * into it, and the Up button returns it to the caller.
     */
    private var mProducts: Products? = null
    private var identifierAldabex = ""
    private var imageConfig: ImageConfig? = null

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOffersBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // API 33 and later use the typed getParcelableExtra overload; older versions use the
        // untyped one. The same split repeats for each parcelable extra below.
        offer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            intent?.getParcelableExtra("offer", Offer::class.java)
        else
            intent?.getParcelableExtra("offer")

        product = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            intent?.getParcelableExtra("product", Product::class.java)
        else
            intent?.getParcelableExtra("product")

        // May be null; it is passed unchanged to the product and shopping-list requests.
        storeId = intent?.getStringExtra("selectedstoreid")

        shoppingList =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent?.getParcelableExtra(
                "velrivel.com.lastlist",
                ShoppingList::class.java
            )
            else
                intent?.getParcelableExtra("velrivel.com.lastlist")

        shoppingListItems = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent?.getParcelableExtra(
            "velrivel.com.lastlistitems",
            ShoppingListItems::class.java
        )
        else
            intent?.getParcelableExtra("velrivel.com.lastlistitems")


        // Null when no user store is stored or it has no image config; the adapter receives it as
        // it is.
        imageConfig = Preferences.getUserStore(this)?.imageConfig
        // Empty when no identifier is stored. goToDescription compares this value with "aldabex" to
        // decide whether to send the navigation event.
        identifierAldabex =
            if (Preferences.getFraudPreventionIdentifier(this) != null)
                Preferences.getFraudPreventionIdentifier(this).toString()
            else
                ""

        // prepareViewTheme calls init, so the product request and its progress display start
        // before the toolbar is configured.
        prepareViewTheme()
        initToolbar()
    }

    /**
     * Shows the progress display, then requests the store's products whose ids are the offer's
     * productIds joined with commas, e.g. ids 12 and 40 give "12,40", or null when the offer or
     * its ids are missing. On success it merges favourite and list-item state into the items and
     * builds the grid; on failure it dismisses the display and shows the error converted by
     * AlertDialogs.
     */
    private fun init() {
        hud.setLabel(resources.getString(R.string.hud_load_offers))
        hud.show()
        subscriptionProducts?.unsubscribe()
        subscriptionProducts = VelrivelService.service(
            VelrivelServiceProducts.getProductsByIds(
                this@OffersActivity,
                storeId,
                offer?.productIds?.let { TextUtils.join(",", it) }),
            {
                // Assigned before the null check, so a null response also clears any earlier
                // products.
                mProducts = it
                if (it != null) {
                    if (mProducts?.items != null) {
                        mProducts?.items = DataHelper.updateProductsWithFavAndListItems(
                            mProducts?.items,
                            shoppingListItems
                        )
                    }
                }
                // Runs even when the response was null, so the grid is always rebuilt once the
                // request succeeds.
                setUpRecyclerViewGrid(imageConfig, mProducts)
                Theme.hudDismiss(hud)
            },
            {
                Theme.hudDismiss(hud)
                handleAlertDialog(
                    AlertDialogs.throwableToResponseError(it)
                )
            })
    }

    override fun onStart() {
        super.onStart()
    }

    override fun prepareViewTheme() {
        init()
    }

    private fun initToolbar() {
        // The offer name is used unless it is null or empty; otherwise the add_product_to_list
        // string is used.
        binding.toolbarTitle.text = offer?.name?.let {
            if (DataHelper.isNullOrEmpty(it)) null else it
        } ?: resources.getString(R.string.add_product_to_list)
        setSupportActionBar(binding.toolbar)
        val ab = supportActionBar
        if (ab != null) {
            ab.setBackgroundDrawable(ColorDrawable(Theme.navBarColor))
            // The cast requires ic_menu_close to be a layer list; any other drawable type throws
            // ClassCastException here. It is then tinted white with SRC_ATOP.
            val upArrow =
                ResourcesCompat.getDrawable(resources, R.drawable.ic_menu_close, null) as LayerDrawable
            upArrow.setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    Theme.whiteColor, BlendModeCompat.SRC_ATOP
                )
            )
            ab.setHomeAsUpIndicator(upArrow)
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setDisplayShowTitleEnabled(false)
        }

        // Both branches give the recent-apps entry a white background; the Builder is used only on
        // API 33 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            setTaskDescription(
                ActivityManager.TaskDescription.Builder()
                    .setBackgroundColor(Color.WHITE)
                    .build()
            )
        } else {
            setTaskDescription(
                ActivityManager.TaskDescription(
                    null, null, Color.WHITE
                )
            )
        }

        // Status bar colour is set only when the content view exists.
        if (findViewById<View>(android.R.id.content) != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Theme.navBarColor
        }
    }

    /**
     * Up returns RESULT_OK with the offer, the product and the loaded products, which may be null,
     * so the caller can refresh its own state.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            val resultIntent = Intent()
            resultIntent.putExtra("offer", offer)
            resultIntent.putExtra("product", product)
            resultIntent.putExtra("products", mProducts)
            setResult(RESULT_OK, resultIntent)
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_ph, menu)
        return true
    }

    /**
     * Builds a new adapter on each call and replaces the old one, so earlier row state is dropped.
     * Change animations are turned off so that notifyItemChanged after a request redraws the row
     * without a cross-fade.
     */
    fun setUpRecyclerViewGrid(imageConfig: ImageConfig?, products: Products?) {
        val offerList: RecyclerView = findViewById(R.id.offer_list)!!
        offerList.setHasFixedSize(true)
        val animator = offerList.itemAnimator
        if (animator is SimpleItemAnimator) {
            animator.supportsChangeAnimations = false
        }
        val productListAdapter = ProductListAdapter(
            this,
            imageConfig,
            products,
            shoppingListItems,
            null,
            R.layout.product_list_item
        ) { vh, product, action, position ->
            val params = ParamsKt().params
            // Computed for every click, but only "subtract" and "addmore" use it, and they require
            // it to be non-null.
            val productQuantityStep = DataHelper.productQuantityStep(product.quantityStep)
            // Read from shoppingListItems, not from the product's own quantity fields.
            val cartQuantity = product.getQuantityInTheList(shoppingListItems)
            // Every row layout must contain loading_overlay, or the click throws on !!.
            val loadingOverlay =
                vh.itemView.findViewById<LinearLayout>(R.id.loading_overlay)!!
            // The adapter reports clicks as action strings; any unknown string only logs a
            // warning.
            when (action) {
                "add" -> productAddInitial(product, params, loadingOverlay, position)
                "subtract" -> productSubtract(
                    product,
                    cartQuantity,
                    params,
                    productQuantityStep!!,
                    loadingOverlay,
                    position
                )
                "addmore" -> productAdd(
                    params,
                    cartQuantity,
                    productQuantityStep!!,
                    product,
                    loadingOverlay,
                    position
                )
                "remove" -> productRemove(
                    params,
                    product,
                    loadingOverlay,
                    position
                )
                "description" -> goToDescription(product)
                else -> Log.w("com.velrivel.android", "Invalid type")
            }
        }
        productsListAdapter = WeakReference(productListAdapter)
        offerList.adapter = productListAdapter
    }

    /**
     * Sends quantityMinimum when it is set, otherwise quantityStep; e.g. minimum 2.0 and step 0.5
     * sends 2.0 formatted by productQuantityStep. shopping_list_id is added only when a list came
     * with the intent. On success the product is marked as listed with the server's item id and
     * quantity, its row is refreshed, a message is shown and the returned list id becomes the
     * active list.
     */
    private fun productAddInitial(
        product: Product,
        params: HashMap<String, String>,
        loadingOverlay: LinearLayout,
        position: Int
    ) {
        val quantity =
            if (product.quantityMinimum != null) product.quantityMinimum else product.quantityStep
        params["product_id"] = product.id
        params["quantity"] = DataHelper.productQuantityStep(quantity).toString()
        shoppingList?.let {
            params["shopping_list_id"] = it.id
        }
        params["store_id"] = product.storeId
        loadingOverlay.visibility = View.VISIBLE
        // Each list change keeps its own request, so a change on another row does not cancel this
        // one's callbacks.
        subscriptionLists.add(
            VelrivelService.service(
                VelrivelServiceLists.postShoppingListItem(
                    this,
                    params
                ), {
                    product.setCurrentlySelected(true)
                    product.shoppingListItemId = it.id
                    product.setIsInTheList(true)
                    // The response must carry a quantity, or this throws.
                    product.setQuantityInTheList(it.quantity!!)

                    productsListAdapter?.get()?.notifyItemChanged(position)

                    val message =
                        DataHelper.productQuantityStepForMsg(quantity) + " " + product.size + " " +
                                product.name + " " + resources.getString(R.string.msg_added_to_list)
                    // No dialog is shown once the activity is finishing, since a dialog cannot be
                    // shown on a closing window.
                    if (!isFinishing) {
                        AlertDialogs.simpleErrorDialog(this@OffersActivity, message).show()
                    }
                    // The list that received the item becomes the active list in preferences.
                    Preferences.setActiveListId(this@OffersActivity, it.shoppingListId)
                    loadingOverlay.visibility = View.GONE
                },
                {
                    handleAlertDialog(
                        it
                    )
                    loadingOverlay.visibility = View.GONE
                }))
    }

    /**
     * Updates the existing item to the current quantity plus one step, e.g. 1.0 + 0.5 sends "1.5"
     * as Double.toString formats it. The item is addressed by product.shoppingListItemId, so the
     * product must already be in the list. The message names one step, not the new total.
     */
    private fun productAdd(
        params: HashMap<String, String>,
        quantity: Double,
        quantityStep: Double,
        product: Product,
        loadingOverlay: LinearLayout,
        position: Int
    ) {
        params["quantity"] = (quantity + quantityStep).toString()
        params["store_id"] = product.storeId
        loadingOverlay.visibility = View.VISIBLE
        subscriptionLists.add(VelrivelService.service(
            VelrivelServiceLists.updateShoppingListItem(
                this,
                params,
                product.shoppingListItemId
            ), {
                product.setCurrentlySelected(true)
                product.shoppingListItemId = it.id
                product.setIsInTheList(true)
                product.setQuantityInTheList(it.quantity!!)

                productsListAdapter?.get()?.notifyItemChanged(position)

                val message = DataHelper.productQuantityStepForMsg(product.quantityStep) + " " + product.size + " " +
                        product.name + " " + resources.getString(R.string.msg_added_to_list)
                if (!isFinishing) {
                    AlertDialogs.simpleErrorDialog(this@OffersActivity, message).show()
                }
                loadingOverlay.visibility = View.GONE
            },
            {
                handleAlertDialog(
                    it
                )
                loadingOverlay.visibility = View.GONE
            }))
    }

    private fun productSubtract(
        product: Product,
        quantity: Double,
        params: HashMap<String, String>,
        quantityStep: Double,
        loadingOverlay: LinearLayout,
        position: Int
    ) {
        // At the minimum quantity the item is deleted instead of decremented
        val error =
            (product.quantityMinimum ?: 0.0) > 0 && product.quantityMinimum == quantity
        loadingOverlay.visibility = View.VISIBLE
        if (!error) {
            // The new quantity is current minus one step; e.g. 3.0 - 1.0 sends "2.0".
            params["quantity"] = (quantity - quantityStep).toString()
            params["store_id"] = product.storeId
            subscriptionLists.add(VelrivelService.service(
                VelrivelServiceLists.updateShoppingListItem(
                    this,
                    params,
                    product.shoppingListItemId
                ), {
                    product.setCurrentlySelected(true)
                    product.shoppingListItemId = it.id
                    product.setIsInTheList(true)
                    product.setQuantityInTheList(it.quantity!!)

                    productsListAdapter?.get()?.notifyItemChanged(position)

                    val message = DataHelper.productQuantityStepForMsg(product.quantityStep) + " " +
                            product.size +
                            " " +
                            product.name +
                            " " +
                            resources.getString(R.string.msg_removed_from_list)
                    if (!isFinishing) {
                        AlertDialogs.simpleErrorDialog(this@OffersActivity, message).show()
                    }
                    loadingOverlay.visibility = View.GONE
                },
                {
                    handleAlertDialog(
                        it
                    )
                    loadingOverlay.visibility = View.GONE
                }))
        } else {
            // The delete request here is built from params without store_id.
            subscriptionLists.add(VelrivelService.service(
                VelrivelServiceLists.deleteShoppingListItem(
                    this,
                    params,
                    product.shoppingListItemId
                ), {
                    // Puts the product back in its not-listed state: no item id and quantity 0, so
                    // the row shows the initial add state.
                    product.setCurrentlySelected(false)
                    product.shoppingListItemId = null
                    product.setIsInTheList(false)
                    product.setQuantityInTheList(0.0)

                    productsListAdapter?.get()?.notifyItemChanged(position)

                    val message = product.name + " " + resources.getString(R.string.msg_removed_from_list)
                    if (!isFinishing) {
                        AlertDialogs.simpleErrorDialog(this@OffersActivity, message).show()
                    }
                    loadingOverlay.visibility = View.GONE
                },
                {
                    handleAlertDialog(
                        it
                    )
                    loadingOverlay.visibility = View.GONE
                }))
        }
    }

    /**
     * Deletes the item whatever its quantity, unlike productSubtract, which deletes only at the
     * minimum. It then resets the product the same way.
     */
    private fun productRemove(
        params: HashMap<String, String>,
        product: Product,
        loadingOverlay: LinearLayout,
        position: Int
    ) {

        params["store_id"] = product.storeId
        loadingOverlay.visibility = View.VISIBLE
        subscriptionLists.add(VelrivelService.service(
            VelrivelServiceLists.deleteShoppingListItem(
                this,
                params,
                product.shoppingListItemId
            ), {
                product.setCurrentlySelected(false)
                product.shoppingListItemId = null
                product.setIsInTheList(false)
                product.setQuantityInTheList(0.0)

                productsListAdapter?.get()?.notifyItemChanged(position)

                val message = product.name + " " + resources.getString(R.string.msg_removed_from_list)
                if (!isFinishing) {
                    AlertDialogs.simpleErrorDialog(this@OffersActivity, message).show()
                }
                loadingOverlay.visibility = View.GONE
            },
            {
                handleAlertDialog(
                    it
                )
                loadingOverlay.visibility = View.GONE
            }))
    }

    private fun goToDescription(product: Product) {
        // The fraud-prevention navigation event is sent only when the stored identifier is exactly
        // "aldabex".
        if (identifierAldabex == "aldabex") {
            AldabexEventManager.shared.ftrSDKNavigationTypeCart(this, product.id)
        }
        // Starts the detail screen through activityResultLauncher, so its result comes back to
        // getOffers.
        val i = Intent(this@OffersActivity, ProductDetailActivity::class.java)
        i.putExtra("product", product)
        activityResultLauncher.launch(i)
    }

    /**
     * Registered in a property initializer, so registration happens during construction, before
     * the activity is started, which registerForActivityResult requires. Results with any result
     * code go to getOffers.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        val data = result.data
        getOffers(data)
    }

    /**
     * Acts only when the result carries a "list" extra. It cancels any earlier reload, loads the
     * store's shopping lists, takes the first one as current, then loads its items, merges them
     * into the products and pushes both to the adapter. Every path dismisses the progress display:
     * no lists, a list without id, and both failures. A failure while loading items is only
     * logged.
     */
    private fun getOffers(data: Intent?) {
        if (data != null && data.hasExtra("list")) {
            hud.setLabel(resources.getString(R.string.hud_load_offers))
            hud.show()
            if (subscription != null) {
                subscription!!.unsubscribe()
            }
            subscription = VelrivelService.service(
                VelrivelServiceLists.getShoppingLists(
                    this,
                    storeId
                ), { shoppingLists ->
                    subscription?.unsubscribe()
                    // The first list returned is taken as the current list; a null or empty result
                    // goes to the elvis branch.
                    shoppingLists?.items?.firstOrNull()?.let {
                        shoppingList = it
                        if (!DataHelper.isNullOrEmpty(it.id)) {
                            // Kept in subscription so that onDestroy can also cancel this nested
                            // request.
                            subscription = VelrivelService.service(
                                VelrivelServiceLists.getShoppingListItems(
                                    this,
                                    storeId,
                                    it.id
                                ), {
                                    shoppingListItems = it
                                    // Products are re-merged only when items were loaded; with no
                                    // products the adapter still gets the new list items.
                                    mProducts?.items?.let {
                                        mProducts?.items = DataHelper.updateProductsWithFavAndListItems(
                                            it,
                                            shoppingListItems
                                        )
                                    }
                                    // Updates the existing adapter in place instead of rebuilding
                                    // the grid.
                                    productsListAdapter?.get()?.updateData(mProducts, shoppingListItems)
                                    hud.dismiss()
                                },
                                {
                                    hud.dismiss()
                                    Log.w("com.velrivel.android", "unable to load offers")
                                })
                        } else {
                            hud.dismiss()
                        }
                    } ?: hud.dismiss()
                },
                {
                    hud.dismiss()
                    handleAlertDialog(
                        it
                    )
                })
        }
    }

    /**
     * Cancels the list reload, the product load and all list-change requests, so none of their
     * callbacks run after destruction, and then dismisses the progress display.
     */
    override fun onDestroy() {
        super.onDestroy()
        subscription?.unsubscribe()
        subscriptionProducts?.unsubscribe()
        subscriptionLists.unsubscribe()
        Theme.hudDismiss(hud)
    }
}
