/*
 * Shows an order for review before it is placed, then runs the payment and placement requests.
 * onCreate reads the payment order, list, payment method or type, token and extra fields from the
 * launching Intent. init then loads fulfillment types, the order and the order attribute
 * configurations together. When they arrive, prepareViewTheme fills the layout, and hosted payment
 * types are placed at once. placeOrder posts the payment, and on success putOrder marks the order
 * placed and opens the confirmation screen; a captcha or a payment cancel each lead back into
 * placeOrder. All requests share the single subscriptionCall slot, so each new call unsubscribes
 * the one before it.
 */
package com.velrivel.android.consumer

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TableLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.velrivel.android.consumer.adapter.RewardsRedeemedAdapter
import com.velrivel.android.consumer.api.NetworkRequest
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders
import com.velrivel.android.consumer.api.services.VelrivelServiceProviderConfigurations
import com.velrivel.android.consumer.api.services.VelrivelServiceStores
import com.velrivel.android.consumer.databinding.ActivityReviewOrderBinding
import com.velrivel.android.consumer.databinding.ContentReviewOrderBinding
import com.velrivel.android.consumer.helper.AlertDialogs
import com.velrivel.android.consumer.helper.AnalyticsManager
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.helper.AldabexEventManager
import com.velrivel.android.consumer.helper.GoogleCaptcha
import com.velrivel.android.consumer.helper.SingleClickListener
import com.velrivel.android.consumer.model.baggingtypes.BaggingType
import com.velrivel.android.consumer.model.fulfillmenttypes.FulfillmentTypes
import com.velrivel.android.consumer.model.orders.Order
import com.velrivel.android.consumer.model.orders.OrderLocation
import com.velrivel.android.consumer.model.orders.PaymentOrder
import com.velrivel.android.consumer.model.paymentmethods.PaymentMethod
import com.velrivel.android.consumer.model.paymenttypes.PaymentType
import com.velrivel.android.consumer.model.rewards.RewardItem
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations
import com.velrivel.android.consumer.model.shopping.ShoppingList
import com.velrivel.android.consumer.utils.ParamsKt
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.ViewTheme
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import java.io.Serializable
import java.lang.ref.WeakReference
import java.lang.reflect.Method

import rx.Subscription

/**
 * Implements ViewTheme through prepareViewTheme, which only has an effect after init has set
 * order, since it does nothing while order is null.
 */
class ReviewOrderActivity : BaseActivity(), ViewTheme {

    private lateinit var binding: ActivityReviewOrderBinding
    private lateinit var contentBinding: ContentReviewOrderBinding

    /**
     * Holds whichever request is current. init, putOrder, placeOrder and cancelPayment unsubscribe
     * it before replacing it, and onDestroy unsubscribes it last.
     */
    private var subscriptionCall: Subscription? = null
    /**
     * Null until the zipped requests in init return. For the id, init falls back to the order
     * inside paymentOrder, and finish copies this value back into paymentOrder.
     */
    private var order: Order? = null
    private var paymentOrder: PaymentOrder? = null
    /**
     * The button inside the menu item's action view, not the menu item itself. It is null when the
     * menu lacks that item or view, and it is disabled at the start of each placeOrder call.
     */
    private var placeOrder: TextView? = null
    /**
     * Weak, so this field alone does not keep the adapter alive; the RecyclerView set up in
     * prepareViewTheme holds the strong reference. Null until the rewards configuration enables
     * the section.
     */
    private var rewardsRedeemedAdapter: WeakReference<RewardsRedeemedAdapter>? = null

