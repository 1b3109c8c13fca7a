/*
 * Shows one coupon passed in through the intent, lets the user clip it, and returns the outcome to
 * the calling screen. onCreate reads the coupon, list positions, list id and store configuration,
 * then initToolbar and prepareViewTheme fill the views and wire the two buttons. A clip goes
 * through addCouponToCard, which sends guests to login and otherwise calls addCouponCall; a
 * successful clip marks the coupon and may open CouponProductsActivity, whose result comes back
 * through activityResultLauncher to clipped, which can reload the shopping list. One subscription
 * slot holds whichever request is running, and finish packs the coupon, positions and list into
 * the result.
 */
package com.velrivel.android.consumer

import android.app.ActivityManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceCoupons
import com.velrivel.android.consumer.api.services.VelrivelServiceLists
import com.velrivel.android.consumer.databinding.ActivityCouponDetailBinding
import com.velrivel.android.consumer.databinding.ContentCouponDetailBinding
import com.velrivel.android.consumer.helper.AlertDialogs
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.model.coupons.Coupon
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations
import com.velrivel.android.consumer.model.shopping.ShoppingList
import com.velrivel.android.consumer.model.store.configuration.Configuration
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.ViewTheme
import rx.Subscription
import java.text.ParseException

class CouponDetailActivity : BaseActivity(), ViewTheme {
    private var coupon: Coupon? = null
    /**
     * Becomes true after a clip succeeds here, and clipped overwrites it with the value
     * CouponProductsActivity returns; finish uses it to choose RESULT_OK or RESULT_CANCELED, and
     * it is forwarded to the products screen.
     */
    private var isClipClicked = false
    /**
     * This and the two positions below default to -1 when the extras are absent and are echoed
     * back unchanged so the caller can find the affected row.
     */
    private var couponPosition = 0
    private var productPosition = 0
    private var departmentPosition = 0
    /**
     * An empty id means clipped never reloads a list.
     */
    private var shoppingListId: String? = ""
    /**
     * Stays null until clipped loads a list; finish returns it under "list".
     */
    private var shoppingList: ShoppingList? = null
    private var storeId: String = ""
    /**
     * Read only by finish, which sends it as "error.message" when no clip happened and it is
     * non-empty.
     */
    private var errorMsg: String? = null
    private var storeConfiguration: Configuration? = null
    var binding: ActivityCouponDetailBinding? = null
    private var contentCouponDetailBinding: ContentCouponDetailBinding? = null
    private var currency: ServiceProviderConfigurations? = null

    /**
     * One slot shared by the list reload and the clip request: each start unsubscribes the
     * previous one, and onDestroy cancels whatever is left.
     */
    private var subscriptionAlpha: Subscription? = null
    /**
     * True only when the store configuration JSON holds this key as a primitive true; it keeps the
     * show-products button hidden and stops the automatic jump to products after a clip.
     */
    private var disableCouponUpSell: Boolean = false

