/*
 * Shows a circular PDF through CircularPdfFragment beneath a toolbar whose cart icon carries a
 * badge for the active shopping list. onCreate resolves a store id from the session and guest
 * preferences, adds the fragment on first creation and reads the fraud-prevention identifier. Two
 * result launchers are registered in init blocks: the locations picker either finishes with a
 * store-changed flag or reloads the lists, and the list details screen either hands back an
 * updated list for the badge or triggers a reload. setupShoppingList fetches the lists, updates
 * the badge, the stored active list id and the user's last-used list. finish always returns
 * RESULT_OK together with the "store.update" flag.
 */
package com.velrivel.android.consumer

import android.app.ActivityManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat.createBlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat.SRC_ATOP
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceLists
import com.velrivel.android.consumer.api.utils.AppProperties
import com.velrivel.android.consumer.databinding.ActivityScannerHolderBinding
import com.velrivel.android.consumer.fragments.circular.CircularPdfFragment
import com.velrivel.android.consumer.helper.DataHelper.isNullOrEmpty
import com.velrivel.android.consumer.helper.AldabexEventManager
import com.velrivel.android.consumer.model.error.ResponseError
import com.velrivel.android.consumer.model.shopping.ShoppingList
import com.velrivel.android.consumer.model.shopping.ShoppingLists
import com.velrivel.android.consumer.model.store.Store
import com.velrivel.android.consumer.model.store.configuration.Configuration
import com.velrivel.android.consumer.model.user.me.Me
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.Theme.setBadgeCount

class CircularPdfHolder : BaseActivity() {
    private var me: Me? = null
    private var store: Store? = null
    private var storeConfiguration: Configuration? = null
    /**
     * Compared against "aldabex" in onOptionsItemSelected; replaced in onCreate only when
     * preferences hold an identifier.
     */
    private var identifierAldabex: String? = ""
    private lateinit var binding: ActivityScannerHolderBinding
    private var shoppingLists: ShoppingLists? = null
    /**
     * The cart menu icon as a LayerDrawable; stays null until onCreateOptionsMenu runs or when the
     * icon is another drawable type, and every badge update draws on it.
     */
    private var icon: LayerDrawable? = null
    /**
     * Set true only when the locations screen returns RESULT_OK, and read by finish to report a
     * store change to the caller.
     */
    private var fromLocationsView = false
    /**
     * Resolved once in onCreate and reused by every shopping-list request in setupShoppingList.
     */
    private  var storeId : String? = null
    private lateinit var locationsActivityResultLauncher: ActivityResultLauncher<Intent>

    /**
     * registerForActivityResult has to be called before the activity reaches STARTED; running it
     * in an init block during construction meets that.
     */
    init {
        locationsActivityResultLauncher =
            registerForActivityResult(StartActivityForResult()) { result: ActivityResult  ->
                if (result.resultCode == RESULT_OK) {
                    // A confirmed location choice closes this screen, and finish then reports
                    // "store.update" as true; a cancelled choice only refreshes the badge.
                    fromLocationsView = true
                    finish()
                } else {
                    setupShoppingList()
                }
            }
    }
    private lateinit var activityResultLauncher: ActivityResultLauncher<Intent>

    init {
        activityResultLauncher =
            registerForActivityResult(StartActivityForResult()) { result ->
                val data = result.data
                if (null != data) {
                    // Only a successful result carrying "list" is applied locally; any other
                    // outcome falls through to a full refetch in setupShoppingList.
                    if (data.hasExtra("list") && result.resultCode == RESULT_OK) {
                        val list: ShoppingList? =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                data.getParcelableExtra("list", ShoppingList::class.java)
                            } else {
                                @Suppress("DEPRECATION")
                                data.getParcelableExtra("list")
                            }
                        if (list != null) {
                            if (shoppingLists != null && shoppingLists!!.items != null && !shoppingLists!!.items!!.isEmpty()) {
                                // Replaces the first cached list so that later calls to
                                // updateShoppingCartQty badge from the updated list.
                                shoppingLists!!.items!![0] = list
                            }
                            setBadgeCount(
                                this@CircularPdfHolder,
                                icon,
                                list.totalCheckoutItemQuantity.toString()
                            )
                        }
                        // Returning here skips the refetch below, because the returned list
                        // already supplies the quantity.
                        return@registerForActivityResult
                    }
                }
                setupShoppingList()
            }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityScannerHolderBinding.inflate(layoutInflater)
        setContentView(binding.root)


