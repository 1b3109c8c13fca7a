/*
 * Runs a continuous barcode scanner over a bottom sheet that shows the user's current shopping
 * list, and adds each scanned product to that list. A scan pauses the decoder, looks the code up
 * as a product, posts it as a list item, then reloads the items and the list header before
 * resuming the decoder, with each step started from the previous step's success callback. The
 * sheet is built from the active or last used list, optionally grouped into department sections,
 * and its rows report taps to one handler that edits quantity, crossing, removal or substitution,
 * or opens the product. A one-click checkout row appears only when a preferred fulfillment type, a
 * saved payment method, a past order and an available slot all exist; pressing it creates, pays
 * and places the order in sequence. All requests share the one subscriptionCall field, and most
 * request starters unsubscribe it before starting.
 */
package com.velrivel.android.consumer

import android.Manifest
import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.velrivel.android.consumer.adapter.CartItemAdapter
import com.velrivel.android.consumer.api.NetworkRequest
import com.velrivel.android.consumer.api.response.TwoResponse
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelService.service
import com.velrivel.android.consumer.api.services.VelrivelServiceDepartments
import com.velrivel.android.consumer.api.services.VelrivelServiceLists
import com.velrivel.android.consumer.api.services.VelrivelServiceLists.deleteShoppingListItem
import com.velrivel.android.consumer.api.services.VelrivelServiceLists.updateShoppingListItem
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders
import com.velrivel.android.consumer.api.services.VelrivelServicePayments
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts
import com.velrivel.android.consumer.api.services.VelrivelServiceReference
import com.velrivel.android.consumer.api.services.VelrivelServiceStores
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers
import com.velrivel.android.consumer.databinding.ActivityScannerBinding
import com.velrivel.android.consumer.databinding.BottomSheetListDetailBinding
import com.velrivel.android.consumer.databinding.ContentScannerBinding
import com.velrivel.android.consumer.databinding.DialogMaterialAddTextviewBinding
import com.velrivel.android.consumer.helper.AlertDialogs.simpleErrorDialog
import com.velrivel.android.consumer.helper.AlertDialogs.throwableToResponseError
import com.velrivel.android.consumer.helper.AnalyticsManager
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.helper.DataHelper.formatDouble
import com.velrivel.android.consumer.helper.DataHelper.isNullOrEmpty
import com.velrivel.android.consumer.helper.DataHelper.isToday
import com.velrivel.android.consumer.helper.DataHelper.productQuantityStep
import com.velrivel.android.consumer.helper.DataHelper.productQuantityStepToString
import com.velrivel.android.consumer.helper.DataHelper.sortBySequence
import com.velrivel.android.consumer.helper.DataHelper.sortedShoppingListItems
import com.velrivel.android.consumer.helper.DataHelper.textViewValueToDouble
import com.velrivel.android.consumer.helper.AldabexEventManager
import com.velrivel.android.consumer.helper.GoogleCaptcha
import com.velrivel.android.consumer.helper.fragments.CartSubstitutionBottomFragment
import com.velrivel.android.consumer.model.departments.Department
import com.velrivel.android.consumer.model.departments.Departments
import com.velrivel.android.consumer.model.error.ResponseError
import com.velrivel.android.consumer.model.orders.Order
import com.velrivel.android.consumer.model.orders.Orders
import com.velrivel.android.consumer.model.paymentmethods.PaymentMethod
import com.velrivel.android.consumer.model.paymentmethods.PaymentMethods
import com.velrivel.android.consumer.model.products.Product
import com.velrivel.android.consumer.model.products.Products
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations
import com.velrivel.android.consumer.model.shopping.ShoppingList
import com.velrivel.android.consumer.model.shopping.ShoppingLists
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems
import com.velrivel.android.consumer.model.store.FulfillmentType
import com.velrivel.android.consumer.model.store.Store
import com.velrivel.android.consumer.model.store.configuration.Configuration
import com.velrivel.android.consumer.model.store.slot.StoreSlot
import com.velrivel.android.consumer.model.store.slot.StoreSlots
import com.velrivel.android.consumer.model.substitutiontypes.SubstitutionTypes
import com.velrivel.android.consumer.model.user.me.Me
import com.velrivel.android.consumer.utils.ParamsKt
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.ViewTheme
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.JsonObject
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import java.lang.ref.WeakReference
import rx.Observable
import rx.Subscription

/**
 * Implements ViewTheme through prepareViewTheme, which also starts the initial list load, and
 * receives the camera permission answer through OnRequestPermissionsResultCallback.
 */
