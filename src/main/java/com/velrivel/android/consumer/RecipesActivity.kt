/*
 * Hosts the recipes screen. onCreate reads the saved store, configuration and user session from
 * Preferences and resolves a store id. It then styles the toolbar, shows the store title and adds
 * a RecipesShowcaseFragment under R.id.main. A shopping-list request fills shoppingLists and puts
 * the first list's checkout quantity on the cart badge, while onCreateOptionsMenu captures that
 * cart icon and may seed the badge from a list passed in the intent. Tapping the cart opens
 * ListDetailsActivity for a result: an OK result with a list updates the badge, and any other
 * result requests the lists again.
 */
package com.velrivel.android.consumer

import android.app.ActivityManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceLists
import com.velrivel.android.consumer.api.utils.AppProperties
import com.velrivel.android.consumer.databinding.ActivityRecipesBinding
import com.velrivel.android.consumer.fragments.recipes.RecipesShowcaseFragment
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.helper.AldabexEventManager
import com.velrivel.android.consumer.model.shopping.ShoppingList
import com.velrivel.android.consumer.model.shopping.ShoppingLists
import com.velrivel.android.consumer.model.store.Store
import com.velrivel.android.consumer.model.store.configuration.Configuration
import com.velrivel.android.consumer.model.user.me.Me
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.ViewTheme

/**
 * [BaseActivity] subclass.
 */
class RecipesActivity : BaseActivity(), ViewTheme, ActivityCompat.OnRequestPermissionsResultCallback {

    private lateinit var binding: ActivityRecipesBinding
    private var shoppingLists: ShoppingLists? = null
    private var store: Store? = null
    private var me: Me? = null
    private var storeConfiguration: Configuration? = null
    /**
     * Cart menu drawable captured in onCreateOptionsMenu; it stays null until the menu is
     * inflated, or when the icon is not a LayerDrawable, and the list callback,
     * updateShoppingCartQty and the result handler all pass it to Theme.setBadgeCount.
     */
    private var icon: LayerDrawable? = null
    private var storeId: String? = null
    private var filtersIntent: Intent? = null
    /**
     * Fraud-prevention identifier from Preferences, or an empty string when none is stored;
     * triggerAldabexCartEvent compares it against "aldabex".
     */
    private var identifierAldabex: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRecipesBinding.inflate(layoutInflater)

        identifierAldabex = if (Preferences.getFraudPreventionIdentifier(this) != null) {
            Preferences.getFraudPreventionIdentifier(this).toString()
        } else {
            ""
        }

        store = Preferences.getUserStore(this)
        storeConfiguration = Preferences.getStoreConfiguration(this)
        me = Preferences.getUserMeSessions(this)

        // The first non-null id wins: the user's store, then the session's selected store id, then
        // the guest's selected store, then the guest session's store id; with none of them,
        // storeId is the empty string, and that value goes to the list requests.
        storeId = store?.id
            ?: me?.selectedStoreId
            ?: Preferences.getGuestSelectedStore(this)?.id
            ?: Preferences.getGuestSession(this)?.storeId
                    ?: ""

        // binding must already be inflated here because each of these three calls reads views from
        // it.
        initToolbar()
        prepareViewTheme()
        // Starts the shopping-list request. Its callback updates the badge on icon, the menu's cart
        // drawable that onCreateOptionsMenu keeps.
        setupShoppingList()