        bindViews()
        initToolbar()
        this.me = Preferences.getUserMeSessions(this)
        // store is not assigned until later in onCreate, so in practice the id comes from
        // me.selectedStoreId, then the guest's selected store, then the guest session, else "".
        // For example, a guest with no selected store and a session storeId of "12" gets "12".
        val storeId =
            if (store?.id != null) {
                store?.id
            } else {
                if (me?.selectedStoreId == null) {
                    if(Preferences.getGuestSelectedStore(this)?.id != null) {
                        Preferences.getGuestSelectedStore(this).id
                    } else {
                        if(Preferences.getGuestSession(this)?.storeId != null) {
                            Preferences.getGuestSession(this).storeId
                        } else {
                            ""
                        }
                    }
                } else {
                    me?.selectedStoreId
                }

            }

        this.storeId = storeId
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, so adding again would stack a duplicate.
        if (savedInstanceState == null) {
            // This check runs before store and storeConfiguration are loaded on a fresh start, so
            // here only hideStoreTitle can hide the title, and a non-empty store name below makes
            // it visible again.
            if ((storeConfiguration != null && storeConfiguration!!.getMobileDisableStoreTitle())
                || AppProperties.hideStoreTitle(this)) {
                binding.locationTitle.visibility = View.GONE
            }
            store = Preferences.getUserStore(this)
            storeConfiguration = Preferences.getStoreConfiguration(this)
            if (store != null) {
                binding.locationTitle.text = store!!.name ?: ""
                if (!isNullOrEmpty(store!!.name)
                ) {
                    binding.locationTitle.visibility = View.VISIBLE
                }
            }
            // A missing "circularId" or "disclaimer" extra becomes "" before being passed to the
            // fragment.
            val circularId = if (intent.hasExtra("circularId")) {
                intent.getStringExtra("circularId")
            } else {
                ""
            }

            val disclaimer = if (intent.hasExtra("disclaimer")) {
                intent.getStringExtra("disclaimer")
            } else {
                ""
            }

            supportFragmentManager.beginTransaction()
                .add(R.id.main, CircularPdfFragment.newInstance(true, circularId, disclaimer))
                .commit()
        }

