/*
 * Shows the items of one order, passed in as the "order" intent extra, and lets the customer
 * change quantities, delete items, pick substitutions, open product details, add more products to
 * the order, or copy every item into a shopping list. Startup fires four requests together, which
 * fill the order, its items, the substitution types and the checkout configuration before
 * setupView builds the list. Row edits run as separate requests in rowSubscriptions and finish
 * with refreshOrder, which reloads only the header totals. Screens that return RESULT_OK trigger a
 * full reload, and onDestroy cancels every pending request.
 */
package com.velrivel.android.consumer

import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.NumberPicker
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.velrivel.android.consumer.adapter.OrderItemsAdapter
import com.velrivel.android.consumer.api.NetworkRequest
import com.velrivel.android.consumer.api.response.FourResponse
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceLists
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders
import com.velrivel.android.consumer.api.services.VelrivelServiceProviderConfigurations
import com.velrivel.android.consumer.api.services.VelrivelServiceReference
import com.velrivel.android.consumer.databinding.ActivityOrderItemsBinding
import com.velrivel.android.consumer.databinding.ContentOrderItemsBinding
import com.velrivel.android.consumer.databinding.DialogMaterialBinding
import com.velrivel.android.consumer.databinding.OrderListItemBinding
import com.velrivel.android.consumer.helper.AlertDialogs
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.helper.AldabexEventManager
import com.velrivel.android.consumer.helper.events.CartUpdateEvent
import com.velrivel.android.consumer.helper.fragments.CartSubstitutionBottomFragment
import com.velrivel.android.consumer.model.orders.Order
import com.velrivel.android.consumer.model.orders.OrderItem
import com.velrivel.android.consumer.model.orders.OrderItems
import com.velrivel.android.consumer.model.products.Product
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfiguration
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations
import com.velrivel.android.consumer.model.substitutiontypes.SubstitutionType
import com.velrivel.android.consumer.model.substitutiontypes.SubstitutionTypes
import com.velrivel.android.consumer.utils.ParamsKt
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.ViewTheme
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus
import rx.Subscription
import rx.subscriptions.CompositeSubscription

/**
 * Holds the data loaded by initServiceRequests, which row callbacks and header updates read later;
 * every field is replaced on each full reload.
 */
class OrderItemsActivity : BaseActivity(), ViewTheme {
    /**
     * First item of the checkout/order setting configuration; null means the customer is allowed
     * to change the order.
     */
    private var spcCheckoutOrderSetting: ServiceProviderConfiguration? = null
    private var orderItems: OrderItems? = null
    private lateinit var binding: ActivityOrderItemsBinding
    private lateinit var contentBinding: ContentOrderItemsBinding
    private var substitutionTypes: SubstitutionTypes? = null
    private var order: Order? = null
    /**
     * Holds the request currently in flight for loading, refreshing, substituting or adding to a
     * list; initServiceRequests and addProductsToList cancel it before starting a new one.
     */
    private var subscription: Subscription? = null
    /**
     * Collects one request per row edit so that parallel edits on different rows do not cancel
     * each other.
     */
    private val rowSubscriptions = CompositeSubscription()