        setContentView(binding.root)
    }

    fun initToolbar() {
        binding.toolbarTitle.text = resources.getString(R.string.lbl_recipes)
        setSupportActionBar(binding.toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(ColorDrawable(Theme.navBarColor))
            // SRC_ATOP tints only the arrow's opaque pixels with the theme white, so the arrow
            // keeps its shape.
            val upArrow = ResourcesCompat.getDrawable(
                resources,
                R.mipmap.fp_icon_arrow_left,
                null
            ) as BitmapDrawable?
            upArrow?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                Theme.whiteColor, BlendModeCompat.SRC_ATOP
            )
            actionBar.setHomeAsUpIndicator(upArrow)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowTitleEnabled(false)
        }

        // API 33 and up set the recents background colour through the builder; older versions
        // instead pass white as the primary colour of the three-argument constructor, with no
        // label or icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            setTaskDescription(
                ActivityManager.TaskDescription.Builder()
                    .setBackgroundColor(Color.WHITE)
                    .build()
            )
        } else {
            setTaskDescription(ActivityManager.TaskDescription(null, null, Color.WHITE))
        }
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the statusBarColor assignment to take
        // effect.
        if (findViewById<View>(android.R.id.content) != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Theme.navBarColor
        }
    }

    override fun prepareViewTheme() {
        binding.locationTitle.setOnClickListener { onClick() }
        // The title is hidden when either the store configuration or the app properties ask for
        // it; otherwise it is shown only for a store with a non-empty name, and keeps its layout
        // visibility in all other cases.
        if ((storeConfiguration != null && storeConfiguration!!.getMobileDisableStoreTitle()) ||
            AppProperties.hideStoreTitle(this)
        ) {
            binding.locationTitle.visibility = View.GONE
        } else {
            val s = store
            if (s != null) {
                val storeName = s.name
                if (storeName != null && storeName.isNotEmpty()) {
                    binding.locationTitle.text = s.name
                    binding.locationTitle.visibility = View.VISIBLE
                }
            }
        }

        // Both extras are optional and may be null; they go to the fragment unchanged, together
        // with filtersIntent.
        val searchTerm = intent.getStringExtra("search.products.suggestion.item.name")
        val departmentId = intent.getStringExtra("velrivel.department.id")
        val fragment = RecipesShowcaseFragment.newInstance(
            searchTerm, departmentId, true, filtersIntent, true
        )
        supportFragmentManager.beginTransaction().add(R.id.main, fragment).commit()
    }

    private fun setupShoppingList() {
        // With a non-empty last-used list id on the session, the request is built for that id;
        // otherwise it is built from storeId alone.
        val sl = if (me != null && !DataHelper.isNullOrEmpty(me!!.lastUsedShoppingListId)) {
            VelrivelServiceLists.getShoppingList(this, storeId, me!!.lastUsedShoppingListId)
        } else {
            VelrivelServiceLists.getShoppingLists(this, storeId)
        }
        VelrivelService.service(sl, { _shoppingLists: ShoppingLists? ->
            shoppingLists = _shoppingLists
            // Only the first list counts here. Its checkout quantity becomes the badge text, and
            // its id is saved both as the active list and as the session's last-used id, so a
            // later setupShoppingList call builds the single-list request.
            if (shoppingLists?.items != null && shoppingLists!!.items.size > 0) {
                Theme.setBadgeCount(
                    this,
                    icon,
                    shoppingLists!!.items[0].getTotalCheckoutItemQuantity().toString()
                )
                Preferences.setActiveListId(this, shoppingLists!!.items[0].getId())
                me?.let {
                    it.lastUsedShoppingListId = shoppingLists!!.items[0].getId()
                }
            }
        }, { handleAlertDialog(it) })

        // Shows the sum across all lists in shoppingLists and leaves the badge unchanged when that
        // sum is zero.
        updateShoppingCartQty()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_showcase_activity, menu)

        val menuItem = menu.findItem(R.id.action_cart)
        val originalDrawable = menuItem.icon
        // as? yields null for an icon that is not a LayerDrawable; that skips the tint and badge
        // below and leaves icon null.
        val drawable = originalDrawable as? LayerDrawable
        icon = drawable
        // API 33 and up use the typed getParcelableExtra; older versions use the deprecated
        // untyped form.
        val selectedShoppingLists: ShoppingLists? =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra("fragment.shopping.lists", com.velrivel.android.consumer.model.shopping.ShoppingLists::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra("fragment.shopping.lists")
            }

        if (drawable != null) {
            drawable.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                Theme.whiteColor, BlendModeCompat.SRC_ATOP
            )

            // Seeds the badge from the first list passed in the intent, using its
            // itemQuantityTotal rather than the getTotalCheckoutItemQuantity used everywhere else.
            if (selectedShoppingLists != null && selectedShoppingLists.items.isNotEmpty()) {
                Theme.setBadgeCount(
                    this,
                    drawable,
                    selectedShoppingLists.items[0].itemQuantityTotal.toString()
                )
            }
        }
        return true
    }

    /**
     * Sums getTotalCheckoutItemQuantity over every list. For example, lists holding 2 and 3
     * checkout items give 5, and null or empty lists give 0.
     */
    private fun getTotalCartQuantity(): Int {
        val qty = shoppingLists
        var total = 0
        if (qty?.items != null) {
            for (list in qty.items) {
                total += list.getTotalCheckoutItemQuantity()
            }
        }
        return total
    }

    private fun updateShoppingCartQty() {
        val total = getTotalCartQuantity()
        if (total > 0) {
            Theme.setBadgeCount(this, icon, total.toString())
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_cart -> {
                handleCartAction()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * list_id is the stored active list id when it is non-empty, else the first loaded list's id,
     * else an empty string. For example, an empty stored id with lists [A, B] sends A's id.
     */
    private fun handleCartAction() {
        triggerAldabexCartEvent()
        val listIntent = Intent(this, ListDetailsActivity::class.java)
        val activeListId = Preferences.getActiveListId(this)
        val list = shoppingLists?.let {
            if (it.items.isNullOrEmpty()) {
                null as ShoppingList?
            } else {
                it.items.first()
            }
        }
        if (activeListId!!.isNotEmpty()) {
            listIntent.putExtra("list_id", activeListId)
        } else {
            listIntent.putExtra("list_id", list?.let { list -> list.id } ?: "")
        }

        // Launched for a result so the handler below can refresh the badge when the details screen
        // returns.
        activityResultLauncher.launch(listIntent)
    }

    private fun triggerAldabexCartEvent() {
        // Reports the cart navigation only when the identifier equals "aldabex", passing the first
        // list's id or an empty string.
        if(identifierAldabex == "aldabex") {
            AldabexEventManager.shared.ftrSDKNavigationTypeCart(this,shoppingLists?.items?.firstOrNull()?.id ?: "")
        }
    }

    /**
     * [startActivityForResult] via [activityResultLauncher]
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> =
               registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK) {
            // An OK result with no data or no "list" extra changes nothing.
            val data = result.data ?: return@registerForActivityResult
            if (data.hasExtra("list")) {
                val extras = data
                val list = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                     extras.getParcelableExtra("list", com.velrivel.android.consumer.model.shopping.ShoppingList::class.java)
                } else {
                    @Suppress("DEPRECATION") extras.getParcelableExtra("list") as com.velrivel.android.consumer.model.shopping.ShoppingList?
                }
                if (list != null) {
                    if (shoppingLists?.items?.isNotEmpty() == true) {
                        shoppingLists!!.items.toMutableList().let { items ->
                            items.removeAt(0)
                            items.add(0, list)
                        }
                    }

                    // The badge shows the returned list's own checkout quantity, not a total
                    // across lists.
                    Theme.setBadgeCount(
                        this,
                        icon,
                        list.getTotalCheckoutItemQuantity().toString()
                    )
                }
            }
        } else {
            // Any non-OK result, including a cancel, requests the lists again and resets the badge
            // from the response.
            setupShoppingList()
        }
    }

    fun onClick() {
        val locationIntent = Intent(this, LocationsActivity::class.java).apply {
            // Sends the current store id, or an empty string when there is no store, as the
            // selected store.
            putExtra("selectedstoreid", store?.id ?: "")
        }
        startActivity(locationIntent)
    }

}
