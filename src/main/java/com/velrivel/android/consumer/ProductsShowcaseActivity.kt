/*
 * Shows a product browsing screen. It reads the department, search query, tag and deeplink extras
 * from the launching intent. It then loads the user's shopping lists for the saved store, and only
 * when that load succeeds does it add a ProductShowcaseFragment into the main container. The cart
 * icon's badge shows the first list's checkout quantity and is set by prepareViewTheme and
 * updateShoppingLists. shoppingLists is filled by the network callback, replaced by
 * updateShoppingLists and read by the cart action, while the request subscription is kept so it
 * can be cancelled.
 */
package com.velrivel.android.consumer

import android.app.ActivityManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager

import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceLists
import com.velrivel.android.consumer.databinding.ActivityProductsShowcaseBinding
import com.velrivel.android.consumer.fragments.products.ProductShowcaseFragment
import com.velrivel.android.consumer.helper.AlertDialogs
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.helper.AldabexEventManager
import com.velrivel.android.consumer.model.departments.Department
import com.velrivel.android.consumer.model.shopping.ShoppingLists
import com.velrivel.android.consumer.model.user.me.Me
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.ViewTheme
import com.velrivel.android.consumer.utils.kprogresshud.KProgressHUD

import rx.Subscription

class ProductsShowcaseActivity : BaseActivity(), ViewTheme {
    private lateinit var binding: ActivityProductsShowcaseBinding

    /**
     * Holds the last loaded lists; only the first item is used, for the badge and for the cart
     * screen.
     */
    private var shoppingLists: ShoppingLists? = null
    private var subscriptionCall: Subscription? = null
    private var department: Department? = null
    /**
     * Null until onCreateOptionsMenu runs, so badge updates made before then pass a null icon to
     * Theme.setBadgeCount.
     */
    private var icon: LayerDrawable? = null
    private var departmentId: String? = null
    private var searchQuery: String? = null
    private var tagId: String? = null
    /**
     * Read from the intent and passed on to the fragment; it also makes prepareViewTheme add the
     * fragment without a department.
     */
    private var isDeeplink = false
    /**
     * Filled in prepareViewTheme from "filter.shelf_tags"; empty when the extra is absent.
     */
    private var shelfTagId = ""

    private var customFiltersId = ""

    /**
     * Compared with "aldabex" to decide whether a cart navigation event is sent; empty when no
     * identifier is stored.
     */
    private var identifierAldabex = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityProductsShowcaseBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Runs after setContentView because it reads binding.toolbar.
        initToolbar()

        val me = Preferences.getUserMeSessions(this)
        // An empty store id is used when no store is saved, and it is passed as is to the list
        // requests.
        val storeId = Preferences.getUserStore(this)?.id ?: ""

        isDeeplink = intent?.getBooleanExtra("velrivel.is.deeplink", false) ?: false
        departmentId = intent?.getStringExtra("velrivel.department.id")

        searchQuery = intent?.getStringExtra("velrivel.search.query")

        identifierAldabex = Preferences.getFraudPreventionIdentifier(this) ?: ""