    /**
     * Nothing extra is saved, so after recreation onCreate reads the intent again and
     * isClipClicked, shoppingList and the in-memory clipped flag start over.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before anything touches views, and the intent must be read before
        // initToolbar and prepareViewTheme, which both depend on the coupon.
        binding = ActivityCouponDetailBinding.inflate(layoutInflater)
        contentCouponDetailBinding = binding!!.contentCouponDetail
        setContentView(binding!!.root)
        // Supplies the date format that prepareViewTheme uses for the start and finish dates.
        currency = Preferences.getCurrencyConfig(this)

        //region INTENTS
        coupon =
            if (Build.VERSION.SDK_INT >= 33) intent?.getParcelableExtra(
                "coupon",
                Coupon::class.java
            )
            else intent?.getParcelableExtra("coupon")
        couponPosition = intent.getIntExtra("coupon_position", -1)
        val search_product_position = intent.getIntExtra("search_product_position", -1)
        // The search position wins whenever it is set: search 3 and showcase 7 gives 3, while
        // search -1 falls back to the showcase value, or -1 if that is missing too.
        productPosition =
            if (search_product_position != -1) search_product_position else intent.getIntExtra(
                "showcase.product.position",
                -1
            )
        departmentPosition = intent.getIntExtra("showcase.department.position", -1)
        // A missing extra becomes "" rather than null.
        shoppingListId = intent?.getStringExtra("list_id") ?: ""
        storeConfiguration = Preferences.getStoreConfiguration(this)
        val store = Preferences.getUserStore(this)
        storeId = store?.id ?: ""
        if (storeConfiguration != null && storeConfiguration!!.json != null) {
            val json = storeConfiguration!!.json!!
            // Each check guards the next: has avoids a missing key, and isJsonPrimitive keeps
            // asBoolean from throwing on a JSON object, array or JSON null.
            disableCouponUpSell =
                json.has(DISABLE_COUPON_UPSELL) && json[DISABLE_COUPON_UPSELL] != null && json[DISABLE_COUPON_UPSELL].isJsonPrimitive && json[DISABLE_COUPON_UPSELL].asBoolean
        }
        //endregion

        //region FUNCTIONS
        initToolbar()
        //endregion

        //region INITIALIZATION AND VIEW CALLS
        prepareViewTheme()
        //endregion
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Handles the result from CouponProductsActivity; null data is ignored, and a missing
     * "isClipClicked" extra resets the flag to false.
     */
    private fun clipped(data: Intent?) {
        data?.also { datumData ->
            val updatedList = datumData.getBooleanExtra("store.list.update", false)
            isClipClicked = datumData.getBooleanExtra("isClipClicked", false)
            // The list is fetched again only when the products screen reports a change and a list
            // id is known.
            if (updatedList && !DataHelper.isNullOrEmpty(shoppingListId)) {
                // Kept in a local so both callbacks dismiss the same dialog that was shown.
                val hud = hud
                hud.setLabel(resources.getString(R.string.hud_loading_list))
                if (!isFinishing) hud.show()
                subscriptionAlpha?.unsubscribe()
                subscriptionAlpha = VelrivelService.service(
                    VelrivelServiceLists.getShoppingList(this@CouponDetailActivity, storeId, shoppingListId ?: ""),
                    { response ->
                        if (response?.items?.isNotEmpty() == true) shoppingList =
                            response.items!![0]
                        hud.dismiss()
                    },
                    { throwable ->
                        hud.dismiss()
                        // The throwable is converted to a response error before being shown.
                        handleAlertDialog(AlertDialogs.throwableToResponseError(throwable))
                    })
            }
        }
    }

