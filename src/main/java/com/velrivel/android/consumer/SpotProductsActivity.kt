/*
 * Shows the products of one circular spot, optionally under a coupon header the user can clip, and
 * lets the user add, step up, step down or remove each product in a shopping list. onCreate reads
 * the intent extras and builds the toolbar, then productsService fetches the products by id; when
 * a list id was passed, fetchShoppingListItems merges the list's state into them before setAdapter
 * shows the rows. Row taps come back from the adapter into handleProductItemClick, which sends
 * them to the add, subtract, menu or description handlers. Every cart change ends in
 * updateProductInCart, which reloads the list and its items together and updates the tapped row
 * and cartQuantity. The single subscriptionCall field holds the most recent request, and the
 * overridden finish always returns cartQuantity to the caller.
 */
package com.velrivel.android.consumer

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.bumptech.glide.Glide
import com.velrivel.android.consumer.adapter.CircularProductsAdapter
import com.velrivel.android.consumer.api.NetworkRequest
import com.velrivel.android.consumer.api.response.TwoResponse
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceCoupons
import com.velrivel.android.consumer.api.services.VelrivelServiceLists
import com.velrivel.android.consumer.databinding.ActivitySpotProductsBinding
import com.velrivel.android.consumer.databinding.ContentSpotProductsBinding
import com.velrivel.android.consumer.fragments.noresults.NoResultsFragment
import com.velrivel.android.consumer.helper.AlertDialogs
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.model.offers.Offer
import com.velrivel.android.consumer.model.products.ClippableOffer
import com.velrivel.android.consumer.model.products.Product
import com.velrivel.android.consumer.model.shopping.ShoppingLists
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems
import com.velrivel.android.consumer.model.store.Store
import com.velrivel.android.consumer.services.ProductsService
import com.velrivel.android.consumer.utils.ParamsKt
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.kprogresshud.KProgressHUD

import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.ArrayList

import rx.Subscription

class SpotProductsActivity : BaseActivity() {
    /**
     * Joined with commas into the "id" query parameter. It is replaced by the "productIds" extra
     * in onCreate and becomes null when that extra is absent, in which case no "id" is sent.
     */
    private var productIds: List<String>? = ArrayList()
    private var offer: Offer? = null
    private var clippableOffer: ClippableOffer? = null
    /**
     * Starts from the "listCount" extra and is replaced by the first list's item total after each
     * successful cart change; finish hands it back as "cart.quantity".
     */
    private var cartQuantity: Int? = null
    /**
     * Each new request overwrites this field, so it refers only to the latest one; the clip tap
     * and onDestroy unsubscribe whatever it holds.
     */
    private var subscriptionCall: Subscription? = null
    /**
     * Mutable copy of the fetched items. Rows are indexed by adapter position, and
     * updateProductInCart edits products[position] in place.
     */
    private var products: MutableList<Product>? = null
    private lateinit var binding: ActivitySpotProductsBinding
    private lateinit var contentBinding: ContentSpotProductsBinding
    private var store: Store? = null
    private var storeId: String? = ""
    private var productsService: ProductsService? = null
    /**
     * Calls through get() are skipped if the adapter has been collected; the RecyclerView's own
     * reference is what normally keeps it alive.
     */
    private var adapter: WeakReference<CircularProductsAdapter>? = null
    private var listId: String? = null
    private var circularPageId: String? = ""
    private var mRecyclerView: RecyclerView? = null
    /**
     * Latest list items, from fetchShoppingListItems or updateProductInCart; passed to the
     * adapter's updateDataSet after a cart change.
     */
    private var shoppingListItems: ShoppingListItems? = null
    /**
     * Last row that passed the store check in handleProductItemClick. It starts at 0, so a first
     * tap on any other row also makes row 0 rebind.
     */
    private var oldPosition = 0