        tagId = intent?.getStringExtra("tag_id")
        val bundle = intent?.getBundleExtra("Bundle_View_More_Tab")
        // API 33 and later use the typed getParcelable, older versions the deprecated untyped one;
        // a missing bundle or entry falls back to an empty Department, so department is non-null
        // afterwards.
        department = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle?.getParcelable("department", Department::class.java)
        } else {
            @Suppress("DEPRECATION")
            bundle?.getParcelable<Department>("department")
        } ?: Department()
        // When the bundle has no department, or its id is null or empty, the department id comes
        // from the "velrivel.department.id" extra instead.
        if (department?.id.isNullOrEmpty()) {
            department?.id = departmentId
        }

        // Starts the load; the fragment is added only from the success callback.
        init(storeId, me)
    }

    private fun init(storeId: String, me: Me?) {
        // Not cancellable, so the user cannot dismiss it while the lists load.
        hud = KProgressHUD.create(this)
            .setLabel(resources.getString(R.string.hud_loading_list))
            .setCancellable(false)
        if (!isFinishing) {
            hud.show()
        }
        // By default all lists of the store are requested; when the session's last used list id is
        // non-null and DataHelper.isNullOrEmpty does not reject it, only that one list is
        // requested instead.
        var call = VelrivelServiceLists.getShoppingLists(this, storeId)
        if (me != null && me.lastUsedShoppingListId != null) {
            val lastUsedListId =
                if (DataHelper.isNullOrEmpty(me.lastUsedShoppingListId)) null else me.lastUsedShoppingListId
            if (lastUsedListId != null) {
                call = VelrivelServiceLists.getShoppingList(
                    this,
                    storeId,
                    lastUsedListId
                )
            }
        }
        // Cancels an earlier request so that a stale callback cannot also set shoppingLists and
        // add a fragment.
        if (subscriptionCall != null) {
            subscriptionCall?.unsubscribe()
        }
        // On success the result is stored and prepareViewTheme builds the screen; on failure the
        // HUD is dismissed and an alert built from the throwable is shown.
        subscriptionCall = VelrivelService.service(
            call,
            {
                if (!isDeeplink) {
                    Theme.hudDismiss(hud)
                }
                shoppingLists = it
                prepareViewTheme()
            },
            {
                Theme.hudDismiss(hud)
                handleAlertDialog(AlertDialogs.throwableToResponseError(it))
            }
        )
    }

    private fun initToolbar() {
        binding.toolbarTitle.text = resources.getString(R.string.browse)

        setSupportActionBar(binding.toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(
                ColorDrawable(
                    Theme.navBarColor
                )
            )
            // The cast throws if the drawable is not a LayerDrawable; the icon is then tinted
            // white with SRC_ATOP.
            val backArrow =
                ResourcesCompat.getDrawable(resources, R.drawable.ic_menu_close, null) as LayerDrawable
            backArrow.colorFilter =
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    Theme.whiteColor,
                    BlendModeCompat.SRC_ATOP
                )
            actionBar.setHomeAsUpIndicator(backArrow)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowTitleEnabled(false)
        }
        // Sets a white background for the recent-tasks entry, using the builder on API 33 and
        // later and the deprecated constructor before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            setTaskDescription(ActivityManager.TaskDescription.Builder().setBackgroundColor(Color.WHITE).build())
        } else {
            @Suppress("DEPRECATION")
            setTaskDescription(ActivityManager.TaskDescription(null, null, Color.WHITE))
        }
        // The status bar colour is only drawn when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so
        // the flag is added first.
        if (findViewById<View>(android.R.id.content) != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Theme.navBarColor
        }
    }

    override fun prepareViewTheme() {
        Theme.hudDismiss(hud)
        // After the state is saved, committing a transaction would throw IllegalStateException, so
        // the screen is left without a fragment; the HUD is still dismissed above.
        if (supportFragmentManager.isStateSaved) {
            return
        }
        if (shoppingLists != null) {
            val list = shoppingLists?.items?.firstOrNull()
            if (list != null) {
                // For example, a first list with totalCheckoutItemQuantity 3 shows the badge "3".
                Theme.setBadgeCount(this, icon, "${list.totalCheckoutItemQuantity}")
            }
        }

        shelfTagId = intent?.getStringExtra("filter.shelf_tags") ?: ""
        customFiltersId = intent?.getStringExtra("filter.custom_filters") ?: ""

        // The fragment shows the department (a special one, the bundle's or the deeplink's), or the
        // whole store when none was given.
        if (department != null || isDeeplink) {
            // Uses add rather than replace, so each call puts another fragment into R.id.main.
            supportFragmentManager.beginTransaction().add(
                R.id.main,
                ProductShowcaseFragment.newInstance(
                    shoppingLists,
                    department,
                    searchQuery,
                    isDeeplink,
                    true,
                    shelfTagId,
                    customFiltersId,
                    tagId
                )
            ).commit()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_showcase_activity, menu)

        // as? yields null when the icon is not a LayerDrawable, and then no badge or tint is
        // applied; otherwise the badge starts at "0".
        icon = menu.findItem(R.id.action_cart).icon as? LayerDrawable
        icon?.let {
            Theme.setBadgeCount(this, it, "0")
            icon?.colorFilter =
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    Theme.whiteColor,
                    BlendModeCompat.SRC_ATOP
                )
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The close icon shown as the home indicator acts as back.
            android.R.id.home -> {
                onBackPressed()
                true
            }

            R.id.action_cart -> {
                //implemented aldabex event
                if (identifierAldabex == "aldabex") {
                    shoppingLists?.items?.firstOrNull()?.id?.let {

                        AldabexEventManager.shared.ftrSDKNavigationTypeCart(this,it)
                    }
                }

                // Opens list details with the first list as the "list" extra, or with no extra
                // when nothing is loaded.
                val intent = Intent(this, ListDetailsActivity::class.java)
                shoppingLists?.items?.firstOrNull()?.let {
                    intent.putExtra("list", it)
                }
                startActivity(intent)
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending request so that its callbacks do not touch the destroyed activity.
        subscriptionCall?.unsubscribe()
    }

    /**
     * A result whose items are null or empty is stored as null. For a first list, its id is saved
     * as the active list and as the session's last used list id, which init reads on the next
     * launch to request only that list, and the badge shows its quantity; otherwise the badge is
     * reset to "0".
     */
    fun updateShoppingLists(shoppingLists: ShoppingLists?) {
        this.shoppingLists = shoppingLists?.takeUnless { it.items.isNullOrEmpty() }
        val list = this.shoppingLists?.items?.firstOrNull()
        if (list != null) {
            Preferences.setActiveListId(this, list.id)
            val mMe = Preferences.getUserMeSessions(this)
            if (mMe != null) {
                mMe.lastUsedShoppingListId = list.id
                Preferences.setUserMeSessions(this, mMe)
            }
            Theme.setBadgeCount(this, icon, "${list.totalCheckoutItemQuantity}")
        } else {
            Theme.setBadgeCount(this, icon, "0")
        }
    }
}
