/*
 * Shows a product search or suggestion result screen that hosts a ProductShowcaseFragment in
 * R.id.main and a cart action with a badge in the toolbar. onCreate reads the department, shopping
 * lists, search text and product id from the launching intent and adds the fragment once. The cart
 * action opens ListDetailsActivity for a result; a returned list replaces the first stored list,
 * refreshes the badge and rebuilds the fragment. The shopping lists held here are set only through
 * updateShoppingLists, and the badge drawable exists only after onCreateOptionsMenu has run.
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
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.velrivel.android.consumer.databinding.ActivityResultBinding
import com.velrivel.android.consumer.fragments.products.ProductShowcaseFragment
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.helper.AldabexEventManager
import com.velrivel.android.consumer.model.departments.Department
import com.velrivel.android.consumer.model.shopping.ShoppingList
import com.velrivel.android.consumer.model.shopping.ShoppingLists
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme

class ProductSearchResultsActivity : BaseActivity() {
    private lateinit var binding: ActivityResultBinding

    /**
     * Cart menu icon, assigned in onCreateOptionsMenu; it stays null in scan-and-go mode because
     * no menu is inflated there.
     */
    private var icon: LayerDrawable? = null
    private var shoppingLists: ShoppingLists? = null
    private var department: Department? = null
    /**
     * Search text handed to the fragment; overwritten by setToolbarTitle and by onCreate.
     */
    private var q: String? = ""
    private var productId: String? = ""

    private var identifierAldabex: String = ""

    // Takes the updated list back from the list details screen, refreshes the badge and reloads the showcase
    private val activityResultLauncher: ActivityResultLauncher<Intent> =
        this@ProductSearchResultsActivity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == RESULT_OK) {
                val data = result.data
                if (data != null) {
                    // On API 33 and above the typed getParcelableExtra overload is used; older
                    // releases use the untyped one.
                    val currentCheckedList: ShoppingList? =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            data.getParcelableExtra("list", ShoppingList::class.java)
                        } else {
                            data.getParcelableExtra("list")
                        }

                    if (currentCheckedList != null) {
                        // The result is applied only when updateShoppingLists has stored lists
                        // with at least one item; otherwise the returned list is dropped.
                        val items = shoppingLists?.items

                        if (items != null) {
                            if (items.isNotEmpty())
                                // Index 0 is the active list, the same one the badge and the cart
                                // action read through firstOrNull.
                                items.set(0, currentCheckedList)
                            else
                                items.add(currentCheckedList)

                            // The badge here shows totalCheckoutItemQuantity, while
                            // updateShoppingLists shows totalItemQuantity and onCreateOptionsMenu
                            // shows itemQuantityTotal.
                            Theme.setBadgeCount(this, icon, currentCheckedList.totalCheckoutItemQuantity.toString())

                           val bundle = intent

                            if (bundle != null) {
                                // replace swaps out the showcase added in onCreate. The fourth
                                // argument is true here and false in onCreate. A null or empty q
                                // falls back to the suggestion extra. For example, q == "" with
                                // the extra "milk" sends "milk".
                                supportFragmentManager.beginTransaction().replace(
                                    R.id.main,
                                    ProductShowcaseFragment.newInstance(
                                        shoppingLists,
                                        department,
                                        q?.takeUnless { DataHelper.isNullOrEmpty(it) } ?: bundle.getStringExtra("search.products.suggestion.item.name"),
                                        true,
                                        bundle.getBooleanExtra("recipes.hasproductid", false),
                                        bundle.getBooleanExtra("fromRecipes", false),
                                        productId
                                    )
                                ).commit()
                            }
                        }
                    }
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityResultBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initToolbar()

        // A missing identifier is stored as an empty string, so the cart check compares against a
        // non-null value.
        identifierAldabex = Preferences.getFraudPreventionIdentifier(this) ?: ""

        val bundle = intent

        if (bundle != null) {
            department = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelableExtra("department", Department::class.java)
            } else {
                bundle.getParcelableExtra("department")
            }

            val lists: ShoppingLists? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelableExtra("fragment.shopping.lists", ShoppingLists::class.java)
            } else {
                bundle.getParcelableExtra("fragment.shopping.lists")
            }

            // initToolbar ran first and may have set q from the recipe ingredient title; this line
            // overwrites it with the suggestion extra, which can be null.
            q = bundle.getStringExtra("search.products.suggestion.item.name")
            productId = bundle.getStringExtra("product.id")

            // Only on a first start; after recreation the FragmentManager restores the existing
            // fragment, so adding again would stack a second showcase.
            if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(
                R.id.main,
                ProductShowcaseFragment.newInstance(
                    lists,
                    department,
                    q,
                    false,
                    bundle.getBooleanExtra("recipes.hasproductid", false),
                    bundle.getBooleanExtra("fromRecipes", false),
                    productId
                )
            ).commit()
        }
    }

    fun initToolbar() {
        setSupportActionBar((binding.toolbar))
        supportActionBar?.let {
            it.setBackgroundDrawable(ColorDrawable(Theme.navBarColor))

            // The back arrow is tinted white with SRC_ATOP so it shows on the navBarColor
            // background.
            val upArrow = ResourcesCompat.getDrawable(resources, R.drawable.ic_menu_back, null) as LayerDrawable?
            upArrow?.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Theme.whiteColor, BlendModeCompat.SRC_ATOP))

            it.setHomeAsUpIndicator(upArrow)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowTitleEnabled(false)
        }

        // Both titles are applied in order, so when both extras are present the recipe ingredient
        // title is the one that remains, in the view and in q.
        if (intent != null && intent.getStringExtra("search.products.suggestion.item.name") != null)
            setToolbarTitle(intent.getStringExtra("search.products.suggestion.item.name"))

        if (intent != null && intent.getStringExtra("recipe.ingredient.product") != null)
            setToolbarTitle(intent.getStringExtra("recipe.ingredient.product"))

        // API 33 and above build the task description with its Builder; older releases use the
        // deprecated constructor with a null label and icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            setTaskDescription(ActivityManager.TaskDescription.Builder()
                .setBackgroundColor(Color.WHITE).build())
        } else{
            @Suppress("DEPRECATION")
            setTaskDescription(ActivityManager.TaskDescription(null, null, Color.WHITE))
        }

        if (findViewById<View>(android.R.id.content) != null) {
            // The status bar color takes effect only when the window draws the system bar
            // backgrounds itself, so the flag is set first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Theme.navBarColor
        }
    }

    fun setToolbarTitle(title: String?) {
        binding.toolbarTitle.text = title
        // Keeps q in step with the visible title, so a reload after the list screen searches for
        // the text shown.
        q = title
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // In scan-and-go mode no menu is inflated, but the method still returns true.
        if (!isScanGo) {
            menuInflater.inflate(R.menu.menu_showcase_activity, menu)

            icon = menu.findItem(R.id.action_cart).icon as? LayerDrawable

            val bundle= intent

            val itemsCount: Int?
            val shoppingLists: ShoppingLists? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelableExtra("fragment.shopping.lists", ShoppingLists::class.java)
            } else {
                bundle.getParcelableExtra("fragment.shopping.lists")
            }

            icon?.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Theme.whiteColor, BlendModeCompat.SRC_ATOP))

            // The count comes from the first list only; with no lists or no items, itemsCount is
            // null and the badge is left untouched.
            itemsCount = shoppingLists?.items?.firstOrNull()?.itemQuantityTotal?.toInt()
            if (itemsCount != null)
                Theme.setBadgeCount(this, icon, java.lang.String.valueOf(itemsCount))
        }

        return true
    }

    fun updateShoppingLists(shoppingLists: ShoppingLists?) {
        // Null and empty-item lists are both stored as null. For example, lists with zero items
        // leave shoppingLists null, skip the preference updates and set the badge to "0".
        this.shoppingLists = shoppingLists.takeUnless { it == null || it.items.isNullOrEmpty() }
        val list = this.shoppingLists?.items?.firstOrNull()

        if (list != null) {
            // Marks the first list as active both in preferences and in the saved user session;
            // the cart action reads this id back.
            Preferences.setActiveListId(this, list.id)
            val session = Preferences.getUserMeSessions(this)

            if (session != null) {
                session.lastUsedShoppingListId = list.id
                Preferences.setUserMeSessions(this, session)
            }
            Theme.setBadgeCount(this, icon, list.totalItemQuantity.toString())
        } else {
            Theme.setBadgeCount(this, icon, "0")
        }
    }

    /**
     * Read from the current intent on each access, so it follows whatever intent the activity
     * holds.
     */
    val isScanGo: Boolean
        get() = intent.getBooleanExtra(ARGS_SCAN_GO, false)

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The up button closes this screen instead of navigating to a parent.
                finish()
                return true
            }

            R.id.action_cart -> {
                // The fraud-prevention cart event is sent only when the stored identifier equals
                // "aldabex"; a missing identifier was turned into "" in onCreate.
                if (identifierAldabex == "aldabex")
                    AldabexEventManager.shared.ftrSDKNavigationTypeCart(this, "")

                val intent = Intent(this, ListDetailsActivity::class.java)

                // A stored active list id takes precedence. If there is none, the first list
                // object is sent under the same "list" key. If neither exists, ListDetailsActivity
                // starts without that extra.
                val shoppingListId: String? = Preferences.getActiveListId(this@ProductSearchResultsActivity)

                if (!DataHelper.isNullOrEmpty(shoppingListId))
                    intent.putExtra("list", shoppingListId)
                else if (shoppingLists != null && shoppingLists?.items?.firstOrNull() != null)
                    intent.putExtra("list", shoppingLists?.items?.firstOrNull())

                // Launched through the result launcher so a list returned with RESULT_OK can
                // update this screen.
                activityResultLauncher.launch(intent)
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val ARGS_SCAN_GO = "velrivel.com.scan.go"
    }
}