    /**
     * Registered as a property initializer, which runs before the activity starts, as
     * registerForActivityResult requires.
     */
    private val activityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            clipped(result.data)
        }

    //region ACTION BAR
    private fun initToolbar() {
        // Falls back to the add-to-list label when there is no coupon or its brand is empty.
        if (binding != null && binding!!.toolbarTitle != null) binding!!.toolbarTitle.text =
            if (coupon != null && !DataHelper.isNullOrEmpty(coupon!!.brand)) coupon!!.brand else resources.getString(R.string.txt_label_add_to_list)
        setSupportActionBar(binding?.toolbar)

        supportActionBar?.run{
            setBackgroundDrawable(ColorDrawable(Theme.navBarColor))
            val backArrow = ResourcesCompat.getDrawable(resources, R.drawable.ic_menu_close, null)
            // The cast requires the close icon to be a LayerDrawable; any other drawable type
            // throws ClassCastException here.
            val menuIcon = backArrow as LayerDrawable
            // SRC_ATOP paints the icon's opaque pixels in the theme's white.
            menuIcon.setColorFilter(
                BlendModeColorFilterCompat
                    .createBlendModeColorFilterCompat(
                        Theme.whiteColor,
                        BlendModeCompat.SRC_ATOP
                    )
            )
            setHomeAsUpIndicator(menuIcon)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }

        //Task description color
        if (Build.VERSION.SDK_INT >= 33) {
            // API 33 and above use the builder; older versions take the deprecated constructor
            // below with the same white background.
            setTaskDescription(ActivityManager.TaskDescription.Builder().setBackgroundColor(Color.WHITE).build())
        } else {
            @Suppress("DEPRECATION")
            setTaskDescription(
                ActivityManager.TaskDescription(null, null, Color.WHITE)
            )
        }

        //status bar color
        if (findViewById<View>(android.R.id.content) != null) {
            // statusBarColor only takes effect when the window draws the system bar backgrounds,
            // so the flag is added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Theme.navBarColor
        }
    }
    //endregion

    //region VIEW THEME
    override fun prepareViewTheme() {
        // Without the content binding nothing can be shown, so the whole setup is skipped.
        if (contentCouponDetailBinding == null) return
        contentCouponDetailBinding!!.progressbar.visibility = View.GONE


        // Both listeners are attached even when no coupon was passed in.
        contentCouponDetailBinding!!.btnAddCouponToCard.setOnClickListener {
            addCouponToCard()
        }

        contentCouponDetailBinding!!.btnShowProducts.setOnClickListener {
            showCouponProducts()
        }

        if (coupon != null) {
            val options: RequestOptions = RequestOptions()
                .dontAnimate()
                .centerInside();
            Glide.with(this)
                .load(coupon!!.coverImageUrl).apply(options)
                .into(contentCouponDetailBinding!!.coverImage)
            contentCouponDetailBinding!!.name.text = coupon!!.name
            contentCouponDetailBinding!!.name.setTextColor(Theme.primaryColor)
            contentCouponDetailBinding!!.description.text = coupon!!.description
            contentCouponDetailBinding!!.offerDisclaimer.text =
                if (!coupon!!.offer_disclaimer.isNullOrEmpty()) coupon!!.offer_disclaimer else ""
            contentCouponDetailBinding!!.offerDisclaimer.visibility =
                if (contentCouponDetailBinding!!.offerDisclaimer.text.isNotEmpty()) View.VISIBLE else View.GONE

            // With start S and finish F the text is "(S - F)", and with no finish it is "(S)"; a
            // ParseException only logs, leaving the view's earlier text.
            try {
                val start = "(" + DataHelper.saleDateWithFormat(
                    coupon!!.startDate,
                    DataHelper.getDateFormat(currency)
                )
                val finish =
                    if (!DataHelper.isNullOrEmpty(coupon!!.finishDate)) " - " + DataHelper.saleDateWithFormat(
                        coupon!!.finishDate,
                        DataHelper.getDateFormat(currency)
                    ) else ""
                val startFinishText = "$start$finish)"
                contentCouponDetailBinding!!.startFinishDates.text = startFinishText
            } catch (ex: ParseException) {
                Log.e(TAG, "prepareViewTheme: ", ex)
            }
            // Visibility is decided apart from the try block: the row shows when either date is
            // non-empty, even if formatting failed.
            contentCouponDetailBinding!!.startFinishDates.visibility =
                if (coupon!!.startDate.isNullOrEmpty() && coupon!!.finishDate.isNullOrEmpty()) View.GONE else View.VISIBLE
            contentCouponDetailBinding!!.btnAddCouponToCard.setBackgroundColor(
                Theme.primaryColor
            )
            contentCouponDetailBinding!!.btnShowProducts.setBackgroundColor(
                Theme.primaryColor
            )

            // isClipped is a string, and only exactly "true" counts as clipped here.
            if (coupon!!.isClipped != null && coupon!!.isClipped == "true") {
                contentCouponDetailBinding!!.clipped.visibility = View.VISIBLE
                contentCouponDetailBinding!!.btnAddCouponToCard.visibility = View.GONE
                // The products button appears only when upsell is allowed and the coupon lists
                // product ids; otherwise it keeps its layout visibility.
                if (!disableCouponUpSell) {
                    if (coupon!!.product_ids != null && coupon!!.product_ids!!.isNotEmpty())
                        contentCouponDetailBinding!!.btnShowProducts.visibility = View.VISIBLE
                }

            } else {
                // An unclipped coupon offers only the clip button.
                contentCouponDetailBinding!!.clipped.visibility = View.GONE
                contentCouponDetailBinding!!.btnAddCouponToCard.visibility = View.VISIBLE
                contentCouponDetailBinding!!.btnShowProducts.visibility = View.GONE
            }
        }
    }

    //endregion
    //region OTHER FUNCTIONS
    private fun addCouponToCard() {
        // Guests see a sign-in prompt whose positive button clears the session; anyone else goes
        // straight to the clip request.
        if (Preferences.getGuestLogin(this@CouponDetailActivity) && !isFinishing) {
            AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(resources.getString(R.string.please_sign_in))
                .setMessage(resources.getString(R.string.please_sign_in_to_add_coupons))
                .setPositiveButton(
                    resources.getString(R.string.btn_txt_sign_in)
                ) { dialog, which -> clearUserSession() }
                .setNegativeButton(resources.getString(R.string.cancel), null)
                .show()
        } else addCouponCall()
    }

    /**
     * Removes the three stored session keys, opens login, and finishes, which still sends this
     * screen's result to the caller.
     */
    private fun clearUserSession() {
        Preferences.deleteValue(this, "velrivel.USER")
        Preferences.deleteValue(this, "velrivel.SESSION")
        Preferences.deleteValue(this, "velrivel.USER_ME_SESSIONS")
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    /**
     * Sends the coupon id to the clip service; the success callback receives the server's Coupon,
     * which is used only as a null check.
     */
    private fun addCouponCall() {
        hud.setLabel(resources.getString(R.string.hud_adding_coupon))
        if (!isFinishing) hud.show()
        subscriptionAlpha?.unsubscribe()
        subscriptionAlpha = VelrivelService.service(
            VelrivelServiceCoupons.clipCoupon(this, coupon?.id),
            { coupon -> handleCouponClippedSuccessfully(coupon) },
            { error ->
                Theme.hudDismiss(hud)
                handleAlertDialog(error)
            })
    }
    //endregion

    //region RESPONSE HANDLING
    private fun handleCouponClippedSuccessfully(response: Coupon?) {

        // Only a non-null response changes any state.
        if (response == null) {
            return
        }
        Theme.hudDismiss(hud)
        // Marks the local coupon so the result returned by finish, and the home-button path,
        // report it as clipped.
        coupon?.isClipped = "true"
        isClipClicked = true
        contentCouponDetailBinding?.btnAddCouponToCard?.visibility = View.GONE

        if (!disableCouponUpSell && coupon?.product_ids != null && coupon?.product_ids!!.isNotEmpty()
        ) {
            contentCouponDetailBinding?.btnShowProducts?.visibility = View.VISIBLE
            // After a clip the products screen opens straight away when products exist and upsell
            // is allowed.
            showCouponProducts()
        }

    }

    /**
     * The result of this screen is routed through activityResultLauncher to clipped.
     */
    private fun showCouponProducts() {
        val intent = Intent(this, CouponProductsActivity::class.java)
        intent.putExtra("coupon", coupon)
        intent.putExtra("list_id", shoppingListId)
        intent.putExtra("isClipClicked", isClipClicked)
        // Carries the current clip flag so the products screen knows whether a clip already
        // happened.
        activityResultLauncher.launch(intent)
    }
    //endregion

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            val intent = Intent()
            intent.putExtra("coupon", coupon)
            // toBoolean accepts "true" in any letter case; a null isClipped counts as false, so
            // the coupon position is sent only for a clipped coupon.
            if ((coupon?.isClipped ?: "false").toBoolean()) {
                intent.putExtra("coupon_position", couponPosition)
            }
            intent.putExtra(REFRESH_DATA, false)
            // finish, called next, builds and sets its own result, which is the one the caller
            // receives.
            setResult(RESULT_OK, intent)
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_ph, menu)
        return true
    }

    /**
     * Every exit path, including the home button and the logout path, passes through here to build
     * the returned result.
     */
    override fun finish() {
        val intent = Intent()
        intent.putExtra("coupon", coupon)
        intent.putExtra("showcase.product.position", productPosition)
        intent.putExtra("showcase.department.position", departmentPosition)
        intent.putExtra("list", shoppingList)
        // The error is sent only without a clip and is then cleared, so the check below sees it as
        // empty: no clip and error "x" sends "x" with RESULT_CANCELED, while a clip gives
        // RESULT_OK.
        if (!isClipClicked && !errorMsg.isNullOrEmpty()) {
            intent.putExtra("error.message", errorMsg)
            errorMsg = ""
        }
        setResult(
            if (isClipClicked && errorMsg.isNullOrEmpty()) RESULT_OK else RESULT_CANCELED,
            intent
        )
        super.finish()
    }

    /**
     * Cancels any running request and closes the progress dialog so no callback acts on a
     * destroyed screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        subscriptionAlpha?.unsubscribe()
        Theme.hudDismiss(hud)
    }

    companion object {
        private const val TAG = "CouponDetailActivity"
        /**
         * Key looked up in the store configuration JSON in onCreate.
         */
        private const val DISABLE_COUPON_UPSELL = "disableCouponUpSell"
        /**
         * Extra sent with the home-button result.
         */
        private const val REFRESH_DATA = "refresh"

    }
}