    /**
     * Registered as a property initializer so it exists before the activity starts. Whatever
     * result the product detail screen returns, the products are fetched again, which rebuilds the
     * adapter.
     */
    private val activityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    )
    {
        productsService()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySpotProductsBinding.inflate(layoutInflater)
        contentBinding = binding.contentSpotProducts
        setContentView(binding.root)

        productIds = intent.getStringArrayListExtra("productIds")
        // API 33 and later use the typed getParcelableExtra; older versions fall back to the
        // deprecated untyped call.
        offer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("offer", Offer::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra("offer")
        }

        // The toolbar title uses the offer name, so the offer has to be read first
        initToolbar()

        clippableOffer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("clippableOffer", ClippableOffer::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra("clippableOffer")
        }

        // Falls back to 0 when the caller passed no "listCount".
        cartQuantity = intent.getIntExtra("listCount", 0)
        listId = intent.getStringExtra("list_id")
        circularPageId = intent.getStringExtra("circularPageId")

        store = Preferences.getUserStore(this)
        // With no saved store, storeId is "" and is sent as an empty store_id.
        storeId = if (store != null) store!!.id else ""

        // The coupon header is prepared before the product request, so it is visible while
        // products load.
        prepareViewTheme()

        productsService()
    }

    private fun prepareViewTheme() {
        // The coupon block is made visible only when a clippableOffer extra was passed; otherwise
        // the layout's own visibility stays.
        clippableOffer?.let { coupon ->
            contentBinding.llClipCoupons.visibility = View.VISIBLE
            val glideUrl = Glide.with(this).load(coupon.coverImageUrl)
            glideUrl.into(contentBinding.clipCoverImageUrl)

            contentBinding.clipTitle.text =
                if (!DataHelper.isNullOrEmpty(coupon.name))
                    coupon.name
                else
                    ""

            // An unclipped coupon gets a theme-coloured button that clips on tap; an already
            // clipped one is shown disabled straight away.
            if (!coupon.isClipped) {
                val background = contentBinding.tvClipSave.background as GradientDrawable
                SharedHelper.setElementBackground(background, Theme.primaryColor)
                contentBinding.tvClipSave.setOnClickListener {
                    // Guests get a sign-in prompt instead of a request; choosing sign in clears
                    // the stored preferences and opens LoginActivity.
                    if (Preferences.getGuestLogin(this)) {
                        AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(resources.getString(R.string.please_sign_in))
                            .setMessage(resources.getString(R.string.please_sign_in_to_add_coupons))
                            .setPositiveButton(resources.getString(R.string.btn_txt_sign_in)) { _, _ ->
                                DataHelper.clearPreferencesForSignOut(this)
                                val intent = Intent(this, LoginActivity::class.java)
                                startActivity(intent)
                            }
                            .setNegativeButton(resources.getString(R.string.cancel), null)
                            .show()
                        return@setOnClickListener
                    }

                    // Cancels whatever request subscriptionCall holds at this moment, which may be
                    // an earlier clip or a list call, before the clip request replaces it.
                    subscriptionCall?.unsubscribe()

                    val subscription = VelrivelServiceCoupons.clipCoupon(
                        this,
                        coupon.reference_id
                    )

                    // On success the button turns into the grey "clipped" state; on failure only
                    // the error dialog is shown and the button stays active.
                    subscriptionCall = VelrivelService.service(
                        subscription,
                        {
                            Theme.hudDismiss(hud)
                            clipButtonDisable()
                        },
                        { error ->
                            Theme.hudDismiss(hud)
                            handleAlertDialog(error)
                        }
                    )
                }
            } else {
                clipButtonDisable()
            }
        }
    }

    private fun productsService() {
        // A new HUD is assigned to hud on every call, including reloads after the detail screen
        // returns.
        hud = KProgressHUD.create(this).setLabel(resources.getString(R.string.hud_loading_products))
        hud.show()

        productsService = ProductsService(this)
        val params: HashMap<String, String> = ParamsKt().params
        val idList = productIds
        if (idList != null) {
            // For example, ids ["12", "34"] become "12,34"; an empty list gives "", which is still
            // sent as "id".
            val ids: String? = TextUtils.join(",", idList)
            if (ids != null) {
                params["id"] = ids
            }
        }

        params["limit"] = "-1"
        params["fields"] =
            "id,store_id,identifier,upc,name,department_id,size,cover_image,price,sale_price,sale_price_md,sale_start_date,sale_finish_date,price_disclaimer,sale_price_disclaimer,is_favorite,popularity,shopper_walkpath,quantity_step,quantity_minimum,quantity_maximum,quantity_label,quantity_label_singular,varieties,quantity_size_ratio_description,status,status_id,sale_configuration_type,fulfillment_type_id,description,ingredients"
        params["store_id"] = storeId ?: ""

        productsService?.getCircularProducts(params) { circularProducts ->
            if (circularProducts?.items.isNullOrEmpty()) {
                this@SpotProductsActivity.finish()
            } else {
                // Copied into an ArrayList so later steps can change entries by position.
                this.products = circularProducts?.items?.let { ArrayList(it) }
                // With a list id the list state is merged in before the rows are shown; without
                // one the rows appear at once with no list items.
                if (!DataHelper.isNullOrEmpty(listId)) {
                    fetchShoppingListItems()
                } else {
                    Theme.hudDismiss(hud)
                    setAdapter(null)
                }
            }
        }
    }

    /**
     * Loads the items of listId for the current store. On failure the products are still shown,
     * just without list state, and the error dialog follows.
     */
    private fun fetchShoppingListItems() {
        val listItemsSubscription =
            VelrivelServiceLists.getShoppingListItems(this, storeId, listId)
        subscriptionCall = VelrivelService.service(
            listItemsSubscription,
            { listItems: ShoppingListItems ->
                Theme.hudDismiss(hud)
                shoppingListItems = listItems

                // products is replaced by the result of
                // DataHelper.updateProductsWithFavAndListItems, which receives the fetched list
                // items.
                products = DataHelper.updateProductsWithFavAndListItems(
                    products,
                    listItems
                )
                setAdapter(listItems)
            }, { error ->
                Theme.hudDismiss(hud)
                Log.w("com.velrivel.android", "Error getting list items")
                setAdapter(null)
                handleAlertDialog(
                    error
                )
            }
        )
    }

    /**
     * Puts the clip button in its final state: "clipped" text, not clickable, disabled and light
     * grey. It is used after a successful clip and for coupons that arrive already clipped.
     */
    private fun clipButtonDisable() {
        contentBinding.tvClipSave.setText(R.string.lbl_clipped)
        contentBinding.tvClipSave.isClickable = false
        contentBinding.tvClipSave.isEnabled = false

        // The cast expects the button background to be a GradientDrawable and throws
        // ClassCastException otherwise.
        val background = contentBinding.tvClipSave.background as GradientDrawable
        SharedHelper.setElementBackground(background, Color.LTGRAY)
    }

    /**
     * Builds the adapter and configures the list when there are products; otherwise shows the
     * no-results fragment.
     */
    private fun setAdapter(listItems: ShoppingListItems?) {
        if (!products.isNullOrEmpty()) {
            // The field holds the adapter only weakly. The local keeps it until the RecyclerView's
            // own reference keeps it alive after it is attached.
            val circularProductsAdapter =
                CircularProductsAdapter(this, products, listItems, object : CircularProductsAdapter.OnItemClickListener {
                    override fun onItemClick(
                        product: Product?,
                        type: String?,
                        itemViewHolder: CircularProductsAdapter.CustomViewHolder?,
                        position: Int
                    ) {
                        handleProductItemClick(product, type, itemViewHolder, position)
                    } })
            adapter = WeakReference(circularProductsAdapter)

            // The !! throws if the layout has no R.id.spots view. This local shadows the field,
            // which is only assigned at the end.
            val mRecyclerView = this.findViewById<RecyclerView>(R.id.spots)!!
            val layoutManager = LinearLayoutManager(this)
            layoutManager.orientation = RecyclerView.VERTICAL
            mRecyclerView.layoutManager = layoutManager
            mRecyclerView.isNestedScrollingEnabled = false

            val itemAnimator = mRecyclerView.itemAnimator
            // Turning off change animations makes notifyItemChanged rebind the row in place
            // without a cross-fade.
            if (itemAnimator is SimpleItemAnimator) {
                itemAnimator.supportsChangeAnimations = false
            }

            mRecyclerView.adapter = circularProductsAdapter
            this.mRecyclerView = mRecyclerView
        } else {
            noResultsView()
        }
    }

    /**
     * Works out a store id, records the tapped row, then acts according to the type string the
     * adapter reports.
     */
    private fun handleProductItemClick(
        product: Product?,
        type: String?,
        viewHolder: CircularProductsAdapter.CustomViewHolder?, position: Int
    ) {
        // Rebinds the previously tapped row so any state it showed, such as its open menu, is
        // redrawn from its bound data.
        if (oldPosition != position) {
            adapter?.get()?.notifyItemChanged(oldPosition)
        }
        // Store id fallback: the product's storeId, then the saved store's id, then "". A blank
        // product storeId counts as missing. Example: product storeId "" and no saved store gives
        // "", so the tap is ignored.
        var productStoreId = product?.storeId
        if (DataHelper.isNullOrEmpty(productStoreId)) {
            productStoreId = null
        }
        if (productStoreId == null) {
            val store: Store? =
                Preferences.getUserStore(this)
            productStoreId = store?.id ?: ""
        }
        if (DataHelper.isNullOrEmpty(productStoreId)) {
            return
        }

        // Updated only after the store check passes, so ignored taps don't move the remembered
        // row.
        oldPosition = position

        if (viewHolder == null) {
            return
        }

        // "menu", "add", "subtract" and "description" have handlers; any other value, including
        // null, hides the row's menu.
        when (type) {
            "menu" -> {
                showMenu(viewHolder)
            }
            "add" -> {
                // productStoreId is non-null here because the empty check above returned
                // otherwise.
                handleAddProduct(product, viewHolder, position, productStoreId!!)
            }
            "subtract" -> {
                handleSubtractProduct(product, viewHolder, position, productStoreId!!)
            }
            "description" -> {
                showProductDescription(product)
            }
            else -> {
                hideMenu(viewHolder)
            }
        }
    }

    /**
     * Copies the current quantity text into the menu label before showing the menu, so both show
     * the same value.
     */
    private fun showMenu(viewHolder: CircularProductsAdapter.CustomViewHolder) {
        if (viewHolder.qtyLabel != null) {
            viewHolder.qtyLabel?.text = viewHolder.qty?.text
        }

        if (viewHolder.menu != null) {
            viewHolder.menu?.visibility = View.VISIBLE
        }
    }

    private fun hideMenu(viewHolder: CircularProductsAdapter.CustomViewHolder) {
        if (viewHolder.menu != null) {
            viewHolder.menu?.visibility = View.GONE
        }

        if (viewHolder.progressBar != null) {
            viewHolder.progressBar?.visibility = View.GONE
        }
    }

    /**
     * Shows the menu and progress bar, then branches on the displayed quantity: 0 creates a list
     * item, while a positive value is raised by one step. Example: 2 with a step of 0.5 is updated
     * to 2.5. A negative reading sends no request.
     */
    private fun handleAddProduct(product: Product?,
                                 viewHolder: CircularProductsAdapter.CustomViewHolder,
                                 position: Int,
                                 storeId: String) {

        if (viewHolder.menu != null) {
            viewHolder.menu?.visibility = View.VISIBLE
        }

        if (viewHolder.progressBar != null) {
            viewHolder.progressBar?.visibility = View.VISIBLE
        }

        val currentQuantity = DataHelper.textViewValueToDouble(viewHolder.qty)
        if (currentQuantity == 0.0) {
            addProductToCart(product, viewHolder, position, storeId)
        } else if (currentQuantity > 0) {
            val step = DataHelper.productQuantityStep(product?.quantityStep)
            updateProductQuantity(product, viewHolder, position, storeId, currentQuantity + step)
        }
    }

    /**
     * Shows the step as the new quantity before the request is sent, then posts a list item with
     * quantity equal to one step.
     */
    private fun addProductToCart(product: Product?,
                                 viewHolder: CircularProductsAdapter.CustomViewHolder,
                                 position: Int,
                                 storeId: String) {
        val step = DataHelper.productQuantityStep(product?.quantityStep)

        viewHolder.qty?.text = DataHelper.formatDouble(step)
        viewHolder.qtyLabel?.text = DataHelper.formatDouble(step)
        Theme.setRoundBackgroundForText(viewHolder.qty)

        val params: HashMap<String, String> = ParamsKt().params
        params["product_id"] = product?.id.toString()
        params["quantity"] = step.toString()
        // The list id passed to the screen wins when it is non-empty; otherwise the product's own
        // shoppingListId is used, and "" when that is null too.
        params["shopping_list_id"] =
            listId?.takeIf { !DataHelper.isNullOrEmpty(it) } ?: product?.shoppingListId ?: ""
        params["store_id"] = storeId

        val subscription =
            VelrivelServiceLists.postShoppingListItem(this, params)

        // Only a non-null response goes on to updateProductInCart.
        subscriptionCall = VelrivelService.service(
            subscription,
            { pItemResponse: ShoppingListItem? ->
                if (pItemResponse != null) {
                    updateProductInCart(pItemResponse, viewHolder, position, storeId)
                }
            },
            { pError ->
                viewHolder.progressBar?.visibility = View.GONE
                handleAlertDialog(pError)
            }
        )
    }

    /**
     * Sends the new absolute quantity for the product's existing list item, identified by
     * shoppingListItemId. This method does not change the quantity text itself.
     */
    private fun updateProductQuantity(product: Product?,
                                      viewHolder: CircularProductsAdapter.CustomViewHolder,
                                      position: Int,
                                      storeId: String,
                                      quantity: Double) {

        val params: HashMap<String, String> = ParamsKt().params
        params["quantity"] = quantity.toString()
        params["store_id"] = storeId

        val subscription =
            VelrivelServiceLists.updateShoppingListItem(
                this,
                params,
                product?.shoppingListItemId
            )
        subscriptionCall = VelrivelService.service(
            subscription,
            { pItemResponse: ShoppingListItem ->
                updateProductInCart(pItemResponse, viewHolder, position, storeId)
            },
            { pError ->
                viewHolder.progressBar?.visibility = View.GONE
                handleAlertDialog(pError)
            }
        )
    }

    /**
     * Reloads the list and its items after any add, update or delete, then updates
     * products[position], the adapter row and cartQuantity.
     */
    private fun updateProductInCart(
        pItemResponse: ShoppingListItem,
        viewHolder: CircularProductsAdapter.CustomViewHolder,
        position: Int,
        storeId: String
    ) {
        // A row whose quantity was just set to 0 had its list item deleted.
        val removed = DataHelper.textViewValueToDouble(viewHolder.qty) == 0.0

        // Both requests are zipped by asyncZipTaskForTwo into one callback, so the row is updated
        // only when the list and its items have both arrived.
        val listsSubscription = VelrivelServiceLists.getShoppingList(
            this, storeId,
            pItemResponse.shoppingListId
        )

        val listItemsSubscription =
            VelrivelServiceLists.getShoppingListItems(this, storeId, pItemResponse.shoppingListId)

        subscriptionCall = NetworkRequest.asyncZipTaskForTwo(
            listsSubscription,
            listItemsSubscription,
            { twoResponse: TwoResponse<*, *> ->
                val lists = twoResponse.object1 as ShoppingLists
                shoppingListItems = twoResponse.`object2` as ShoppingListItems
                // With no lists in the response, only the progress bar is hidden; the product,
                // adapter and cartQuantity stay unchanged.
                if (lists.items.isNotEmpty()) {
                    viewHolder.progressBar?.visibility = View.GONE
                    // get(position) throws if position is no longer inside products.
                    products?.get(position)?.apply {
                        // A removed row only loses its in-list flag; otherwise the row takes the
                        // item id and quantity from the response and the id of the first list.
                        if (removed) {
                            isInTheList = false
                        } else {
                            shoppingListItemId = pItemResponse.id
                            isInTheList = true
                            quantityInTheList = (pItemResponse.quantity)
                            shoppingListId = lists.items[0].id
                        }
                    }

                    products?.let { productList ->
                        shoppingListItems?.let {
                            adapter?.get()?.updateDataSet(
                                it,
                                productList[position],
                                position
                            )
                        }
                    }
                    // cartQuantity follows the first list's total, which finish returns to the
                    // caller.
                    cartQuantity = lists.items[0].getItemQuantityTotal()
                } else {
                    viewHolder.progressBar?.visibility = View.GONE
                }
            },
            { pError: Throwable? ->
                viewHolder.progressBar?.visibility = View.GONE
                handleAlertDialog(AlertDialogs.throwableToResponseError(pError))
            }
        )
    }

    /**
     * Lowers the displayed quantity by one step and removes the item once the result is no longer
     * positive. Example: 3 with step 1 becomes 2 and is updated; 1 or 0.5 with step 1 gives 0 or
     * -0.5 and the item is deleted.
     */
    private fun handleSubtractProduct(product: Product?,
                                      viewHolder: CircularProductsAdapter.CustomViewHolder,
                                      position: Int,
                                      storeId: String) {
        viewHolder.progressBar?.visibility = View.VISIBLE
        val currentQuantity = DataHelper.textViewValueToDouble(viewHolder.qty)
        val step = DataHelper.productQuantityStep(product?.quantityStep)

        val qty = currentQuantity - step
        if (qty > 0) {
            updateProductQuantity(product, viewHolder, position, storeId, qty)
        } else {
            removeProductFromCart(product, viewHolder, position, storeId)
        }
    }

    /**
     * Deletes the product's list item for this store. On success the quantity text is set to "0"
     * first, which is how updateProductInCart detects a removal.
     */
    private fun removeProductFromCart(product: Product?,
                                      viewHolder: CircularProductsAdapter.CustomViewHolder,
                                      position: Int,
                                      storeId: String) {
        val qParams: HashMap<String, String> = ParamsKt().params
        qParams["store_id"] = storeId

        val listItemsSubscription =
            VelrivelServiceLists.deleteShoppingListItem(
                this,
                qParams,
                product?.shoppingListItemId
            )

        subscriptionCall = VelrivelService.service(
            listItemsSubscription,
            { pItemResponse: ShoppingListItem ->
                viewHolder.qty?.text = "0"
                viewHolder.qtyLabel?.text = "0"

                updateProductInCart(
                    pItemResponse, viewHolder,
                    position, storeId
                )
            },
            { pError ->
                viewHolder.menu?.visibility = View.GONE
                viewHolder.progressBar?.visibility = View.GONE
                handleAlertDialog(pError)
            }
        )
    }

    /**
     * Opens the product detail screen through activityResultLauncher, so returning from it reloads
     * the products.
     */
    private fun showProductDescription(
        product: Product?
    ) {
        val intent = Intent(this, ProductDetailActivity::class.java)
        intent.putExtra("product", product as Parcelable?)
        activityResultLauncher.launch(intent)
    }

    /**
     * The !! throws if the layout has no R.id.main. The fragment is added, not replaced, so each
     * call adds another one to the container.
     */
    private fun noResultsView() {
        val main = this.findViewById<LinearLayout>(R.id.main)!!
        main.visibility = View.VISIBLE
        supportFragmentManager.beginTransaction().add(
            R.id.main, NoResultsFragment.newInstance(
                "", resources.getString(R.string.no_products_were_found_with_criteria), "",
                R.mipmap.fp_icon_shop,
                null, false,
                true, false, getColor(R.color.colorWhite)
            )
        ).commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the toolbar's up arrow is handled here; other items go to the superclass.
        if (item.itemId == android.R.id.home) {
            setResult(RESULT_CANCELED)
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Title comes from the offer name, or a fixed string when there is no offer, so offer must be
     * read before this runs.
     */
    private fun initToolbar() {
        val offerName = offer?.name ?: resources.getString(R.string.add_product_to_list)
        binding.toolbarTitle.text = offerName
        setSupportActionBar(binding.toolbar)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(ColorDrawable(Theme.navBarColor))
            // The cast expects a bitmap resource; a drawable of another type would throw
            // ClassCastException.
            val actionBarHomeUpIndicator =
                ResourcesCompat.getDrawable(resources, R.mipmap.fp_icon_arrow_left, null) as BitmapDrawable?

            actionBarHomeUpIndicator?.colorFilter =
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    Theme.whiteColor,
                    BlendModeCompat.SRC_ATOP
                )

            actionBar.setHomeAsUpIndicator(actionBarHomeUpIndicator)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowTitleEnabled(false)
        }

        // The TaskDescription builder needs API 33; older versions use the deprecated constructor
        // with no label or icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            setTaskDescription(
                ActivityManager.TaskDescription.Builder().setBackgroundColor(
                    Color.WHITE
                ).build()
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
        // Colours the status bar with the navigation bar colour once the content view exists.
        if (findViewById<View?>(android.R.id.content) != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Theme.navBarColor
        }
    }

    /**
     * Unsubscribes the request last stored in subscriptionCall so its callbacks no longer run
     * after the screen is destroyed.
     */
    override fun onDestroy() {
        subscriptionCall?.unsubscribe()
        super.onDestroy()
    }

    /**
     * Every path that calls finish, including the up arrow and the empty-result case, ends with
     * RESULT_OK and cartQuantity under "cart.quantity". A null cartQuantity is passed as a null
     * Serializable.
     */
    override fun finish() {
        val returnIntent = Intent()
        returnIntent.putExtra(
            "cart.quantity",
            cartQuantity as Serializable?
        )
        setResult(RESULT_OK, returnIntent)
        super.finish()
    }
}