        if (Preferences.getFraudPreventionIdentifier(this) != null) {
            identifierAldabex = Preferences.getFraudPreventionIdentifier(this)
        }
    }

    private fun bindViews() {
        binding.locationTitle.setOnClickListener { onClick() }
    }

    private fun onClick() {
        // The locations screen receives the current store id, or "" when no store is loaded.
        val intent = Intent(this, LocationsActivity::class.java)
        intent.putExtra("selectedstoreid", store?.id ?: "")
        locationsActivityResultLauncher.launch(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_cart -> {

                // The fraud-prevention cart event is sent only when the stored identifier equals
                // "aldabex". An empty id is used if no list is loaded.
                if (identifierAldabex == "aldabex") {
                    AldabexEventManager.shared
                        .ftrSDKNavigationTypeCart(
                            this,
                            if (shoppingLists?.items?.firstOrNull()?.id != null) shoppingLists?.items?.firstOrNull()?.id!! else ""
                        )
                }
                val intent = Intent(this, ListDetailsActivity::class.java)
                // A stored active list id takes priority; otherwise the first loaded list object
                // is sent under the same "list" key, and with neither the screen is launched
                // without it.
                val shoppingListId: String? = Preferences.getActiveListId(this)
                if (!isNullOrEmpty(shoppingListId)) {
                    intent.putExtra("list", shoppingListId)
                } else {
                    if (shoppingLists?.items?.isNotEmpty() == true) {
                        intent.putExtra("list", shoppingLists!!.items!![0])
                    }
                }


                activityResultLauncher.launch(intent)
                return true
            }
            // Consumes the grid item without any action, so it never reaches the default handling.
            R.id.action_grid -> return true
            android.R.id.home -> {
                // app icon in action bar clicked; close this screen.
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_showcase_activity, menu)

        // cart icon
        val cartItem = menu.findItem(R.id.action_cart)
        val icon = cartItem.icon
        // Only a LayerDrawable is kept; otherwise this.icon is null and the tint and badge below
        // are skipped.
        this.icon = if (icon is LayerDrawable) icon else null
        // This local shadows the field, so lists that come in the intent set the badge but are not
        // cached for updateShoppingCartQty.
        val shoppingLists: ShoppingLists? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(
                    "fragment.shopping.lists",
                    ShoppingLists::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra("fragment.shopping.lists")
            }
        val cartIcon = this.icon
        if (cartIcon != null) {
            cartIcon.colorFilter = createBlendModeColorFilterCompat(Theme.whiteColor, SRC_ATOP)
            // With no lists in the intent, the badge is filled later by setupShoppingList's
            // response instead.
            if (shoppingLists?.items.isNullOrEmpty()) {
                setupShoppingList()
                return true
            }
            // This path badges with itemQuantityTotal, whereas the other badge updates in this
            // class use totalCheckoutItemQuantity.
            setBadgeCount(
                this@CircularPdfHolder,
                cartIcon,
                shoppingLists!!.items!![0].itemQuantityTotal.toString()
            )
        }
        return true
    }

    fun initToolbar() {
        // The "title" extra wins when present; otherwise the weekly-ad label is shown.
        binding.toolbarTitle.text = if (intent?.getStringExtra("title") != null) intent.getStringExtra(
            "title"
        ) else getString(R.string.label_weekly_ad)
        setSupportActionBar(binding.toolbar)

        // Get the support ActionBar
        val actionBar = supportActionBar
        if (null != actionBar) {
            actionBar.setBackgroundDrawable(ColorDrawable(Theme.navBarColor))
            val backArrow =
                ResourcesCompat.getDrawable(resources, R.drawable.ic_menu_back, null) as LayerDrawable?
            if (null != backArrow) {
                backArrow.colorFilter =
                    createBlendModeColorFilterCompat(Theme.whiteColor, SRC_ATOP)
            }
            actionBar.setHomeAsUpIndicator(backArrow)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowTitleEnabled(false)
        }
        // On API 33 and above the builder form is used, and below it the deprecated constructor;
        // both set a white task background.
        if (VERSION.SDK_INT >= VERSION_CODES.TIRAMISU) {
            setTaskDescription(
                ActivityManager.TaskDescription.Builder().setBackgroundColor(Color.WHITE).build()
            )
        } else {
            @Suppress("DEPRECATION")
            setTaskDescription(ActivityManager.TaskDescription(null, null, Color.WHITE))
        }
        val view = findViewById<View>(android.R.id.content)
        if (null != view) {
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for statusBarColor to take effect,
            // giving the status bar the nav bar colour.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Theme.navBarColor
        }
    }


    /**
     * Every way of closing, including the home button and a confirmed location change, returns
     * RESULT_OK, and only "store.update" tells the caller whether the store changed.
     */
    override fun finish() {
        val resultIntent = Intent()
        resultIntent.putExtra("store.update", fromLocationsView)
        setResult(RESULT_OK, resultIntent)
        super.finish()
    }

    // shopping lists
    private fun setupShoppingList() {
        // With a last-used list id on me, only that list is requested; otherwise all lists for
        // storeId are fetched, and both paths feed the same callback.
        val observable =
            if (!isNullOrEmpty(me?.lastUsedShoppingListId)) VelrivelServiceLists.getShoppingList(
                this,
                storeId,
                me?.lastUsedShoppingListId
            ) else VelrivelServiceLists.getShoppingLists(this, storeId)
        VelrivelService.service(
            observable,
            { shoppingLists: ShoppingLists? ->
                this.shoppingLists = shoppingLists
                // A null or empty result changes nothing except the cached field; otherwise the
                // first list drives the badge, becomes the stored active list, and becomes me's
                // last-used list so the next fetch asks for it directly.
                if (null != shoppingLists && null != shoppingLists.items) {
                    val items = if (shoppingLists.items!!.isEmpty()) null else shoppingLists.items
                    if (null != items) {
                        setBadgeCount(this, icon, items[0].totalCheckoutItemQuantity.toString())
                        Preferences.setActiveListId(this, items[0].id)
                        if(null != me){
                            me!!.lastUsedShoppingListId= items[0].id
                        }
                    }
                }
            },
            { e: ResponseError ->
                handleAlertDialog(e)
            }
        )
        // Runs right after the request is handed to VelrivelService.service and badges from
        // whatever shoppingLists holds at that moment.
        updateShoppingCartQty()
    }

    private fun updateShoppingCartQty() {
        // No lists, null items or an empty list leave the badge as it is; otherwise the first
        // list's totalCheckoutItemQuantity is shown.
        if (shoppingLists == null || null == shoppingLists!!.items) {
            return
        }
        val items: List<ShoppingList>? = if (shoppingLists!!.items!!.isEmpty()) null else shoppingLists!!.items
        if (null != items) {
            setBadgeCount(this, icon, items[0].totalCheckoutItemQuantity.toString())
        }
    }


}