    private var tokenId: String? = null
    /**
     * Read with a default of false when the extra is absent, and sent as the string true or false
     * in placeOrder.
     */
    private var savePayment: Boolean? = null
    /**
     * Extra form fields of the payment type. placeOrder copies them last, so a key here replaces
     * any same-named parameter set before it.
     */
    private var paymentTypeFields: HashMap<String, String>? = null
    private var selectedPaymentType: PaymentType? = null
    private var paymentMethod: PaymentMethod? = null
    private var currency: ServiceProviderConfigurations? = null
    private var spcOrderOtherAttributes: ServiceProviderConfigurations? = null
    private var currentList: ShoppingList? = null
    private var fulfillmentTypes: FulfillmentTypes? = null
    /**
     * Compared with the literal aldabex in orderDetails to decide whether the navigation event is
     * sent.
     */
    private var identifierAldabex = ""

    /**
     * True when the order or its estimated tax is missing; prepareViewTheme then hides the
     * taxes-not-included note.
     */
    private var hideTaxNotIncluded = false

    private lateinit var activityResultLauncher: ActivityResultLauncher<Intent>

    init
    {
        // Registered during construction because the result API requires registration before the
        // activity is started. It serves editRewardRedemption: any result re-enables the
        // place-order button, and only RESULT_OK replaces the redeemed rewards with the returned
        // reward_items, which may be null.
        activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult())
        { result ->
            placeOrder?.isEnabled = true

            if (result.resultCode == RESULT_OK)
            {
                // API 33 adds a typed overload; older versions use the deprecated untyped call.
                val rewardItems =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                        result.data?.getParcelableArrayListExtra("reward_items", RewardItem::class.java)
                    else
                        @Suppress("DEPRECATION")
                        result.data?.getParcelableArrayListExtra<RewardItem>("reward_items")

                rewardsRedeemedAdapter?.get()?.updateDataSet(rewardItems)
            }
        }
    }

    /**
     * The binding and toolbar come first, then the extras. init's callback reads
     * selectedPaymentType and the other extras when it calls prepareViewTheme and possibly
     * placeOrder.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityReviewOrderBinding.inflate(layoutInflater)
        contentBinding = binding.contentReviewOrder
        setContentView(binding.root)
        initToolbar()

        identifierAldabex = Preferences.getFraudPreventionIdentifier(this)

        paymentOrder = parcelable(intent,"payment_order", PaymentOrder::class.java)
        currentList = parcelable(intent, "list", ShoppingList::class.java)
        paymentMethod = parcelable(intent,"payment_method", PaymentMethod::class.java)
        selectedPaymentType = parcelable(intent, "payment_type", PaymentType::class.java)
        tokenId = intent.getStringExtra("payment_token")
        savePayment = intent.getBooleanExtra("save_payment", false)
        paymentTypeFields = serializable(intent, "payment_type_fields")
        currency = Preferences.getCurrencyConfig(this)

        hud.setLabel(resources.getString(R.string.hud_refreshing_order))

        // An empty store id is passed when no store is saved, and the requests are still sent with
        // it.
        init(Preferences.getUserStore(this)?.id ?: "")
    }

    /**
     * Returns the extra as T, or null when it is missing. On older APIs a value of another type
     * also becomes null through the safe cast.
     */
    private inline fun <reified T : Parcelable>parcelable(intent: Intent, key: String, clazz: Class<T>): T? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            intent.getParcelableExtra(key, clazz)
        else
            @Suppress("DEPRECATION") intent.getParcelableExtra<Parcelable>(key) as? T
    }

    /**
     * Same version split as parcelable, for Serializable extras. T comes from the caller's
     * expected type, as with the HashMap assigned to paymentTypeFields.
     */
    private inline fun <reified T : Serializable>serializable(intent: Intent, key: String): T? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            intent.getSerializableExtra(key, T::class.java)
        else
             @Suppress("DEPRECATION") intent.getSerializableExtra(key) as? T
    }

    /**
     * Zips three requests so the success callback runs only once all three have returned. Any
     * single failure goes to the error callback, which dismisses the HUD and shows the converted
     * error.
     */
    private fun init(storeId: String)
    {
        subscriptionCall?.unsubscribe()

        val obsFulfillmentTypes = VelrivelServiceStores.getFulfillmentTypesByStoreId(this, storeId)
        // Prefers an order already loaded, then the one inside paymentOrder; if neither exists, an
        // empty id is sent.
        val orderId = order?.id ?: paymentOrder?.order?.id ?: ""
        val obsOrder = VelrivelServiceOrders.getOrderById(this, orderId)
        val obsSpcOther = VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(this, "order_other_attribute", "other_attributes", null, storeId)

        subscriptionCall =
            NetworkRequest.asyncZipTaskForThree(
                obsFulfillmentTypes,
                obsOrder,
                obsSpcOther,
                { responses ->
                    Theme.hudDismiss(hud)

                    // Responses arrive in the order the observables were passed: fulfillment
                    // types, then the order, then the order attribute configurations.
                    fulfillmentTypes = responses.object1 as FulfillmentTypes
                    order = responses.object2 as Order
                    spcOrderOtherAttributes = responses.object3 as ServiceProviderConfigurations

                    hideTaxNotIncluded = order ==  null || order?.estimatedTax == null

                    prepareViewTheme()

                    // Hosted payment types do not wait for the button. With no paymentMethod,
                    // placeOrder sends them straight to putOrder without a payment post.
                    if (isHosted())
                        placeOrder()
                },
                {
                    Theme.hudDismiss(hud)
                    handleAlertDialog(AlertDialogs.throwableToResponseError(it))
                }
            )
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Opens the list details screen flagged as coming from review. list_id is added only when the
     * order has a shopping list id.
     */
    fun orderDetails()
    {
        if (identifierAldabex == "aldabex")
            AldabexEventManager.shared.ftrSDKNavigationTypeCart(this, "")

        val v = Intent(this, ListDetailsActivity::class.java)
        v.putExtra("from_order_review", true)
        order?.shoppingListId?.let {
            v.putExtra("list_id", it)
        }
        startActivity(v)
    }

    /**
     * The toolbar's up arrow goes through finish, so it also returns the payment order result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            this.finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Clears the stored button first, so a menu without the item or action view leaves it null. A
     * click runs placeOrder through onSingleClick.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_place_order, menu)

        val placeOrder = menu.findItem(R.id.action_place_order)
        this.placeOrder = null
        placeOrder?.let {
            this.placeOrder = placeOrder.actionView?.findViewById(R.id.place)

            this.placeOrder?.apply {
                setTextColor(Color.WHITE)
                isEnabled = true
                setOnClickListener(object : SingleClickListener()
                {
                    override fun onSingleClick(v: View)
                    {
                        this@ReviewOrderActivity.placeOrder()
                    }
                })
            }
        }
        return true
    }

    /**
     * Every exit, the up arrow included, copies the latest loaded order into paymentOrder and
     * reports RESULT_OK with it under payment_order. The caller gets the refreshed order even when
     * nothing was placed.
     */
    override fun finish() {
        paymentOrder?.order = order
        val v = Intent()
        v.putExtra("payment_order", paymentOrder)
        setResult(RESULT_OK, v)
        super.finish()
    }

    /**
     * Styles the action bar with theme colors. The up-arrow resource is cast to BitmapDrawable and
     * tinted with the white theme color using SRC_ATOP.
     */
    @SuppressLint("UseSupportActionBar")
    fun initToolbar()
    {
        binding.toolbarTitle.text = resources.getString(R.string.lbl_review_order)
        setSupportActionBar(binding.toolbar)

        supportActionBar?.apply {
            setBackgroundDrawable(ColorDrawable(Theme.navBarColor))
            val upArrow = ResourcesCompat.getDrawable(resources, R.mipmap.fp_icon_arrow_left, null) as BitmapDrawable
            upArrow.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Theme.whiteColor, BlendModeCompat.SRC_ATOP))
            setHomeAsUpIndicator(upArrow)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }

        // API 33 uses the TaskDescription builder and older versions the deprecated constructor;
        // both set a white background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            setTaskDescription(ActivityManager.TaskDescription.Builder().setBackgroundColor(Color.WHITE).build())
        else
            @Suppress("DEPRECATION") setTaskDescription(ActivityManager.TaskDescription(null, null, Color.WHITE))

        // The status bar color is set only when the content view is found. Drawing system bar
        // backgrounds is required for statusBarColor to take effect.
        findViewById<View>(android.R.id.content)?.apply {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Theme.navBarColor
        }
    }

    /**
     * Fills every section from order, and does nothing if order is null. The fulfillment label
     * starts as the order's own fulfillment text. It is replaced by the name of the fulfillment
     * type whose id matches fulfillmentTypeId, when fulfillmentTypes has one.
     */
    override fun prepareViewTheme()
    {
        order?.let { order ->
            var fulfillment = order.fulfillment
            fulfillmentTypes?.findById(order.fulfillmentTypeId)?.let { type ->
                fulfillment = type.name
            }

            contentBinding.apply {
                update.setOnClickListener { updateOrder() }
                editOrderNotes.setOnClickListener { editOrderNotes() }
                editRewardRedemption.setOnClickListener { editRewardRedemption() }
                orderDetails.setTextColor(Theme.primaryColor)
                orderDetails.setOnClickListener { orderDetails() }
                store.text = Preferences.getUserStore(this@ReviewOrderActivity).name
                taxesNotIncluded.visibility = if (hideTaxNotIncluded) View.GONE else View.VISIBLE
                // Each section label is the fulfillment label, a space, then a resource string. A
                // label of Delivery gives Delivery followed by the details text.
                detailsLabel.text = String.format("%s %s", fulfillment, resources.getString(R.string.cap_details))
                dateLabel.text = String.format("%s %s", fulfillment, resources.getString(R.string.lbl_date))
                date.text = order.orderSlot?.label
                try {
                    // Finds a getter by name, built from order.fulfillment rather than the type
                    // name. Spaces and hyphens are dropped, so In-Store Pick Up looks for
                    // getInStorePickUpLocation. A missing getter, or a result that is not an
                    // OrderLocation, throws and is only logged. The location row then stays hidden
                    // unless an earlier call showed it.
                    val getMethod: Method = order::class.java.getMethod("get" + order.fulfillment.replace(" ", "").replace("-", "") + "Location")
                    (getMethod.invoke(order) as OrderLocation).let { location ->
                        if(!DataHelper.isNullOrEmpty(location.name)) {
                            lLocation.visibility = View.VISIBLE
                            locationLabel.text = String.format("%s %s", fulfillment, resources.getString(R.string.lbl_location))
                            contentBinding.location.text = location.name
                        }
                    }

                } catch (e: Exception)
                {
                    e.printStackTrace()
                }
                // Set again outside the try, so the label is filled even when the location lookup
                // throws.
                locationLabel.text = String.format("%s %s", fulfillment, resources.getString(R.string.lbl_location))
                infoLabel.text = String.format("%s %s", fulfillment, resources.getString(R.string.information))
                name.text = order.fulfillmentName
                phone.text = order.fulfillmentPhone
                email.text = order.fulfillmentEmail
                // The delivery address block shows only when the type id equals the delivery_id
                // resource.
                if (order.fulfillmentTypeId == resources.getString(R.string.delivery_id)) {
                    lDelivery.visibility = View.VISIBLE
                    address1.text = order.delivery_address_1
                    address2.text = order.delivery_address_2.takeIf { !DataHelper.isNullOrEmpty(it) } ?: ""
                    safePlace.visibility = if (order.delivery_when_not_present == true) View.VISIBLE else View.GONE
                    // Joins a non-empty city with a trailing comma and space, a non-empty state
                    // with a trailing space, then the postal code. City Springfield, state IL and
                    // code 62701 give Springfield, IL 62701, and an empty city gives IL 62701. A
                    // null postal code is dropped by listOfNotNull.
                    address3.text = listOfNotNull(order.delivery_city?.takeIf { it.isNotEmpty() }?.plus(", "), order.delivery_state?.takeIf { it.isNotEmpty() }?.plus(" "), order.delivery_postal_code).joinToString(separator = "")
                }
                instructionsLabel.text =
                    String.format("%s %s", fulfillment, resources.getString(R.string.instructions))
                instructions.text = if (order.fulfillmentNote.isNullOrEmpty()) null else order.fulfillmentNote
                orderNotes.text = order.note

                // The bagging section follows the saved preference, not the order.
                val baggingType: BaggingType? = Preferences.getBaggingType(this@ReviewOrderActivity)
                lBaggingType.visibility = if (baggingType != null) View.VISIBLE else View.GONE

                if (baggingType != null)
                    contentBinding.baggingType.text = baggingType.name

                // Shows the order's other_attributes using the config.fields of the first
                // configuration item. Each key is matched to the field whose identifier equals it,
                // and the row shows that field's label with the order's value. Keys with no
                // matching field are skipped. A missing config or fields becomes an empty object
                // or array, so no rows appear.
                order.json?.let { orderJson ->
                    spcOrderOtherAttributes?.items?.firstOrNull()?.json?.let { json ->
                        val config = json["config"]?.asJsonObject ?: JsonObject()
                        val fields = config["fields"]?.asJsonArray ?: JsonArray()
                        orderJson["other_attributes"]?.asJsonObject?.entrySet()?.forEach {  (key, value) ->

                            fields.firstOrNull { el -> el.asJsonObject["identifier"].asString == key }?.asJsonObject?.let { field ->
                                val attribute = LayoutInflater.from(this@ReviewOrderActivity).inflate(R.layout.order_other_attribute, contentBinding.lOrderOtherAttributes, false)
                                attribute.findViewById<TextView>(R.id.label).text = field["label"].asString
                                attribute.findViewById<TextView>(R.id.value).text = value.asString
                                contentBinding.lOrderOtherAttributes.addView(attribute)
                            }
                        }
                    }
                }

                // The same getter-name pattern is applied to the saved store for PaymentIntro and
                // PaymentSummary, for example getDeliveryPaymentIntro. Each section hides when its
                // text is empty.
                val store = Preferences.getUserStore(this@ReviewOrderActivity)

                try {
                    val getPaymentIntro: Method = store::class.java.getMethod("get" + order.fulfillment.replace(" ", "").replace("-", "") + "PaymentIntro")
                    (getPaymentIntro.invoke(store) as String).let {
                        contentBinding.paymentIntro.visibility = if (DataHelper.isNullOrEmpty(it)) {
                            View.GONE
                        } else View.VISIBLE

                        contentBinding.paymentIntro.text = it
                    }

                    val getPaymentSummary: Method = store::class.java.getMethod("get" + order.fulfillment.replace(" ", "").replace("-", "") + "PaymentSummary")
                    (getPaymentSummary.invoke(store) as String).let {
                        contentBinding.paymentSummary.visibility = if (DataHelper.isNullOrEmpty(it)) {
                            View.GONE
                        } else View.VISIBLE

                        contentBinding.paymentSummary.text = it
                    }
                    // The disclaimer shares the try with the store getters. A missing getter, or a
                    // result that is not a String, therefore also leaves the disclaimer unset.
                    contentBinding.disclaimer.visibility = if (DataHelper.isNullOrEmpty(DataHelper.getPricingDisclaimer(this@ReviewOrderActivity, order))) {
                        View.GONE
                    } else View.VISIBLE
                    contentBinding.disclaimer.text = DataHelper.getPricingDisclaimer(this@ReviewOrderActivity, order)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Null text when no payment type was passed in the Intent.
                authMethod.text = selectedPaymentType?.config?.label
                contentBinding.itemTotal.text = order.estimatedTotal
                // Fee rows are added only for a non-empty list, one inflated row per fee with its
                // label and amount.
                order.fees?.takeIf { it.isNotEmpty() }?.let { fee ->
                    lFee.visibility = View.VISIBLE
                    lFee.setVerticalGravity(0)
                    fee.forEach { f ->
                        val feeItem = layoutInflater.inflate(
                            R.layout.payment_fee_item, lFee, false
                        ) as RelativeLayout

                        feeItem.findViewById<TextView>(R.id.fee_label).text = f.label
                        feeItem.findViewById<TextView>(R.id.fee).text = f.fee
                        lFee.addView(feeItem)
                    }
                }
                // Discounts follow the same pattern as fees: the section is shown only for a
                // non-empty list, with one row per discount.
                order.discounts?.takeIf { it.isNotEmpty() }?.let { discount ->
                    lDiscount.visibility = View.VISIBLE
                    lDiscount.setVerticalGravity(0)
                    discount.forEach { d ->
                        val discountItem = layoutInflater.inflate(
                            R.layout.payment_discount_item, lDiscount, false
                        ) as RelativeLayout

                        discountItem.findViewById<TextView>(R.id.discount_label).text = d.label
                        discountItem.findViewById<TextView>(R.id.discount).text = d.discount
                        lDiscount.addView(discountItem)
                    }
                }
                estimatedTotal.text = order.itemTotal
                // Each tax entry adds a table row group with its title, item total and estimated
                // tax.
                order.taxItemization?.takeIf { it.isNotEmpty() }?.let { tax ->
                    taxItemization.visibility = View.VISIBLE
                    taxItemization.setVerticalGravity(0)
                    tax.forEach { t ->
                        val taxItem = layoutInflater.inflate(
                            R.layout.tax_itemization_item, taxItemization, false
                        ) as TableLayout

                        taxItem.findViewById<TextView>(R.id.tax_title).text = t.tax_title
                        taxItem.findViewById<TextView>(R.id.item_total).text = t.item_total
                        taxItem.findViewById<TextView>(R.id.estimated_tax).text = t.estimated_tax
                        taxItemization.addView(taxItem)
                    }
                }

                // Rewards appear only when the first rewards configuration item has
                // config.show_rewards_modal set to true. The adapter starts empty and is filled by
                // the launcher's result after editRewardRedemption.
                Preferences.getRewardsSpc(this@ReviewOrderActivity)?.let { spc ->
                    spc.items?.firstOrNull()?.let { item ->
                        item.json?.let { json ->
                            val config = json["config"]?.asJsonObject

                            if (config?.get("show_rewards_modal")?.asBoolean == true)
                            {
                                val redeemedAdapter = RewardsRedeemedAdapter(this@ReviewOrderActivity, ArrayList())
                                rewardsRedeemedAdapter = WeakReference(redeemedAdapter)
                                recyclerView.apply {

                                    layoutManager =
                                        LinearLayoutManager(this@ReviewOrderActivity).apply {
                                            orientation = LinearLayoutManager.VERTICAL
                                        }

                                    isNestedScrollingEnabled = false
                                    (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
                                    adapter = redeemedAdapter
                                }

                                lRewardRedemption.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Goes back to checkout with the current list. FLAG_ACTIVITY_CLEAR_TOP reuses a checkout
     * instance already in the task and closes the activities above it, this one included.
     */
    fun updateOrder()
    {
        val v = Intent(this, CheckoutActivity::class.java)
        v.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        v.putExtra("list", currentList)
        this.startActivity(v)
    }

    /**
     * Opens a non-cancelable dialog prefilled with the shown notes, with the cursor at the end.
     * Save writes the text back to the notes view, which putOrder later sends, and stores it as
     * checkout instructions. Cancel only hides the keyboard.
     */
    fun editOrderNotes() {
        LayoutInflater.from(this).inflate(R.layout.dialog_note, null).also { view ->
            AlertDialog.Builder(this).apply {
                setView(view)
                view.findViewById<TextView>(R.id.title).apply {
                    setBackgroundColor(Theme.grayDarkerColor)
                    text = resources.getString(R.string.txt_order_notes)
                }
                view.findViewById<EditText>(R.id.note).also { et ->
                    et.setText(contentBinding.orderNotes.text.toString())
                    et.setSelection(et.text.length)
                }

                setCancelable(false).setPositiveButton(this@ReviewOrderActivity.resources.getString(R.string.txt_btn_save)) { _, _ ->
                    contentBinding.orderNotes.text =
                        view.findViewById<EditText>(R.id.note).text.toString()
                    Preferences.setCheckoutInstructions(
                        this@ReviewOrderActivity,
                        contentBinding.orderNotes.text.toString()
                    )
                    hideSoftKeyboard()
                    contentBinding.orderNotes.requestFocus()
                }.setNegativeButton(resources.getString(R.string.cancel)) { dialog, _ ->
                    dialog.cancel()
                    hideSoftKeyboard()
                }

                create().apply {
                    setOnShowListener {
                        getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Theme.primaryColor)
                        getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Theme.primaryColor)
                    }

                    // Forces the soft keyboard visible whenever the note field gains focus.
                    view.findViewById<EditText>(R.id.note).setOnFocusChangeListener { _, hasFocus ->
                        if (hasFocus) window?.apply {
                            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                        }
                    }

                    show()
                }
            }
        }
    }

    /**
     * Passes the adapter's current items as a Serializable extra, or null when the rewards section
     * was never set up. The result comes back through activityResultLauncher.
     */
    fun editRewardRedemption()
    {
        val v = Intent(this, RewardRedemptionTabActivity::class.java)
        v.putExtra("payment_order", paymentOrder)
        v.putExtra("list", currentList)
        v.putExtra("reward_items", rewardsRedeemedAdapter?.get()?.items as Serializable?)
        activityResultLauncher.launch(v)
    }

    /**
     * Dismisses the HUD and unsubscribes any pending request, so its callbacks are not delivered
     * once the activity is gone.
     */
    override fun onDestroy()
    {
        Theme.hudDismiss(hud)
        subscriptionCall?.unsubscribe()
        super.onDestroy()
    }

    override fun hideSoftKeyboard()
    {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    /**
     * True when the selected payment type's identifier equals one of the seven identifier
     * resources in the list. A null payment type never matches.
     */
    private fun isHosted(): Boolean {
        return listOf(
            resources.getString(R.string.hosted_payeezy_identifier),
            resources.getString(R.string.hosted_paypal_identifier),
            resources.getString(R.string.hosted_vantiv_identifier),
            resources.getString(R.string.sbm_identifier),
            resources.getString(R.string.ipay88_identifier),
            resources.getString(R.string.ncr_connected_identifier),
            resources.getString(R.string.pay_gov_identifier)
        )
        .contains(selectedPaymentType?.identifier)
    }

    /**
     * Final step of placement. It sets the order's status to the user_placed resource for its
     * store and list, and adds the note only when the notes view is non-empty. On success it
     * records finish-checkout analytics and opens the confirmation screen with the returned order
     * and list, while this activity stays in the stack.
     */
    private fun putOrder()
    {
        val params: HashMap<String, String> = ParamsKt().params.apply {
            put("store_id", order?.storeId ?: "")
            put("shopping_list_id", order?.shoppingListId ?: "")
            put("status_id", resources.getString(R.string.user_placed))

            if (!DataHelper.isNullOrEmpty(contentBinding.orderNotes.text.toString()))
                put("note", contentBinding.orderNotes.text.toString())
        }

        hud.setLabel(resources.getString(R.string.hud_updating_order))
        hud.show()
        subscriptionCall?.unsubscribe()
        subscriptionCall = VelrivelService.service(
            VelrivelServiceOrders.updateOrderNew(this, order?.id, params),
            { order ->
                Theme.hudDismiss(hud)

                AnalyticsManager.shared
                    .trackFinishCheckout(this, order, currentList, currency)

                val v =
                    Intent(this, OrderConfirmationActivity::class.java).apply {
                        putExtra("order", order)
                        putExtra("list", currentList)
                    }
                startActivity(v)
            },
            { error ->
                Theme.hudDismiss(hud)
                handleAlertDialog(error)
            }
        )
    }

    /**
     * Disables the button, then takes one of two paths. With a saved paymentMethod, only its id is
     * sent and its provider identifier becomes the type. Without one, hosted types skip the
     * payment post and go to putOrder. Other types send store, list, the save flag, an optional
     * card token and payment option, then the payment type's extra fields.
     */
    fun placeOrder()
    {
        placeOrder?.isEnabled = false

        val params: HashMap<String, String> = ParamsKt().params
        val method = paymentMethod
        var type: String? = ""

        if (method != null) {
            type = method.providerIdentifier
            params["payment_method_id"] = method.id ?: ""
        } else {
            if (isHosted()) {
                putOrder()
                return
            }

            type = selectedPaymentType?.identifier ?: ""
            params["store_id"] = Preferences.getUserStore(this)?.id ?: ""
            params["shopping_list_id"] = order?.shoppingListId ?: ""
            params["save_payment"] = if (savePayment == true) "true" else "false"

            tokenId?.let {
                params["card_token"] = it
            }

            selectedPaymentType?.selectedOption?.takeIf { it.isNotEmpty() }?.let {
                params["payment_option"] = it
            }

            paymentTypeFields?.let {
                for ((key, value) in it) {
                    params[key] = value
                }
            }
        }
        hud.setLabel(resources.getString(R.string.hud_placing_order))
        hud.show()
        subscriptionCall?.unsubscribe()
        subscriptionCall =
            VelrivelService.service(
                VelrivelServiceOrders.postOrderPayment(this, order?.id, type, params),
                { order ->
                    Theme.hudDismiss(hud)
                    // The returned payment order must contain an order for the payment to count as
                    // set up. If it is missing, the button is re-enabled and an error is shown.
                    // Otherwise the payment order is saved to preferences and putOrder places the
                    // order.
                    if (order?.order == null)
                    {
                        placeOrder?.isEnabled = true
                        AlertDialogs.simpleErrorDialog(
                            this@ReviewOrderActivity, resources.getString(R.string.set_up_payment_error)
                        ).show()
                    }
                    else
                    {
                        Preferences.setPaymentOrder(this@ReviewOrderActivity, order)
                        putOrder()
                    }
                },
                { error ->
                    Theme.hudDismiss(hud)
                    // Errors take one of three paths. captcha_required runs the captcha, which
                    // calls placeOrder again on success, and on failure stores the captcha message
                    // on the error and shows it as a dialog. An invalid_operation whose message
                    // contains the cancel-authorization phrase runs cancelPayment. Anything else
                    // shows the error.
                    error?.let {
                        if (it.errorCode == "captcha_required")
                        {
                            GoogleCaptcha.shared.execute (object : GoogleCaptcha.OnTaskCompleted
                            {
                                override fun onSuccess()
                                {
                                    placeOrder()
                                }

                                override fun onFail(er: String)
                                {
                                    it.errorMessage =  er
                                    handleAlertDialog(AlertDialogs.throwableToResponseError(it),
                                        ErrorDisplayType.DIALOG)
                                }
                            },
                                Preferences.getUserStore(this@ReviewOrderActivity)?.id ?: "")
                        }
                        else if (it.errorCode == "invalid_operation" && it.errorMessage != null && it.errorMessage.contains("cancel the current payment authorization")) {
                            cancelPayment()
                        }
                        else
                        {
                            handleAlertDialog(it)
                        }
                    }
                })
    }

    /**
     * Deletes the order's existing payment and, only on success, calls placeOrder again to start a
     * fresh payment post. On failure the error is shown and no retry happens.
     */
    private fun cancelPayment() {
        hud.setLabel("Cancelling Payment")
        hud.show()
        subscriptionCall?.unsubscribe()
        subscriptionCall =
            VelrivelService.service(
                VelrivelServiceOrders.deleteOrderPayment(this, order?.id),
                {
                    Theme.hudDismiss(hud)
                    placeOrder()
                },
                { error ->
                    Theme.hudDismiss(hud)
                    handleAlertDialog(error)
                }
            )
    }
}