    private var adapter: WeakReference<OrderItemsAdapter>? = null
    /**
     * Item whose substitution is being chosen; setSubstitution depends on it being set by the
     * "substitution" branch of the adapter callback.
     */
    private var currentOrderItem: OrderItem? = null
    private var isFormReview = false
    private var scanGo = false
    private var fraudPrevention = ""

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started; the product detail and add-to-order screens both return through it.
     */
    private val activityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode != RESULT_OK) {
            return@registerForActivityResult
        }
        // A successful return may have changed the order's contents, so the full set of four
        // requests runs again.
        initServiceRequests()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityOrderItemsBinding.inflate(layoutInflater)
        contentBinding = binding.contentOrderItems

        setContentView(binding.root)

        val extras = intent
        if (extras != null) {
            // From API 33 the typed getParcelableExtra overload is used; older versions need the
            // deprecated untyped call.
            order = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                extras.getParcelableExtra("order", Order::class.java)
            } else {
                @Suppress("DEPRECATION") extras.getParcelableExtra("order")
            }
            scanGo = extras.getBooleanExtra("velrivel.com.scan.go", false)
            isFormReview = extras.getBooleanExtra("from_order_review", false)
        }
        Preferences.getFraudPreventionIdentifier(this@OrderItemsActivity)?.let {
            fraudPrevention = it
        }
        // Must run after the bindings are assigned, because it styles their views and attaches the
        // button click listeners.
        prepareViewTheme()
        initToolbar()

        // Turning off change animations stops an updated row from cross-fading when the adapter
        // reports an item change.
        contentBinding.orderItems.layoutManager = LinearLayoutManager(this@OrderItemsActivity)
        (contentBinding.orderItems.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations =
            false

        // Add to order is only shown for user placed orders
        contentBinding.lAddToOrder.visibility =
            if (order?.status == "user_placed") View.VISIBLE else View.GONE

        // Without an order extra this returns at once, and the list stays empty.
        initServiceRequests()
    }

    /**
     * Zips the four requests so the success callback runs only after all of them have succeeded;
     * if any one fails, the error callback shows a dialog and nothing is replaced.
     */
    fun initServiceRequests() {
        if (order == null) return

        hud.setLabel(resources.getString(R.string.hud_loading_order_items))
        hud.show()

        // Cancels any earlier load so that a late response cannot overwrite newer data.
        subscription?.unsubscribe()

        subscription = NetworkRequest.asyncZipTaskForFour(
            VelrivelServiceReference.getSubstitutionTypes(this@OrderItemsActivity),
            VelrivelServiceOrders.getOrderItems(
                this@OrderItemsActivity,
                order?.id
            ),
            VelrivelServiceOrders.getOrderById(
                this@OrderItemsActivity,
                order?.id
            ),
            VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(
                this@OrderItemsActivity, "checkout_setting", "order_setting",
                null, order?.storeId, order?.fulfillmentTypeId
            ), { responses: FourResponse ->
            // Cleanup Hud
            Theme.hudDismiss(hud)
            // The casts depend on argument order: object1 to object4 match the substitution types,
            // items, order and configuration requests above, in that order.
            this.substitutionTypes = responses.object1 as SubstitutionTypes
            this.orderItems = responses.object2 as OrderItems
            this.order = responses.object3 as Order
            // Only the first configuration item is used; an empty or null list leaves the setting
            // null, which later counts as allowing changes.
            this.spcCheckoutOrderSetting =
                (responses.object4 as ServiceProviderConfigurations).items?.firstOrNull()

            // Builds a new adapter each time, so a reload replaces the whole list.
            setupView()
        }, {
            Theme.hudDismiss(
                hud
            )
            handleAlertDialog(AlertDialogs.throwableToResponseError(it))
        })
    }

    /**
     * Lighter than initServiceRequests: it refetches only the order and redraws the header,
     * leaving the item rows alone.
     */
    fun refreshOrder() {
        if (order == null) return
        hud.setLabel(resources.getString(R.string.hud_refreshing_order))
        hud.show()

        val service = VelrivelServiceOrders.getOrderById(this@OrderItemsActivity, order!!.id)
        subscription = VelrivelService.service(service, {
            // Cleanup Hud
            Theme.hudDismiss(hud)
            order = it
            updateHeader()
        }, {
            Theme.hudDismiss(hud)
            handleAlertDialog(it)
        })
    }

    /**
     * Redraws the total, item count and fulfillment note from the current order.
     */
    private fun updateHeader() {
        if (order == null) return

        contentBinding.total.text = order!!.itemTotal

        val totalItems = order!!.totalNoOfItems

        // Shows, for example, 3 items as "3 " followed by the items label; a count of 0 or less
        // leaves the text empty.
        contentBinding.quantity.text =
            if (totalItems > 0) "$totalItems ${resources.getString(R.string.lbl_items)}" else ""

        // Checkout Notes
        if (!DataHelper.isNullOrEmpty(order!!.fulfillmentNote)) {
            contentBinding.note.text = order!!.fulfillmentNote
            contentBinding.lNotes.visibility = View.VISIBLE
        } else {
            contentBinding.lNotes.visibility = View.GONE
        }
    }

    /**
     * Runs after each full load to apply the configuration and build the adapter, whose callback
     * sends each row action to a handler by its type string.
     */
    fun setupView() {
        updateHeader()

        // Check for changes
        val allowOrderChange = spcCheckoutOrderSetting?.json
            ?.getAsJsonObject("config")
            ?.get("allow_order_change_by_customer")?.asBoolean ?: true

        // This can only hide the add-to-order section; visibility set in onCreate is never turned
        // back on here.
        if (!allowOrderChange) {
            contentBinding.lAddToOrder.visibility = View.GONE
        }

        if (scanGo) {
            contentBinding.btnAddProductsToList.visibility = View.GONE
        }

        val orderItemsAdapter = OrderItemsAdapter(
            this@OrderItemsActivity, orderItems, substitutionTypes, false
        ) { el, type, orderItem, pos, binding ->
            val product = orderItem.product
            // The adapter reports which control was used in a row: quantity popup, substitution,
            // description or delete.
            when (type) {
                "qty.popups" -> displayQtyPicker(product!!, orderItem, binding, pos)

                "substitution" -> {
                    // currentOrderItem is set after the sheet is shown, but within the same call,
                    // so it is ready before the user can pick a type.
                    loadSubstitutionData(substitutionTypes, orderItem)
                    currentOrderItem = orderItem
                }

                "description" -> {

                    // The navigation event is only sent when the stored fraud-prevention
                    // identifier is exactly "aldabex".
                    if (fraudPrevention == "aldabex") {
                        AldabexEventManager.shared.ftrSDKNavigationTypeCart(
                            this,
                            product!!.id
                        )
                    }
                    // Intent Extras -> ORDER, PRODUCT
                    val intent_ = Intent(
                        this@OrderItemsActivity,
                        ProductDetailActivity::class.java
                    )
                    // The detail screen receives the product, the order and the review flag; when
                    // it finishes with RESULT_OK, the launcher reloads this screen.
                    intent_.putExtra("product", product)
                    intent_.putExtra("order", order)
                    intent_.putExtra("from_order_review", isFormReview)
                    activityResultLauncher.launch(intent_)
                }

                "list.delete" -> deleteDialog(binding, orderItem, pos)

                else -> {
                    // Any type string not listed above is only logged.
                    Log.v("OrderItemsActivity", "Unhandled type")
                }
            }
        }
        // Keeps only a weak reference, so the update and delete calls in later callbacks do
        // nothing if the adapter has been collected.
        adapter = WeakReference(orderItemsAdapter)

        contentBinding.orderItems.adapter = orderItemsAdapter
    }

    /**
     * Opens the substitution bottom sheet, limited to the types this product allows; with no types
     * loaded or no product on the item it opens nothing.
     */
    fun loadSubstitutionData(
        substitutionTypes: SubstitutionTypes?,
        orderItem: OrderItem
    ) {
        // Load Substitute Bottom Sheet
        if (substitutionTypes == null || substitutionTypes.items == null) return
        val product = orderItem.product ?: return
        val productSubstitutionTypes = product.substitutionTypeIds

        var filteredSubstitutionTypes = substitutionTypes

        // A product with no substitution type ids gets the full list; otherwise the list is
        // filtered, so types 1, 2 and 3 filtered against product ids [2] leave only type 2.
        if (productSubstitutionTypes != null && !productSubstitutionTypes.isEmpty()) {
            filteredSubstitutionTypes = SubstitutionTypes()
            filteredSubstitutionTypes.items = substitutionTypes.items!!.filter { item: SubstitutionType ->
                productSubstitutionTypes.contains(item.id)
            }
        }

        val fragment = CartSubstitutionBottomFragment().newInstance(
            this@OrderItemsActivity, filteredSubstitutionTypes
        )
        fragment.show(supportFragmentManager, fragment.tag)
    }

    /**
     * Asks the user to confirm before deleting an order item; only the save button goes on to the
     * delete request.
     */
    private fun deleteDialog(
        binding: OrderListItemBinding,
        orderItem: OrderItem,
        pos: Int
    ) {
        val bindingDialog =
            DialogMaterialBinding.inflate(
                LayoutInflater.from(this@OrderItemsActivity)
            )

        val dialog = Dialog(this@OrderItemsActivity)

        //set content
        bindingDialog.title.text = resources.getString(R.string.delete)
        bindingDialog.message.setText(R.string.msg_ok_to_delete_item)
        bindingDialog.saveButton.setBackgroundColor(Theme.getScanGoPrimaryColor())

        dialog.window?.setBackgroundDrawableResource(R.color.transparent)
        dialog.setContentView(bindingDialog.root)
        // Touching outside does not close the dialog, so the user has to choose either save or
        // dismiss.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        //events
        bindingDialog.saveButton.setOnClickListener {
            // The dialog closes before the request starts; progress is then shown on the row's own
            // progress bar.
            dialog.dismiss()
            removeFromList(binding, orderItem, pos)
        }

        bindingDialog.dismiss.setOnClickListener { dialog.dismiss() }
    }

    /**
     * Sends the chosen substitution type for currentOrderItem; both order id parameters carry the
     * same id.
     */
    fun setSubstitution(substitutionType: SubstitutionType) {
        val params = ParamsKt().params
        params.put("for_order_id", order!!.id)
        params.put("order_id", order!!.id)
        params.put("substitution_type_id", substitutionType.id)

        val service = VelrivelServiceOrders.updateOrderItem(
            this@OrderItemsActivity,
            currentOrderItem!!.id, params
        )

        // Replaces the changed row with the item the server returns; it does not refresh the
        // header.
        subscription = VelrivelService.service(service, { orderItem: OrderItem? ->
            adapter?.get()?.update(orderItem)
        }, { handleAlertDialog(it) })
    }

    public override fun onStart() {
        super.onStart()
    }

    /**
     * Shows the order number after the hash label as the title, tints the back arrow white, and
     * colors the action bar and status bar with the navigation bar color.
     */
    fun initToolbar() {
        val orderNo = order?.id
        binding.toolbarTitle.text = String.format(
            "%s%s",
            resources.getString(R.string.lbl_order_with_hash),
            orderNo
        )

        setSupportActionBar(binding.toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(ColorDrawable(Theme.navBarColor))
            //custom home as up icon
            val upArrow = ResourcesCompat.getDrawable(
                getResources(),
                R.drawable.ic_menu_back,
                null
            ) as LayerDrawable?
            upArrow?.setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    Theme.whiteColor,
                    BlendModeCompat.SRC_ATOP
                )
            )
            actionBar.setHomeAsUpIndicator(upArrow)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowTitleEnabled(false)
        }

        // API 33 uses the TaskDescription builder; older versions use the deprecated constructor,
        // with a white background in both cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.setTaskDescription(
                ActivityManager.TaskDescription
                    .Builder()
                    .setBackgroundColor(Color.WHITE).build()
            )
        } else {
            @Suppress("DEPRECATION") this.setTaskDescription(
                ActivityManager.TaskDescription(null, null, Color.WHITE)
            )
        }
        if (findViewById<View?>(android.R.id.content) != null) {
            // The status bar color only takes effect when the window draws the system bar
            // backgrounds, so that flag is added first.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            getWindow().setStatusBarColor(Theme.navBarColor)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.getItemId()
        // The toolbar's up arrow closes this screen without returning a result.
        if (id == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun prepareViewTheme() {
        contentBinding.btnAddProductsToList
            .setBackgroundColor(Theme.primaryColor)
        // The button label comes from the stored store configuration, with the
        // add-products-to-list string as the default text.
        contentBinding.btnAddProductsToList.text = DataHelper.addAllListLabelText(
            Preferences.getStoreConfiguration(this@OrderItemsActivity),
            resources.getString(R.string.add_products_to_list)
        )
        contentBinding.top.setBackgroundColor(
            Theme
                .primaryDarkColor
        )
        contentBinding.total
            .setBackgroundColor(Theme.primaryColor)
        contentBinding.btnAddToOrder
            .setBackgroundColor(Theme.primaryColor)

        contentBinding.btnAddToOrder.setOnClickListener { this.onClickAddToOrder() }
        contentBinding.btnAddProductsToList.setOnClickListener { this.addProductsToList() }
    }

    /**
     * Starts the add-to-order screen for this order; a RESULT_OK return reloads everything through
     * the launcher.
     */
    fun onClickAddToOrder() {
        val intent_ = Intent(this@OrderItemsActivity, AddToOrderActivity::class.java)
        intent_.putExtra("order", order)
        activityResultLauncher.launch(intent_)
    }

    /**
     * Asks the server to add every product of this order to the last used list; a missing store or
     * list id is sent as an empty string.
     */
    fun addProductsToList() {
        hud.setLabel(resources.getString(R.string.hud_add_products))
        hud.show()

        // Build Request Options
        val userStoreId = Preferences.getUserStore(this@OrderItemsActivity)?.id ?: ""

        val listId = Preferences.getLastUsedList(this@OrderItemsActivity)?.id
            .takeUnless { DataHelper.isNullOrEmpty(it) } ?: ""

        // Calls
        subscription?.unsubscribe()

        val service = VelrivelServiceLists.addProductsToList(
            this@OrderItemsActivity,
            listId, userStoreId, order?.id
        )

        subscription = VelrivelService.service(
            service, {
                // Add to list
                // Cleanup Hud
                Theme.hudDismiss(hud)
                // Posted as a sticky event, so subscribers that register later still receive the
                // latest cart update.
                EventBus.getDefault().postSticky(CartUpdateEvent(""))
                // The error-dialog helper is used here to show the success message.
                AlertDialogs.simpleErrorDialog(
                    this@OrderItemsActivity,
                    resources.getString(R.string.msg_added_to_list)
                ).show()
            }, {
                // Cleanup Hud
                Theme.hudDismiss(hud)
                handleAlertDialog(it)
            }
        )
    }

    override fun onDestroy() {
        super.onDestroy()

        // Dismisses the progress HUD so that it does not stay attached to a destroyed window.
        Theme.hudDismiss(hud)

        // Used to unsubscribe from previous calls if one exists
        subscription?.unsubscribe()
        // After this, RxJava 1 unsubscribes any new subscription added to the composite straight
        // away, so late row edits cannot reach this activity.
        rowSubscriptions.unsubscribe()
    }

    /**
     * Shows a modal tooltip with a number picker next to the row's quantity; index 0 is Remove and
     * the other indexes are quantities.
     */
    private fun displayQtyPicker(
        product: Product,
        orderItem: OrderItem,
        binding: OrderListItemBinding,
        pos: Int
    ) {
        val tooltip = SimpleTooltip.Builder(this@OrderItemsActivity)
            .anchorView(binding.quantity)
            .gravity(Gravity.START)
            .dismissOnOutsideTouch(true)
            .dismissOnInsideTouch(false)
            .modal(true)
            .arrowColor(Theme.grayLightestColor)
            .contentView(R.layout.qty_picker)
            .focusable(true)
            .build()

        val size = tooltip.findViewById<TextView>(R.id.size)
        val np = tooltip.findViewById<NumberPicker>(R.id.numberPicker)
        np.setWrapSelectorWheel(true)

        val displayListArr = mutableListOf(resources.getString(R.string.lbl_remove))

        // Zero or negative step and minimum fall back to defaults: with step 0 and minimum 0 the
        // increment is 1 and the list starts at 1.
        val increment = if (product.quantityStep > 0.0) product.quantityStep else 1.0
        val minQty = if (product.quantityMinimum > 0.0) product.quantityMinimum else increment

        // Picker values go up to a quantity of 100
        var i = minQty
        // Fills quantities from the minimum up to 100; with step 0.5 and minimum 0 this gives 200
        // entries after Remove, so the maximum index is 200.
        while (i <= 100.0) {
            val num = DataHelper.fmt(i)
            displayListArr.add(num)
            i += increment
        }

        // Convert the list to a String array
        val displayedValues = displayListArr.toTypedArray()
        // Set the range and the custom values
        np.setMinValue(0)
        np.setMaxValue(displayListArr.size - 1)
        np.setDisplayedValues(displayedValues)

        // find the index of the given value and set it as the default selected item
        val index = displayListArr.indexOf(
            DataHelper.formatDouble(orderItem.quantity)
        )
        // If the current quantity does not match any entry text, the picker starts on index 0, the
        // Remove entry.
        np.value = if ((index >= 0)) index else 0

        np.setOnValueChangedListener { picker: NumberPicker, oldVal: Int, newVal: Int ->
            if (size != null) {
                // newVal is the picker index, so 1 is the first quantity entry; the label uses the
                // plural, singular or size text, or stays empty for Remove.
                size
                    .setText(
                        if (newVal > 1 && !DataHelper.isNullOrEmpty(
                                product.quantityLabel
                            )
                        ) product.quantityLabel
                        else if (newVal == 1 && !DataHelper.isNullOrEmpty(
                                product.quantityLabelSingular
                            )
                        ) product.quantityLabelSingular
                        else if (newVal == 0) ""
                        else if (!DataHelper.isNullOrEmpty(product.size)) product.size
                        else ""
                    )

                val isVisible = size.getText().length > 0
                size.setVisibility(if (isVisible) View.VISIBLE else View.GONE)
            }

            // The click that commits the choice is only attached after a value change, and each
            // change sets a new listener, so the click uses the latest index.
            picker.setOnClickListener { count: View? ->
                tooltip.dismiss()

                // Remove from list if the value is 0

                if (newVal == 0) {
                    removeFromList(binding, orderItem, pos)
                } else {
                    // The displayed text is parsed back to a Double, so the server receives the
                    // quantity as shown in the picker.
                    val value = displayListArr[newVal]
                    changeQtyInList(binding, orderItem, value.toDouble())
                }
            }
        }
        tooltip.show()
    }

    /**
     * Deletes the item on the server and shows progress on its row; on success the row is removed
     * locally and the header is reloaded.
     */
    fun removeFromList(
        binding: OrderListItemBinding,
        orderItem: OrderItem,
        position: Int
    ) {
        binding.progressBar.setVisibility(View.VISIBLE)

        // Build params
        val params = ParamsKt().params

        // Store ID is necessary for list
        val storeId = orderItem.product!!.storeId
        // store_id is sent only when the product has one; if the item has no product, the !! above
        // throws.
        if (storeId != null) params.put("store_id", storeId) // Store ID is necessary for list

        // Each row's edit keeps its own request, so an edit on another row does not cancel it.
        val service = VelrivelServiceOrders.deleteOrderItem(this@OrderItemsActivity, orderItem.id, params)

        rowSubscriptions.add(VelrivelService.service(
            service, {
                // indexOfFirst gives -1 when the id is not found; the original position is used
                // only when the item list itself is null.
                binding.progressBar.setVisibility(View.GONE)
                // The row is removed locally where the item now stands (an earlier delete may have
                // moved it), then the header totals are reloaded from the server.
                adapter?.get()?.delete(orderItems?.items?.indexOfFirst { it?.id == orderItem.id } ?: position)

                // The header totals come from the server rather than from local arithmetic.
                refreshOrder()
            }, {
                binding.progressBar.setVisibility(View.GONE)
                AlertDialogs.simpleErrorDialog(
                    this@OrderItemsActivity,
                    it.errorMessage
                ).show()
            }
        ))
    }

    /**
     * Sends the new quantity for one item, then replaces its row with the returned item and
     * reloads the header totals.
     */
    private fun changeQtyInList(
        binding: OrderListItemBinding,
        orderItem: OrderItem,
        qty: Double
    ) {
        binding.progressBar.setVisibility(View.VISIBLE)

        // Build params
        val params = ParamsKt().params

        // Store ID is necessary for list
        val storeId = orderItem.product!!.storeId
        if (storeId != null) params.put("store_id", storeId) // Store ID is necessary for list

        // The quantity is sent as the Double's string form, so 2 goes out as "2.0".
        params.put("quantity", "" + qty)

        val service = VelrivelServiceOrders.updateOrderItem(this@OrderItemsActivity, orderItem.id, params)

        rowSubscriptions.add(VelrivelService.service(
            service, {
                binding.progressBar.setVisibility(View.GONE)
                // A null adapter reference skips the row update, but the header refresh still
                // runs.
                adapter?.get()?.update(it)

                refreshOrder()
            }, {
                binding.progressBar.setVisibility(View.GONE)
                AlertDialogs.simpleErrorDialog(
                    this@OrderItemsActivity,
                    it.errorMessage
                ).show()
            }
        ))
    }

}