class ScannerActivity : BaseActivity(), ViewTheme,
    ActivityCompat.OnRequestPermissionsResultCallback
{

    // Held weakly, so every use goes through get() and must tolerate null. The RecyclerView that
    // createBottomSheetList and refreshList give the adapter to is what holds it strongly. The
    // field is replaced each time the sheet adapter is rebuilt.
    private var adapter: WeakReference<CartItemAdapter>? = null

    private lateinit var binding: ActivityScannerBinding
    // Both sub-bindings come from layouts included in binding, and are assigned in onCreate before
    // any method touches views.
    private lateinit var contentBinding : ContentScannerBinding
    private lateinit var bottomSheetBinding : BottomSheetListDetailBinding

    // Stays null until resumeBarcodeScanner first runs. Until then, onResume, onPause, onKeyDown
    // and the permission handler leave the scanner alone.
    private var barcodeScannerView: DecoratedBarcodeView? = null // 3rd party library
    private var mBottomSheetBehaviour: BottomSheetBehavior<*>? = null
    // The single handle for whichever request chain is in flight. Most request starters
    // unsubscribe it first, so a new request stops callbacks from the previous one, and onDestroy
    // unsubscribes it.
    private var subscriptionCall: Subscription? = null
    // Read from preferences at start. Only the exact value aldabex makes a description tap send
    // the cart navigation event.
    private var identifierAldabex= ""

    private var store: Store? = null
    private var me: Me? = null
    // Replaced by every list fetch, note update and total refresh. Its id is the list that
    // checkout, note, slot and one-click requests act on.
    private var shoppingList: ShoppingList? = null
    // Holds the list items that feed the adapter, after sorting and, when it applies, department
    // grouping.
    private var shoppingListItems: ShoppingListItems? = null
    // Fetched only when the store groups lists by department. addToShoppingListItems uses it to
    // map each item's department id to a lineage.
    private var productDepartments: Products? = null
    // Newest past order for the preferred fulfillment type. Its contact and delivery fields are
    // copied into the slot query and the one-click order.
    private var pastOrder: Order? = null

    private var currency: ServiceProviderConfigurations? = null
    private var storeconfiguration: Configuration? = null
    // Loaded together with the initial list, then filtered per product when a row asks for a
    // substitution.
    private var substitutionTypes: SubstitutionTypes? = null
    private var departments: Departments? = null
    // The row whose quantity controls were opened last. It starts at 0, so the first qty tap on
    // any other row also updates row 0 with false.
    private var previousItemPosition: Int = 0
    // The list and the index are saved when the substitution sheet opens, so the tapped row can
    // still be found after the fragment is shown.
    private var data: List<ShoppingListItem>? = null
    private var position:Int =0
    // Items still to buy: total item quantity minus crossed quantity, set only in
    // setTotalAndQuantity.
    private var listQuantity:Int?=null
    private var mRecyclerView: RecyclerView? = null
    // First available slot found by getOneClickConfiguration. Its id goes into the one-click
    // order.
    private var availableSlot: StoreSlot? = null

    // ONE-CLICK CHECKOUT
    private var order: Order? = null
    // Most recently updated saved payment method, set by getOneClickConfiguration and charged by
    // makeSavedPayment.
    private var paymentMethod: PaymentMethod? = null
    // The store fulfillment type whose id matches the user's preferred one. While it is null, the
    // one-click row stays hidden.
    private var preferredFulfillmentType: FulfillmentType? = null

    // Order matters here. Views are bound before preferences are read, and the scanner is started
    // paused. prepareViewTheme then loads the list and resumes scanning once the list arrives.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityScannerBinding.inflate(layoutInflater)
        contentBinding = binding.contentScanner
        bottomSheetBinding = binding.bottomSheetListDetail


        setContentView(binding.root)

        // Must run before prepareViewTheme, which reads store for its queries.
        // getOneClickConfiguration later reads me.
        initializePreferences()
        initToolbar()
        initiateScan()
        prepareViewTheme()
    }

    private fun initializePreferences() {

        // Cached once per activity. doProductLookUp and addToList re-read the session from
        // preferences instead of using me.
        store = Preferences.getUserStore(this@ScannerActivity)
        me = Preferences.getUserMeSessions(this@ScannerActivity)
        currency = Preferences.getCurrencyConfig(this@ScannerActivity)
        identifierAldabex = Preferences.getFraudPreventionIdentifier(this@ScannerActivity)
    }

    override fun onStart() {
        super.onStart()
    }

    // With camera permission, the decoder is attached and then paused right away, so nothing is
    // decoded until resumeBarcodeScanner runs after the list loads. Without permission, the prompt
    // is shown and its answer arrives in onRequestPermissionsResult.
    private fun initiateScan() {
        val hasPermission = VelrivelService.checkCameraPermission(this@ScannerActivity)

        if (hasPermission) {
            contentBinding.barcodeScanner.resume()
            contentBinding.barcodeScanner.decodeContinuous(callback)
            contentBinding.barcodeScanner.pauseAndWait()
        } else {
            // Tagged with PERMISSION_CAMERA_REQUEST_CODE, so the result handler can tell this
            // request apart from others.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA),
                PERMISSION_CAMERA_REQUEST_CODE
            )
        }
    }

    // Continuous decode callback. A non-empty result pauses decoding before the lookup, so one
    // code is handled at a time. The lookup chain's final success and its error paths call
    // resumeBarcodeScanner, so decoding starts again.
    private val callback = object : BarcodeCallback {
        override fun barcodeResult(result: BarcodeResult) {
            if (!isNullOrEmpty(result.text)) {
                contentBinding.barcodeScanner.pauseAndWait()
                Theme.hudDismiss(hud)
                doProductLookUp(result.text)
            }
        }

        // Candidate points are not used.
        override fun possibleResultPoints(resultPoints: List<ResultPoint>) {}
    }

    // Looks the scanned text up as a product in the current store. The store id prefers the
    // session's selected store, then the saved store, then an empty string. Only the first product
    // returned is added; an empty or null result shows an error and resumes scanning.
    fun doProductLookUp(data: String) {
        val userSession = Preferences.getUserMeSessions(this@ScannerActivity)
        var storeID = userSession?.selectedStoreId ?: Preferences.getUserStore(this@ScannerActivity)?.id ?: ""
        val query = ParamsKt().params
        query["scan"] = data
        query["store_id"] = storeID

        hud.setLabel(resources.getString(R.string.hud_searching_for_pr))
        hud.show()

        // Cancels any earlier request, so only this lookup's callbacks run.
        if (subscriptionCall != null) {
            subscriptionCall!!.unsubscribe()
        }

        subscriptionCall = VelrivelService.service(
            VelrivelServiceProducts.getProducts(this@ScannerActivity, query),
            { response: Products? ->
                Theme.hudDismiss(hud)
                // Example: with three matching products, only items[0] is posted to the list.
                if (response != null && response.items != null && response.items.size > 0) {
                    addToList(response.items[0])
                } else {
                    val errorDialog = simpleErrorDialog(
                        this@ScannerActivity,
                        getString(R.string.err_no_product)
                    )
                    errorDialog.show()
                    resumeBarcodeScanner()
                }
            }) { error: ResponseError ->
            handleError(
                error
            )
        }
    }

    // Posts the product as a list item. The quantity is quantityInitial when it is set; otherwise
    // it is whatever productQuantityStep returns for quantityStep. Both values are sent through
    // toString. The new item's shoppingListId is stored as active and drives the two follow-up
    // fetches.
    private fun addToList(product: Product) {
        val defaultQty = productQuantityStep(product.quantityStep)
        var finalQty =
            if (product.quantityInitial != null) product.quantityInitial!! else defaultQty
        val userSession = Preferences.getUserMeSessions(this@ScannerActivity)
        val savedListId = userSession?.lastUsedShoppingListId ?: ""
        val query = ParamsKt().params
        query["product_id"] = product.id
        query["quantity"] = finalQty.toString()
        query["store_id"] = product.storeId
        // Without a saved last used list id, the field is left out. The list id is then taken from
        // the created item in the response.
        if (!isNullOrEmpty(savedListId)) {
            query["shopping_list_id"] = savedListId
        }

        hud.setLabel(getString(R.string.msg_adding_product))
        hud.show()

        if (subscriptionCall != null) {
            subscriptionCall!!.unsubscribe()
        }

        subscriptionCall = VelrivelService.service(
            VelrivelServiceLists.postShoppingListItem(this@ScannerActivity, query),
            { shoppingListItem: ShoppingListItem ->

                Preferences.setActiveListId(this@ScannerActivity, shoppingListItem.shoppingListId)
                // The list is stored as active before the reload, so a later prepareViewTheme
                // opens this same list. The reload then chains on to fetchShoppingList.
                fetchShoppingListItems(product,shoppingListItem.shoppingListId)
            }
        ) { error: ResponseError ->
            handleError(
                error
            )
        }
    }
    // Second step of the scan chain. It reloads the list's items, orders them with
    // sortedShoppingListItems (which also receives the scanned product), and pushes them into the
    // current adapter if it still exists. fetchShoppingList runs next even when the response has
    // no items.
    private fun fetchShoppingListItems(product: Product, activeListID: String) {

        if (subscriptionCall != null) {
            subscriptionCall!!.unsubscribe()
        }

        subscriptionCall = VelrivelService.service(
            VelrivelServiceLists.getShoppingListItems(
                this@ScannerActivity, product.storeId, activeListID),
            { response: ShoppingListItems? ->

                if (response != null && response.items != null) {
                    shoppingListItems = sortedShoppingListItems(response,product)
                    if (adapter != null && adapter!!.get() != null) {
                        adapter!!.get()!!.updateDataSet(shoppingListItems?.items)
                    }
                }

                fetchShoppingList(product,activeListID)

            }
        ) { error: ResponseError ->
            handleError(
                error
            )
        }
    }
    // Final step of the scan chain. It updates the header from the first returned list and raises
    // the sheet to its larger peek height. Only then does it resume decoding and hide the HUD,
    // whether or not a list came back.
    private fun fetchShoppingList(product: Product, activeListID: String) {

        if (subscriptionCall != null) {
            subscriptionCall!!.unsubscribe()
        }

        subscriptionCall = VelrivelService.service(
            VelrivelServiceLists.getShoppingList(
                this@ScannerActivity, product.storeId, activeListID),
            { response: ShoppingLists? ->

                if (response?.items != null && response.items!!.isNotEmpty()){
                    val list = response.items!![0]
                    shoppingList = list
                    setTotalAndQuantity(list)
                    mBottomSheetBehaviour?.peekHeight = resources.getDimensionPixelSize(R.dimen.max_peek_height)
                }
                resumeBarcodeScanner()
                Theme.hudDismiss(hud)
            }
        ) { error: ResponseError ->
            handleError(
                error
            )
        }
    }

    // Shared failure path of the scan chain. It hides the HUD and resumes decoding before showing
    // the alert, so a failed lookup or post does not leave the scanner paused.
    private fun handleError(responseError: ResponseError) {
        Theme.hudDismiss(hud)
        resumeBarcodeScanner()
        handleAlertDialog(responseError)
    }

    // Also stores the view in barcodeScannerView, which switches on the lifecycle pause and resume
    // and the key forwarding. Calling decodeContinuous again reattaches the same callback after
    // pauseAndWait.
    private fun resumeBarcodeScanner() {
        barcodeScannerView = contentBinding.barcodeScanner
        contentBinding.barcodeScanner.resume()
        contentBinding.barcodeScanner.decodeContinuous(callback)
    }

    // Colors the action bar, the up arrow, the recent-apps entry and the status bar from Theme,
    // and hides the title.
    fun initToolbar(){
        setSupportActionBar(binding.toolbar)
        if (supportActionBar != null) {
            val colorDrawable = ColorDrawable(Theme.navBarColor)
            supportActionBar!!.setBackgroundDrawable(colorDrawable)
            // The arrow drawable is tinted white with SRC_ATOP, so only its drawn pixels take the
            // color.
            val upArrow = ResourcesCompat.getDrawable(
                resources,
                R.drawable.ic_menu_back,
                null
            ) as LayerDrawable?
            upArrow?.colorFilter =
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    Theme.whiteColor,
                    BlendModeCompat.SRC_ATOP
                )
            supportActionBar!!.setHomeAsUpIndicator(upArrow)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowTitleEnabled(false)
        }

        // API 33 and later build the task description with a Builder. Older versions use the
        // constructor with no label or icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            setTaskDescription(
                ActivityManager.TaskDescription.Builder()
                    .setBackgroundColor(Color.WHITE)
                    .build()
            )
        } else {
            setTaskDescription(ActivityManager.TaskDescription(null, null, Color.WHITE))
        }
        // The status bar color only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, so
        // the flag is added first.
        if (findViewById<View?>(android.R.id.content) != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Theme.navBarColor);
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The home arrow ends the activity through the overridden finish, which reports RESULT_OK.
        if (item.itemId == android.R.id.home) {
            finish() // close this activity and return to preview activity (if there is any)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_ph,menu)
        return true
    }

    // Every exit reports RESULT_OK with an empty Intent, including the one caused by a denied
    // camera permission.
    override fun finish() {
        setResult(RESULT_OK, Intent())
        super.finish()
    }

    override fun onResume() {
        super.onResume()

        // Acts only once resumeBarcodeScanner has stored the view, so no camera is started before
        // the list has loaded.
        if(barcodeScannerView != null) {
            barcodeScannerView!!.resume()
        }
    }

    override fun onPause() {
        super.onPause()

        // pauseAndWait pauses the preview and waits for the camera to close before the activity
        // moves on.
        if(barcodeScannerView != null) {
            barcodeScannerView!!.pauseAndWait()
        }
    }

    // Unsubscribing stops pending callbacks from reaching the views of a destroyed activity. The
    // HUD is dismissed so it is not left showing.
    override fun onDestroy() {
        super.onDestroy()

        if(subscriptionCall != null) {
            subscriptionCall!!.unsubscribe()
        }

        Theme.hudDismiss(hud)
    }

    // Keys go first to the scanner view, and are consumed when it returns true. Otherwise, and
    // before the view is stored, the default handling applies.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return barcodeScannerView != null && barcodeScannerView!!.onKeyDown(
            keyCode,
            event
        ) || super.onKeyDown(keyCode, event)
    }

    // A grant reattaches the decode callback only when the scanner view was already stored. A
    // denial, or an empty result from a cancelled prompt, closes the activity.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_CAMERA_REQUEST_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(barcodeScannerView != null) {
                    barcodeScannerView = findViewById(R.id.barcode_scanner)
                    barcodeScannerView!!.decodeContinuous(callback)
                }
            } else {
                finish()
            }
        }
    }

    // Styles the sheet, wires its three buttons, then chooses the list to show. The active list id
    // wins, then the session's last used list id. With neither, nothing is fetched and the sheet
    // is built empty. With an id, substitution types, the list and payment methods are requested
    // together, and the sheet is built in the success callback.
    override fun prepareViewTheme() {

        bottomSheetBinding.lClose.setBackgroundColor(
            getColor(android.R.color.transparent)
        )
        bottomSheetBinding.top.setBackgroundColor(Theme.primaryDarkColor)
        bottomSheetBinding.total.setBackgroundColor(Theme.primaryColor)
        bottomSheetBinding.btnCheckout.setBackgroundColor(Theme.primaryColor)
        bottomSheetBinding.lOneClickCheckout.setBackgroundColor(Theme.secondaryColor)
        bottomSheetBinding.btnAddNote.setOnClickListener { addNote() }
        bottomSheetBinding.btnOneClickCheckout.setOnClickListener { oneClickCheckout() }
        bottomSheetBinding.btnCheckout.setOnClickListener { checkout() }

        val query = ParamsKt().params
        query["store_id"] = store?.id ?: ""

        // GET SHOPPING LIST DETAIL
        val shoppingId = if (!DataHelper.isNullOrEmpty(Preferences.getActiveListId(
                this@ScannerActivity
            )
            )
        ) Preferences.getActiveListId(this@ScannerActivity)
        else if (!DataHelper.isNullOrEmpty(Preferences.getUserMeSessions(this@ScannerActivity)?.lastUsedShoppingListId))
            Preferences.getUserMeSessions(this@ScannerActivity)?.lastUsedShoppingListId
        else
            ""

        // With an active (or last used) list, the sheet opens on it.
        if (!DataHelper.isNullOrEmpty(shoppingId)) {
            hud.setLabel(getString(R.string.hud_loading_list))
            hud.show()

            // Payment methods are requested only when there is a user session. No session, or a
            // null observable from getPayments, is replaced by just(null), so all three sources
            // passed on are non-null observables.
            val storeID = store?.id ?: ""
            val userSession = Preferences.getUserMeSessions(this@ScannerActivity)
            var paymentMethods: Observable<PaymentMethods?> = if (userSession == null) Observable.just(null) else
                VelrivelServicePayments.getPayments(this@ScannerActivity, storeID, getString(R.string.pickup_id)) ?: Observable.just(null)

            subscriptionCall = NetworkRequest.asyncZipTaskForThree(
                VelrivelServiceReference.getSubstitutionTypes(this@ScannerActivity),
                VelrivelServiceLists.getShoppingListWithId(this@ScannerActivity, query, shoppingId),
                paymentMethods,
                { threeResponse ->
                    substitutionTypes = threeResponse!!.object1 as SubstitutionTypes
                    // The list becomes shoppingList before createBottomSheetList loads its items.
                    // Decoding starts as soon as the sheet is built.
                    shoppingList = threeResponse.object2 as ShoppingList
                    createBottomSheetList(shoppingList)
                    resumeBarcodeScanner()
                },
                { error: Throwable -> handleError(throwableToResponseError(error)) }
            )
        } else {
            // No list id is known. The sheet is built from the still-null shoppingList, which
            // shows $0 and an empty count, and decoding starts right away.
            createBottomSheetList(shoppingList)
            resumeBarcodeScanner()
        }
    }

    // A missing or empty orderTotal shows $0. The count covers uncrossed items: totalItemQuantity
    // 5 with totalCrossedItemQuantity 2 gives 3, shown as 3 followed by the items label. A result
    // of 0 or less shows an empty label, and a null list counts as 0.
    private fun setTotalAndQuantity(shoppinglist: ShoppingList?) {
        val total = if (shoppinglist != null && shoppinglist.orderTotal != null && shoppinglist.orderTotal!!.isNotEmpty()) shoppinglist.orderTotal else "\$0"
        bottomSheetBinding.total.text = total

        listQuantity = if(shoppinglist!=null)(shoppinglist.totalItemQuantity ?:0)-(shoppinglist.totalCrossedItemQuantity ?:0) else 0
        val qty = if ((listQuantity ?:0) > 0) "$listQuantity ${getString(R.string.lbl_items)}" else ""
        bottomSheetBinding.quantity.text  = qty
    }

    // True only when the list has a positive itemQuantityTotal and the store offers at least one
    // fulfillment type. For example, 4 items with no fulfillment types gives false, and a null
    // list gives false.
    private fun checkoutEnabled(shoppinglist: ShoppingList?): Boolean {
        if ((shoppinglist?.itemQuantityTotal ?: 0) > 0) {
            if (!store?.fulfillmentTypes.isNullOrEmpty()) {
                return true
            } else {
                return false
            }
        } else {
            return false
        }
    }

    // Installs an empty adapter first, so the sheet has an adapter while data loads, and sets the
    // smaller peek height and the header. With a list, it then fetches the items and, when the
    // store groups lists by department, the department tree and product departments. The result is
    // sorted, grouped and installed as a new adapter that carries the row click handler.
    private fun createBottomSheetList(shoppinglist: ShoppingList?) {
        val cartItemAdapter = CartItemAdapter(this@ScannerActivity)
        adapter = WeakReference(cartItemAdapter)
        this.bottomSheetBinding.listItems.layoutManager = LinearLayoutManager(
            this@ScannerActivity).apply {
            orientation = RecyclerView.VERTICAL
        }
        (bottomSheetBinding.listItems.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations =
            false
        bottomSheetBinding.listItems.isNestedScrollingEnabled = false
        bottomSheetBinding.listItems.adapter = cartItemAdapter
        mRecyclerView = bottomSheetBinding.listItems

        // Shows the checkout row when checkoutEnabled allows it for this list.
        if(checkoutEnabled(shoppinglist)){
            bottomSheetBinding.lCheckout.visibility = View.VISIBLE
        }

        mBottomSheetBehaviour = BottomSheetBehavior.from(bottomSheetBinding.bottomSheet)
        // The sheet starts at peek_height and grows to max_peek_height once the loaded list has
        // items.
        mBottomSheetBehaviour!!.peekHeight = resources.getDimensionPixelSize(R.dimen.peek_height)

        // CONFIGURE LIST DATA
        setTotalAndQuantity(shoppinglist)
        binding.activityScanner.requestLayout()
        bottomSheetBinding.lClose.setBackgroundColor(getColor(android.R.color.transparent))
        if(shoppinglist!=null){

            // GET LIST DATA
            storeconfiguration = Preferences.getStoreConfiguration(this@ScannerActivity)
            val query = ParamsKt().params
            query["store_id"] = store?.id ?: ""

            // The two department sources are just(null) unless the store configuration groups
            // lists by department. In that case departments stay null and addToShoppingListItems
            // returns without grouping.
            subscriptionCall = NetworkRequest.asyncZipTaskForThree(
                VelrivelServiceLists.getShoppingListItems(
                    this@ScannerActivity,
                    store?.id ?: "",
                    shoppinglist.id
                ),
                if(storeconfiguration?.getShoppingListGroupBy() == "department")
                    VelrivelServiceDepartments.getDepartments(
                        this@ScannerActivity,
                        store?.id ?: ""
                    )
                else
                    Observable.just(null),
                if(storeconfiguration?.getShoppingListGroupBy() == "department")
                    VelrivelServiceProducts.getProductDepartments(
                        this@ScannerActivity,
                        query
                    )
                else
                    Observable.just(null),
                { responses ->
                    if (responses != null) {
                        // Safe casts leave these fields null when grouping is off.
                        departments = responses.object2 as? Departments
                        productDepartments = responses.object3 as? Products

                        if (responses.object1 is ShoppingListItems) {
                            val shoppingItems = responses.object1 as ShoppingListItems
                            val items = shoppingItems.items

                            if (items != null) {
                                //group shopping list items by department
                                shoppingListItems = sortBySequence(shoppingItems)
                                // Grouping walks the items after sortBySequence, so each
                                // department section keeps the sequence order.
                                addToShoppingListItems()

                                // LIST-ITEM DATA
                                if (items.size > 0) {
                                    mBottomSheetBehaviour?.peekHeight =
                                        resources.getDimensionPixelSize(R.dimen.max_peek_height)
                                }
                                binding.activityScanner.requestLayout()
                                bottomSheetBinding.lClose.setBackgroundColor(
                                    getColor(android.R.color.transparent)
                                )

                                //UPDATE THE ADAPTER
                                val cartItemAdapter =
                                    CartItemAdapter(
                                        this@ScannerActivity,
                                        shoppinglist,
                                        shoppingListItems?.items ?: items,
                                        substitutionTypes,
                                        shoppinglist.note
                                    ){list, type, item, position, holder ->
                                        handleItemClick(list!!, type!!, item, position, holder)
                                    }
                                // The replacement adapter carries the list, items, substitution
                                // types and note. From here on, both the WeakReference and the
                                // RecyclerView point at it.
                                adapter = WeakReference(cartItemAdapter)
                                mRecyclerView?.adapter = cartItemAdapter
                                // Starts the one-click lookup. Its requests may still be running
                                // after the HUD is hidden on the next line, and their callbacks
                                // dismiss it again.
                                getOneClickConfiguration()
                                Theme.hudDismiss(hud)
                            }
                        }
                    }
                },
                { error: Throwable -> handleError(throwableToResponseError(error)) }
            )
        }else{
            // With no list there is nothing to load, so the HUD shown by prepareViewTheme or
            // refreshList is hidden here.
            Theme.hudDismiss(hud)
        }
    }

    // Single entry point for row events from CartItemAdapter. type selects the action, and holder
    // gives access to the tapped row's progress bars and quantity views, so each request shows
    // progress on that row only. Quantity and cross changes refresh the row plus the header
    // totals. Removal rebuilds the whole sheet.
    private fun handleItemClick(
        data: List<ShoppingListItem>,
        type: String,
        shoppingList_item:ShoppingListItem? ,
        position:Int ,
        holder: CartItemAdapter.CustomViewHolder? )
    {

        val progressBar = holder?.itemView?.findViewById<ProgressBar?>(R.id.progress_bar)
        val progressBarcross = holder?.itemView?.findViewById<ProgressBar?>(R.id.cross_progress)
        val itemproduct = shoppingList_item?.product
        when(type){
            "description"->{
                // Marks the product as already in the list, with its item id and quantity, before
                // opening the detail screen.
                if (itemproduct != null){
                    itemproduct.shoppingListItemId= shoppingList_item.id
                    itemproduct.isInTheList = true
                    itemproduct.quantityInTheList = shoppingList_item.quantity!!
                }

                // The cart navigation event is sent only for the aldabex identifier, using an
                // empty id when the product is missing.
                if(identifierAldabex == "aldabex")
                {
                    AldabexEventManager.shared.ftrSDKNavigationTypeCart(this@ScannerActivity, itemproduct?.id ?:"")
                }

                val intent = Intent(this@ScannerActivity, ProductDetailActivity::class.java)
                intent.putExtra("product", itemproduct as Parcelable?)
                startActivity(intent)
            }
            "remove"->{
                progressBar?.visibility = View.VISIBLE
                val query = ParamsKt().params
                query["store_id"] = itemproduct?.storeId ?: ""
                // Deletes the item. On success, the name and removed message are shown through
                // simpleErrorDialog as a plain notice.
                subscriptionCall = service(
                    deleteShoppingListItem(
                        this@ScannerActivity,
                        query,
                        shoppingList_item?.id ?: ""),
                    { response: ShoppingListItem? ->
                        val removedDialog = simpleErrorDialog(
                            this@ScannerActivity,
                            itemproduct?.name + " " + getString(R.string.msg_removed_from_list)
                        )
                        removedDialog.show()
                        progressBar?.visibility = View.GONE
                        holder?.itemView?.findViewById<View?>(R.id.qty_menu)?.visibility =
                            View.GONE
                        // refreshList replaces the adapter and reloads the list, so group headers,
                        // rows and totals are all rebuilt.
                        refreshList(itemproduct?.storeId,shoppingList?.id)
                    }
                ) { error: Throwable? ->
                    progressBar?.visibility = View.GONE
                    handleAlertDialog(throwableToResponseError(error!!))
                }
            }

            "qty"->{
                // When a different row was opened before, that row is updated with false before
                // this row becomes previousItemPosition.
                if (previousItemPosition != position) {
                    adapter?.get()?.updateItemAtPosition(previousItemPosition, false)
                }
                previousItemPosition = position
                // Sets the quantity label and whether subtract or remove shows, from the item's
                // current quantity.
                refreshShoppingListItem(holder,shoppingList_item)
            }

            "subtract","add" ->{
                progressBar?.visibility = View.VISIBLE
                val qtyLabel = holder?.itemView?.findViewById<TextView?>(R.id.qty_label)
                // The new quantity comes from the value shown in the row label, not from the item.
                // For example, a label of 2 with a step of 0.5 sends 2.5 for add and 1.5 for
                // subtract.
                val qty = textViewValueToDouble(qtyLabel)!!
                val step = productQuantityStep(itemproduct?.quantityStep)
                var alertMessage : String
                // The notice text is the step text, size and name of the product, followed by the
                // added or removed message.
                val description = "${productQuantityStepToString(itemproduct?.quantityStep)} ${itemproduct?.size} ${itemproduct?.name}"
                var newQty =qty
                if(type == "add"){
                    newQty=qty+step
                    alertMessage = "$description ${getString(R.string.msg_added_to_list)}"
                }else{
                    newQty=qty-step
                    alertMessage = "$description ${getString(R.string.msg_removed_from_list)}"
                }
                val query = ParamsKt().params
                query["quantity"] = newQty.toString()
                query["store_id"] = itemproduct?.storeId ?: ""

                subscriptionCall = service(
                    updateShoppingListItem(
                        this@ScannerActivity,
                        query,
                        shoppingList_item?.id ?: ""),
                    { response: ShoppingListItem ->
                        val updatedDialog = simpleErrorDialog(
                            this@ScannerActivity,
                            alertMessage
                        )
                        updatedDialog.show()
                        progressBar?.visibility = View.GONE
                        holder?.itemView?.findViewById<View?>(R.id.qty_menu)?.visibility =
                            View.GONE
                        // The local item takes the quantity the server returned before the row is
                        // redrawn, its position updated with true and the header totals reloaded.
                        shoppingList_item?.quantity = response.quantity
                        refreshShoppingListItem(holder,shoppingList_item)
                        adapter?.get()?.updateItemAtPosition(position, true)
                        refreshTotalAndQuantity()
                    }
                ) { error: Throwable? ->
                    progressBar?.visibility = View.GONE
                    handleAlertDialog(throwableToResponseError(error!!))
                }
            }

            "cross"->{
                progressBarcross?.visibility = View.VISIBLE
                val query = ParamsKt().params
                // Sends the item's current isCrossed value as text. A missing item sends the text
                // null.
                query["is_crossed"] = shoppingList_item?.isCrossed.toString()
                query["store_id"] = itemproduct?.storeId ?: ""

                subscriptionCall = service(
                    updateShoppingListItem(
                        this@ScannerActivity,
                        query,
                        shoppingList_item?.id ?: ""),
                    { response: ShoppingListItem ->
                        progressBarcross?.visibility = View.GONE
                        // Stores the crossed state the server returned, then updates the row and
                        // reloads totals. Crossed quantity is subtracted from the count in
                        // setTotalAndQuantity.
                        shoppingList_item?.isCrossed = response.isCrossed
                        adapter?.get()?.updateItemAtPosition(position, false)
                        refreshTotalAndQuantity()
                    }
                ) { error: Throwable? ->
                    progressBarcross?.visibility = View.GONE
                    handleAlertDialog(error!!)
                }
            }

            "substitution"->{
                // Opens the substitution sheet for the tapped item, and keeps the list and index
                // in fields.
                loadSubstitutionData(substitutionTypes,data[position])
                this.data = data
                this.position = position
            }
        }
    }

    // Rebuilds shoppingListItems.items into department sections. Each section starts with a header
    // item that carries only departmentPath, followed by that department's items. Items stay as
    // they are when the items, departments or product departments are empty, which is always the
    // case when grouping is off.
    private fun addToShoppingListItems() {

        //GROUP ITEMS BY DEPARTMENT
        val groupedItems = mutableMapOf<String, MutableList<ShoppingListItem>>()
        val newItems = mutableListOf<ShoppingListItem>()

        if (shoppingListItems?.items.isNullOrEmpty())
            return
        if (departments?.items.isNullOrEmpty())
            return
        if (productDepartments?.departments.isNullOrEmpty())
            return

        for (shoppingListItem in shoppingListItems?.items!!) {

            val product = shoppingListItem.product
            val departmentIds = product.departmentId
            // Only the first department id of a product decides its section. A product with none
            // goes to the -1 group, which is shown under Other.
            val department_id = departmentIds?.firstOrNull()

            if (department_id == null) { //displays last
                groupedItems.getOrPut("-1") { mutableListOf() }.add(shoppingListItem)
            } else {
                val departmentGroup = productDepartments?.departments
                val previousDepartment = departmentGroup?.firstOrNull { it.id == department_id}
                if(previousDepartment != null) {

                    // Picks the lineage entry that names the section: lineage size 1 uses entry 0,
                    // size 2 uses entry 1, and three or more use entry 2. For example, lineage [a,
                    // b, c, d] groups under c. An empty lineage gives index 2, getOrNull returns
                    // null, and the department's own id is used.
                    val index = when (previousDepartment.lineage.size) {
                        1 -> 0
                        2 -> 1
                        else -> 2
                    }
                    val level2 = previousDepartment.lineage.getOrNull(index) ?: previousDepartment.id
                    groupedItems.getOrPut(level2) { mutableListOf() }.add(shoppingListItem)
                }
            }
        }

        //create firstlevel departments
        val firstLevelDepartments = departments?.items!!.filter {it.id in groupedItems.keys }.toMutableList()

        //create OTHER department and add to first department
        val otherDepartment = Department()
        // Sequence 9999 places Other after every department with a lower sequence. Its id -1
        // matches the key used for items without a department. Other is always added, so its
        // header appears even when no item lacks a department.
        otherDepartment.sequence = 9999
        otherDepartment.id = "-1"
        otherDepartment.path = "Other"
        firstLevelDepartments.add(otherDepartment)

        //BUILD SORTED LIST OF ITEMS BY DEPARTMENT
        for (department in sortBySequence(firstLevelDepartments)) {

            //ADD GROUP TITLE
            val newItem = ShoppingListItem()
            // A header row is a blank item with only departmentPath set.
            newItem.departmentPath = department.path
            newItems.add(newItem)

            //ADD ITEMS IN GROUP
            val groupItems = groupedItems[department.id] ?: listOf()
            newItems.addAll(groupItems)
        }
        shoppingListItems?.items = newItems
    }

    // Shows only the substitution types the product allows. When none match, all types are shown;
    // with no types at all, nothing opens. For example, types [A, B, C] with product ids [B] shows
    // only B, while product ids [D] shows A, B and C.
    fun loadSubstitutionData(substitutionTypes: SubstitutionTypes?, item: ShoppingListItem) {

        if (substitutionTypes?.items != null) {
            val items = if (substitutionTypes.items.isEmpty()) null else substitutionTypes.items

            if (items != null) {
                val filtered = items.filter {
                    (item.product?.substitutionTypeIds?.contains(it.id)) == true
                }
                var filteredSubstitutionTypes: SubstitutionTypes
                if (filtered.isNotEmpty()) {
                    filteredSubstitutionTypes = SubstitutionTypes()
                    filteredSubstitutionTypes.items!!.addAll(filtered)
                } else {
                    filteredSubstitutionTypes = substitutionTypes
                }

                val fragment = CartSubstitutionBottomFragment().newInstance(this@ScannerActivity, filteredSubstitutionTypes)
                fragment.show(supportFragmentManager, fragment.tag)
            }
        }
    }


    // Writes the quantity and chooses between the subtract and remove icons. Subtract shows when
    // the quantity differs from quantityInitial and from the step; otherwise remove shows. For
    // example, with a step of 1 and quantityInitial null, quantity 1 shows remove and quantity 3
    // shows subtract.
    private fun refreshShoppingListItem(holder: CartItemAdapter.CustomViewHolder?, shoppingListItem: ShoppingListItem?){

        if(shoppingListItem!=null){
            val quantityLabel = holder?.itemView?.findViewById<TextView?>(R.id.qty_label)
            val qtyMenu = holder?.itemView?.findViewById<ImageView?>(R.id.qty_subtract)
            val qtyMenuRemove = holder?.itemView?.findViewById<ImageView?>(R.id.qty_remove)
            val product = shoppingListItem.product
            val quantity = shoppingListItem.quantity
            val quantityInitial = product.quantityInitial
            val defaultQty = productQuantityStep(product.quantityStep)
            quantityLabel?.text = formatDouble(quantity)
            if (quantity != quantityInitial && quantity!! - defaultQty!! != 0.0) {
                qtyMenuRemove?.visibility = View.GONE
                qtyMenu?.visibility = View.VISIBLE
            } else {
                qtyMenuRemove?.visibility = View.VISIBLE
                qtyMenu?.visibility = View.GONE
            }
        }
    }

    // Refetches the list by id after a row change, then updates shoppingList and the header. It
    // unsubscribes whatever request was running before.
    private fun refreshTotalAndQuantity() {
        val query = ParamsKt().params
        query["store_id"] = store?.id ?: ""

        subscriptionCall?.unsubscribe()
        subscriptionCall = service(
            VelrivelServiceLists.getShoppingListWithId(
                this@ScannerActivity, query, shoppingList?.id ?: ""),
            { shoppinglist: ShoppingList? ->
                shoppingList = shoppinglist
                setTotalAndQuantity(shoppinglist)
            }
        ) { error: Throwable ->
            Theme.hudDismiss(hud)
            handleAlertDialog(error)
        }
    }

    // Shows the HUD unless the activity is finishing, and clears the sheet with an empty adapter.
    // It then refetches the list and rebuilds the sheet through createBottomSheetList, whose load
    // path dismisses the HUD.
    private fun refreshList(storeId: String?,listID: String?) {
        if (!isFinishing) {
            if (hud != null && !hud.isShowing) {
                hud.show()
            }
        }

        if (subscriptionCall != null) {
            subscriptionCall!!.unsubscribe()
        }

        // CLEAR AND RESET THE ADAPTER
        val cartItemAdapter = CartItemAdapter(this@ScannerActivity)
        adapter = WeakReference(cartItemAdapter)
        mRecyclerView?.adapter = cartItemAdapter

        // REQUEST THE LIST
        subscriptionCall = service(
            VelrivelServiceLists.getShoppingList(this@ScannerActivity, storeId, listID),
            { shoppingLists: ShoppingLists? ->
                if (shoppingLists != null && shoppingLists.items != null && shoppingLists.items!!.size > 0) {
                    val shoppingList = shoppingLists.items!![0]
                    this.shoppingList = shoppingList
                    createBottomSheetList(shoppingList)
                }
            }
        ) { error: Throwable? ->
            Theme.hudDismiss(hud)
            handleAlertDialog(throwableToResponseError(error!!))
        }
    }

    // Guests are sent to login. Signed-in users start checkout with the current list, after the
    // start has been tracked with the list and currency config.
    fun checkout() {
        val intent: Intent
        if (Preferences.getGuestLogin(
                this@ScannerActivity
                )
        ) {
            intent = Intent(this@ScannerActivity, LoginActivity::class.java)
        } else {
            // TRACK

            AnalyticsManager.shared.trackStartCheckout(
                this@ScannerActivity,
                shoppingList,
                currency
            )

            intent = Intent(this@ScannerActivity, CheckoutActivity::class.java)
            intent.putExtra("list", shoppingList as Parcelable?)
        }
        startActivity(intent)
    }

    // First of three chained calls. It creates the order from the fields set by
    // getOneClickConfiguration, then makeSavedPayment charges it and updateOrder places it. The
    // row holding this button only becomes visible once a slot has been found; any field that is
    // still null is sent as an empty string.
    fun oneClickCheckout()
    {
        hud.setLabel(getString(R.string.hud_placing_order))
        if (!isFinishing) {
            hud.show()
        }
        val query = ParamsKt().params
        query["store_id"] = store?.id ?: ""
        query["fulfillment_type_id"] = preferredFulfillmentType?.id ?: ""
        query["shopping_list_id"] = shoppingList?.id ?: ""
        query["fulfillment_slot_id"] = availableSlot?.id ?: ""
        query["one_click_checkout"] = "true"

        // Contact and bagging fields, plus the address for delivery and drop_ship, come from the
        // past order. An empty phone, bagging type or second address line is left out.
        if(pastOrder != null) {
            query["fulfillment_name"] = pastOrder!!.fulfillmentName
            query["fulfillment_email"] = pastOrder!!.fulfillmentEmail
            val fulfillmentPhone = pastOrder!!.fulfillmentPhone
            if(!fulfillmentPhone.isNullOrEmpty()) {
                query["fulfillment_phone"] = fulfillmentPhone
            }

            val baggingTypeId = pastOrder!!.baggingTypeId
            if(!baggingTypeId.isNullOrEmpty()) {
                query["bagging_type_id"] = baggingTypeId
            }

            if(preferredFulfillmentType?.identifier in listOf("delivery", "drop_ship")) {
                query["delivery_address_1"] = pastOrder!!.delivery_address_1
                val address2 = pastOrder!!.delivery_address_2
                if(!address2.isNullOrEmpty()) {
                    query["delivery_address_2"] = address2
                }
                query["delivery_city"] = pastOrder!!.delivery_city
                query["delivery_state"] = pastOrder!!.delivery_state
                query["delivery_postal_code"] = pastOrder!!.delivery_postal_code
                query["delivery_country"] = pastOrder!!.delivery_country
            }
        }

        subscriptionCall?.unsubscribe()
        subscriptionCall = service(
            VelrivelServiceOrders.postOrderNew(this, query),
            { response: Order? ->
                order = response
                makeSavedPayment()
            }
        ) { error: Throwable? ->
            Theme.hudDismiss(hud)
            handleAlertDialog(error!!)
        }
    }

    // Pays the order just created with the saved payment method, and success moves on to
    // updateOrder. A captcha_required error is handed to GoogleCaptcha with a completion object.
    // Any other error shows the alert and falls back to the regular checkout screen.
    fun makeSavedPayment()
    {
        val query = ParamsKt().params
        query["payment_method_id"] = paymentMethod?.id ?: ""
        query["one_click_checkout"] = "true"
        subscriptionCall?.unsubscribe()
        subscriptionCall = service(
            VelrivelServiceOrders.postOrderSavedCheckout(this@ScannerActivity, order?.id ?: "", query),
            { response: JsonObject? ->
                updateOrder()
            }
        ) { error: ResponseError ->
            Theme.hudDismiss(hud)
            if (!DataHelper.isNullOrEmpty(error.errorCode) && error.errorCode == "captcha_required") {
                GoogleCaptcha.shared
                    .execute(
                        ScannerActivityCaptchaCompletion(this@ScannerActivity, error),
                        Preferences.getUserStore(this@ScannerActivity)?.id ?: ""
                    )
            } else {
                handleAlertDialog(error)
                checkout()
            }
        }
    }

    // Last step of one-click checkout. It sets the order status from the user_placed string, then
    // opens the confirmation screen with the returned order and the list.
    fun updateOrder()
    {
        val query = ParamsKt().params
        query["shopping_list_id"] = shoppingList?.id ?: ""
        query["status_id"] = getString(R.string.user_placed)
        query["one_click_checkout"] = "true"

        subscriptionCall = service(
            VelrivelServiceOrders.updateOrderNew(this@ScannerActivity, order?.id ?: "", query),
            { response: Order? ->
                Theme.hudDismiss(hud)
                order = response
                val intent =
                    Intent(this@ScannerActivity, OrderConfirmationActivity::class.java)
                intent.putExtra("order", order as Parcelable?)
                intent.putExtra("list", shoppingList as Parcelable?)
                startActivity(intent)
            }
        ) { error: Throwable? ->
            Theme.hudDismiss(hud)
            handleAlertDialog(error!!)
        }
    }

    // Hides the note button for guests, or when the store configuration hides notes. Otherwise it
    // labels the button edit or add, depending on whether the list has a note.
    private fun setShoppingListNote() {
        val storeconfiguration = Preferences.getStoreConfiguration(this@ScannerActivity)
        val guestLogin = Preferences.getGuestLogin(this@ScannerActivity)
        if (!guestLogin && !DataHelper.shouldHideNotes(storeconfiguration)) {
            bottomSheetBinding.btnAddNote.text = if (!isNullOrEmpty(shoppingList?.note)) getString(R.string.lbl_edit_note) else getString(R.string.lbl_add_note)
        } else {
            bottomSheetBinding.btnAddNote.visibility = View.GONE
        }
    }

    // Opens a dialog prefilled with the current note. Save closes it and sends the text through
    // addNoteCall, and focusing the field keeps the soft keyboard shown. Touches outside do not
    // close it, and it is not shown while the activity is finishing.
    fun addNote() {
        val context: Context = this@ScannerActivity
        val binding = DialogMaterialAddTextviewBinding.inflate(LayoutInflater.from(context))
        binding.title.text = "Add / Edit Note"
        binding.note.setText(shoppingList?.note ?: "")
        val dialog = Dialog(context)
        if (dialog.window != null) {
            dialog.window!!
                .setBackgroundDrawableResource(R.color.transparent)
        }
        dialog.setContentView(binding.root)
        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.setLayout(MATCH_PARENT, WRAP_CONTENT)
        binding.saveButton.setBackgroundColor(Theme.getPrimaryColor())
        binding.saveButton.setOnClickListener {
            dialog.dismiss()
            addNoteCall(binding.note.text.toString())
        }
        binding.dismiss.setOnClickListener { dialog.dismiss() }
        binding.note.onFocusChangeListener =
            OnFocusChangeListener { v: View?, hasFocus: Boolean ->
                if (hasFocus) {
                    dialog.window
                        ?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                }
            }
        if (!isFinishing) {
            dialog.show()
        }
    }

    // Needs both a list id and a store id; without them an error dialog shows and nothing is sent.
    // A null or empty note is sent as an empty string. Success stores the returned list and
    // relabels the button; failure relabels it and shows the alert.
    private fun addNoteCall(note: String?) {
        val shoppingListID = shoppingList?.id
        val storeID = store?.id
        if (shoppingListID == null || storeID == null) {
            if (!isFinishing)
                simpleErrorDialog(this@ScannerActivity, getString(R.string.err_list_items_empty)).show()
            return
        }
        val query = ParamsKt().params
        query["note"] = if (isNullOrEmpty(note)) "" else note!!
        query["store_id"] = storeID

        subscriptionCall = service(
            VelrivelServiceLists.updateShoppingLists(this@ScannerActivity, query, shoppingListID),
            { shoppingList: ShoppingList? ->
                this.shoppingList = shoppingList
                setShoppingListNote()
            }
        )  {error: ResponseError ->
            setShoppingListNote()
            handleAlertDialog(error)
        }
    }

    // Decides whether the one-click row shows. It hides the row, then stops at the first missing
    // piece: no preferred type id, a store without that type, an allow-change flag that is not
    // true, no saved payment method, no past order, or no available slot. Each stop dismisses the
    // HUD, and only a found slot labels and shows the row.
    private fun getOneClickConfiguration() {

        bottomSheetBinding.lOneClickCheckout.visibility = View.GONE
        val preferredFulfillmentTypeId = me?.preferredFulfillmentTypeId
        if (!preferredFulfillmentTypeId.isNullOrEmpty()) {

            // PREFERRED FULFILLMENT TYPE
            val fulfillmentTypes = store?.fulfillmentTypes
            if (fulfillmentTypes == null || fulfillmentTypes.isEmpty()) {
                Theme.hudDismiss(hud)
                return
            }

            preferredFulfillmentType = fulfillmentTypes.firstOrNull { it.id == preferredFulfillmentTypeId }
            if (preferredFulfillmentType == null) {
                Theme.hudDismiss(hud)
                return
            }

            //ONE-CLICK CHECKOUT DEFAULT
            val oneClickCheckoutOptions : Boolean? =
                when (preferredFulfillmentType!!.identifier) {
                    "drop_ship" -> store?.allowOrderChangeByCustomerDropShip
                    "delivery" -> store?.allowOrderChangeByCustomerDelivery
                    "drop_off" -> store?.allowOrderChangeByCustomerDropOff
                    "quick_order" -> store?.allowOrderChangeByCustomerQuickOrder
                    "pickup" -> store?.allowOrderChangeByCustomerPickUp
                    else -> false
                }

            // A null flag counts as not allowed, and so does any identifier outside the five
            // listed.
            if(oneClickCheckoutOptions != true) {
                Theme.hudDismiss(hud)
                return
            }

            // PAYMENT METHODS
            val query = ParamsKt().params
            // Both queries ask for one result: the most recently updated payment method, and the
            // newest past order of the preferred type.
            query["limit"] = "1"
            query["store_id"] = store?.id ?: ""
            query["update_at_sort"]="desc"

            val query2 = ParamsKt().params
            query2["limit"] = "1"
            query2["intent"] = "past_orders"
            query2["sort"]="created_at!"
            query2["created_at_sort"]="desc"
            query2["fulfillment_type_id"] = preferredFulfillmentType?.id ?: ""

            subscriptionCall = NetworkRequest.asyncZipTaskForTwo(
                VelrivelServiceUsers.getPaymentMethods(this@ScannerActivity, query),
                VelrivelServiceOrders.getPastOrders(this@ScannerActivity, query2),
                { responses: TwoResponse<*, *>? ->

                    val paymentMethods = responses?.object1 as PaymentMethods
                    val pastOrders = responses?.object2 as Orders

                    // Payment methods are checked first. A past order is only stored when at least
                    // one payment method exists.
                    val payments = paymentMethods.items
                    if (payments != null && payments.isNotEmpty()) {
                        paymentMethod = payments[0]
                        pastOrder = pastOrders.items?.firstOrNull()
                        if (pastOrder == null) {
                            Theme.hudDismiss(hud)
                        }
                        else
                        {
                            // STORE SLOTS
                            val query3 = ParamsKt().params
                            // Asks for one available slot for this list and type. Delivery and
                            // drop_ship also send the past order's address.
                            query3["for_shopping_list_id"] = shoppingList?.id ?: ""
                            query3["store_id"] = store?.id ?: ""
                            query3["fulfillment_type_id"] = preferredFulfillmentType?.id ?: ""
                            query3["is_available"] = "true"
                            query3["limit"] = "1"

                            if(preferredFulfillmentType?.identifier in listOf("delivery", "drop_ship")) {

                                if(pastOrder != null) {
                                    query3["delivery_address_1"] = pastOrder!!.delivery_address_1
                                    query3["delivery_city"] = pastOrder!!.delivery_city
                                    query3["delivery_state"] = pastOrder!!.delivery_state
                                    query3["delivery_postal_code"] = pastOrder!!.delivery_postal_code
                                    query3["delivery_country"] = pastOrder!!.delivery_country
                                }
                            }

                            subscriptionCall = service(
                                VelrivelServiceStores.getStoreSlots(this@ScannerActivity, query3),
                                { response: StoreSlots? ->
                                    val slot = response?.items?.firstOrNull()
                                    if (slot == null) {
                                        Theme.hudDismiss(hud)
                                        // return@service leaves this callback only, after hiding
                                        // the HUD.
                                        return@service
                                    }
                                    availableSlot = slot

                                    // The label defaults to the slot's label. A slot dated today
                                    // becomes Today at plus the start time for pickup, or Today
                                    // between plus the time range otherwise. For example, pickup
                                    // time 10a-11a gives Today at 10a, and the replacements then
                                    // make it Today at 10am; delivery gives Today between
                                    // 10am-11am.
                                    var timeLabel = availableSlot!!.label
                                    if(!isNullOrEmpty(availableSlot!!.date)) {
                                        if(isToday(availableSlot!!.date)) {
                                            val keyword = if(preferredFulfillmentType?.identifier == "pickup") "at" else "between"
                                            var time = availableSlot!!.timeLabel
                                            if(preferredFulfillmentType?.identifier == "pickup") {
                                                val temp = availableSlot!!.timeLabel?.split("-")?.toTypedArray()
                                                if(temp != null && temp.isNotEmpty()) {
                                                    time = temp[0]
                                                }
                                            }
                                            timeLabel = "Today $keyword $time"
                                        }
                                    }
                                    timeLabel = timeLabel?.replace("0p", "0pm")?.replace("0a", "0am")

                                    val fulfillmentTypeName = preferredFulfillmentType?.name
                                    val type = paymentMethod?.config?.type
                                    val lastFour = paymentMethod?.config?.lastFour

                                    // For example, name Pickup, type card and last four 1234 give
                                    // Pickup Today at 10am using card (1234).
                                    val timeSlotLabel = "$fulfillmentTypeName $timeLabel using $type ($lastFour)"
                                    bottomSheetBinding.oneClickSlot.text = timeSlotLabel
                                    bottomSheetBinding.lOneClickCheckout.visibility = View.VISIBLE

                                    Theme.hudDismiss(hud)
                                }
                            ) { error: Throwable? ->
                                Theme.hudDismiss(hud)
                                handleAlertDialog(error!!)
                            }
                        }
                    }
                    else
                    {
                        Theme.hudDismiss(hud)
                    }
                },
                { error: Throwable? ->
                    Theme.hudDismiss(hud)
                    handleAlertDialog(throwableToResponseError(error!!))
                }
            )


        }
        else
        {
            Theme.hudDismiss(hud)
        }


    }

    companion object {
        /**
         * Request code matched in onRequestPermissionsResult for the camera prompt.
         */
        private const val PERMISSION_CAMERA_REQUEST_CODE = 1
        const val CHECKOUT_REQUEST_CODE = 2
    }
}
