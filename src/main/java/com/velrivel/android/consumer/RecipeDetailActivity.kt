/*
 * Shows one recipe passed in the launching Intent and links its ingredients to store products and
 * to the user's shopping list. onCreate reads the store, session and recipe, and prepareViewTheme
 * then shows a progress HUD and calls init. init loads the recipe's ingredient items, extracts
 * their product ids, fetches those products and finally calls setUpView, which binds every section
 * of the page. setUpView then loads the shopping lists, whose item quantities drive the cart badge
 * in the toolbar menu. All network calls share subscriptionCall, and each new call unsubscribes
 * the previous one, so only the latest request delivers its result.
 */
package com.velrivel.android.consumer

import android.app.ActivityManager
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.velrivel.android.consumer.adapter.ProductDetailImagesAdapter
import com.velrivel.android.consumer.adapter.RecipeProductItemsListAdapter
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceLists
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts
import com.velrivel.android.consumer.api.services.VelrivelServiceRecipes
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers
import com.velrivel.android.consumer.databinding.ActivityRecipeDetailBinding
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.helper.AldabexEventManager
import com.velrivel.android.consumer.helper.events.CartUpdateEvent
import com.velrivel.android.consumer.model.departments.Department
import com.velrivel.android.consumer.model.products.Product
import com.velrivel.android.consumer.model.recipes.Recipe
import com.velrivel.android.consumer.model.shopping.ShoppingList
import com.velrivel.android.consumer.model.shopping.ShoppingLists
import com.velrivel.android.consumer.model.store.ImageConfig
import com.velrivel.android.consumer.model.store.Store
import com.velrivel.android.consumer.model.user.me.Me
import com.velrivel.android.consumer.utils.ParamsKt
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.ViewTheme
import com.velrivel.android.consumer.utils.color.AssetColorDrawable
import com.velrivel.android.consumer.utils.kprogresshud.KProgressHUD
import com.google.android.material.chip.Chip
import com.google.gson.JsonArray

import java.lang.ref.WeakReference

import org.greenrobot.eventbus.EventBus

import rx.Subscription

class RecipeDetailActivity : BaseActivity(), ViewTheme, View.OnClickListener {
    /**
     * The single pending network request. Every service call here unsubscribes it first, so
     * starting, say, addAllIngredientsToList cancels a setupShoppingList request that has not yet
     * returned.
     */
    private var subscriptionCall: Subscription? = null
    private var me: Me? = null
    private var shoppingLists: ShoppingLists? = null
    private var store: Store? = null
    private var storeId = ""
    private var recipe: Recipe? = null
    /**
     * Replaced in setUpView by the store's imageConfig, whose prefix and large/medium suffixes
     * build every image URL on the page.
     */
    private var imageConfig: ImageConfig? = ImageConfig()
    private var imageSuffixLarge: String? = null
    private var imageSuffixMedium: String? = null
    private var imageUrl: String? = null
    /**
     * Stays null until styleCartIcon finds a LayerDrawable cart icon; every badge update passes
     * this field.
     */
    var icon: LayerDrawable? = null
    var itemCart: MenuItem? = null
    var productIds: List<String>? = null
    private var department: Department? = null
    private var showAddToCartBtn = false
    /**
     * Starts empty and is replaced by the response's items array in init, which may set it to null
     * when the response has no such array.
     */
    private var ingredients: JsonArray? = JsonArray()
    private var products: List<Product>? = null
    private var adapterWeakReference: WeakReference<RecipeProductItemsListAdapter>? = null
    private var binding: ActivityRecipeDetailBinding? = null

    private lateinit var listDetailActivityResultLauncher: ActivityResultLauncher<Intent>
    private lateinit var activityResultLauncher: ActivityResultLauncher<Intent>

    /**
     * Read from preferences in onCreate, falling back to empty, and compared in handleCartAction
     * to decide whether to report the cart navigation event.
     */
    private var identifierAldabex = ""

    /**
     * Keys for request parameters, ingredient JSON fields and log labels; TARGET_STORE_ID is
     * compared with the store id and parent id in setUpView.
     */
    companion object {
        private const val STORE_ID = "store_id"
        private const val PRODUCT_IDS = "product_ids"
        private const val PRODUCT_ID = "product_id"
        private const val RECIPE_ID = "recipe_id"
        private const val IDENTIFIER = "identifier"
        private const val TARGET_STORE_ID = "3166"
        private const val FROM_RECIPES = "fromRecipes"
        private const val NAME = "name"
        private const val RECIPES_DETAIL_ACTIVITY = "RecipeDetailActivity"
        private const val RECIPES = "Recipe"
        private const val ITEMS = "items"
    }

    /**
     * Both launchers are registered while the activity is constructed, before it reaches the
     * started state, which registerForActivityResult requires.
     */
    init {
        listDetailActivityResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                val resultCode = result.resultCode
                val data = result.data
                // On RESULT_OK the returned list replaces the first cached list and the badge
                // shows its quantity; any other result reloads the lists from the server instead.
                if (resultCode == RESULT_OK) {
                    // The typed getParcelableExtra overload exists only from TIRAMISU on, so older
                    // versions use the untyped, deprecated call.
                    val list: ShoppingList? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        data?.getParcelableExtra("list", ShoppingList::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        data?.getParcelableExtra("list")
                    }
                    list?.let {
                        val lists = shoppingLists
                        if (lists != null) {
                            val items = lists.items
                            // Only the first entry is replaced, matching handleCartAction, which
                            // opens the first list when no active list id is stored.
                            if (items != null && items.isNotEmpty()) {
                                (items as MutableList)[0] = it
                            }
                        }
                        Theme.setBadgeCount(
                            this@RecipeDetailActivity,
                            icon,
                            it.totalCheckoutItemQuantity.toString()
                        )
                    }
                } else {
                    setupShoppingList()
                }
            }

        // Used by the product search screens; their results are ignored.
        activityResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRecipeDetailBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        initToolbar()
        // Example of the chain below: no user store, no selectedStoreId and a guest store with id
        // "12" gives storeId "12"; if every source is missing, storeId is the empty string.
        identifierAldabex = Preferences.getFraudPreventionIdentifier(this) ?: ""
        store = Preferences.getUserStore(this)
        me = Preferences.getUserMeSessions(this)
        // Fall back from the user's store to the selected, guest and session stores
        storeId = store?.id
            ?: me?.selectedStoreId
            ?: Preferences.getGuestSelectedStore(this)?.id
            ?: Preferences.getGuestSession(this)?.storeId
            ?: ""
        // Both extras may be null; setUpView then skips binding and only loads the shopping lists.
        recipe = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("recipes", Recipe::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra("recipes")
        }
        department = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("recipe.department", Department::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra("recipe.department")
        }
        // Logs a view_item event with the recipe and department names, using empty strings when
        // either is missing.
        logFirebase()
        prepareViewTheme()
    }

    private fun logFirebase() {
        val bundle = Bundle().apply {
            putString("content_type", RECIPES)
            putString("item_category", department?.name.orEmpty())
            putString("item_name", recipe?.name.orEmpty())
        }
        DataHelper.appAnalytics(
            this,
            bundle,
            "view_item",
            application,
            "Android Customer App - $RECIPES_DETAIL_ACTIVITY"
        )
    }

    /**
     * Adds the recipe's ingredients to the first shopping list by sending the recipe id and store
     * id to the list update call.
     */
    private fun addAllIngredientsToList() {
        showHud(R.string.hud_add_products)
        // With no cached list there is nothing to update, so the HUD is dismissed and the method
        // returns.
        val firstList = shoppingLists?.items?.firstOrNull() ?: run {
            Theme.hudDismiss(hud)
            return
        }
        val params = ParamsKt().params.apply {
            put(RECIPE_ID, recipe?.id.toString())
            put(STORE_ID, storeId)
        }
        subscriptionCall?.unsubscribe()
        subscriptionCall = VelrivelService.service(
            VelrivelServiceLists.updateShoppingList(this, firstList.id, params),
            { list ->
                Theme.hudDismiss(hud)
                // Only the quantity is copied onto the cached list, so updateShoppingCartQty can
                // show the new badge total without a reload.
                firstList.totalCheckoutItemQuantity = list.totalCheckoutItemQuantity
                updateShoppingCartQty()
                // Posted sticky so subscribers that register after this point still receive the
                // cart change.
                EventBus.getDefault().postSticky(CartUpdateEvent(""))
            },
            { error ->
                Theme.hudDismiss(hud)
                // The error dialog is skipped while the activity is finishing.
                if (!isFinishing) {
                    handleAlertDialog(error)
                }
            }
        )
    }

    /**
     * The new HUD is stored in hud even when the activity is finishing and it is not shown, so
     * later dismiss calls still have an object to act on.
     */
    private fun showHud(@StringRes messageId: Int) {
        hud = KProgressHUD.create(this)
            .setLabel(resources.getString(messageId))
            .also { if (!isFinishing) it.show() }
    }

    /**
     * Called once init and fetchProducts finish, on success or error; it dismisses the HUD shown
     * by prepareViewTheme and binds the whole page.
     */
    fun setUpView() {
        hud.dismiss()
        // Without the layout or the recipe nothing can be bound, but the shopping lists are still
        // loaded so the cart badge is updated.
        val layout = binding?.recipeDetailLayout ?: run {
            setupShoppingList()
            return
        }
        val recipe = this.recipe ?: run {
            setupShoppingList()
            return
        }

        setupVideo()

        // The add-to-cart button flag is set when the store itself or its parent store matches
        // TARGET_STORE_ID; otherwise it keeps its default of false.
        if (storeId == TARGET_STORE_ID || store?.parentId == TARGET_STORE_ID) {
            showAddToCartBtn = true
        }

        layout.addAllToList.apply {
            // Visible only when at least one ingredient object has a product_ids key and the
            // product fetch returned products; for example, ingredients that carry only product_id
            // keep the button hidden.
            visibility = if (ingredients?.any { it != null && it.isJsonObject && it.asJsonObject.has(PRODUCT_IDS) } == true &&
                products?.isNotEmpty() == true
            ) {
                View.VISIBLE
            } else {
                View.GONE
            }
            setOnClickListener { addAllIngredientsToList() }
        }

        binding?.toolbarTitle?.text = String.format("%s Recipe", recipe.name)
        layout.name.text = recipe.name

        with(layout) {
            // Each timing or serving row is hidden when its value is blank; otherwise it is
            // formatted, e.g. total_minutes "45" gives "45 mins.".
            if (recipe.total_minutes.isNullOrBlank()) {
                ttlayout.visibility = View.GONE
            } else {
                totaltimetext.text = String.format("%s mins.", recipe.total_minutes)
            }
            if (recipe.cooking_minutes.isNullOrBlank()) {
                cooklayout.visibility = View.GONE
            } else {
                cooktimetext.text = String.format("%s min.", recipe.cooking_minutes)
            }
            if (recipe.serves.isNullOrBlank()) {
                serveslayout.visibility = View.GONE
            } else {
                servestext.text = recipe.serves
            }
            if (recipe.preparation_minutes.isNullOrBlank()) {
                preplayout.visibility = View.GONE
            } else {
                preptext.text = String.format("%s min.", recipe.preparation_minutes)
            }
        }

        imageConfig = store?.imageConfig
        imageUrl = imageConfig?.prefix
        imageSuffixLarge = imageConfig?.suffixes?.large
        imageSuffixMedium = imageConfig?.suffixes?.medium

        // Each image element yields prefix + id + large suffix, e.g. "p/" + "abc" + "_l" gives
        // "p/abc_l"; with no images, the cover image identifier is used, so the list always has at
        // least one URL.
        val imageList = recipe.images.map { element ->
            val id = DataHelper.parseRecipeImagefromJsonElement(element)
            "$imageUrl$id$imageSuffixLarge"
        }.ifEmpty {
            val id = recipe.coverImage?.get(IDENTIFIER)?.asString.orEmpty()
            listOf("$imageUrl$id$imageSuffixLarge")
        }

        layout.viewPager.adapter = ProductDetailImagesAdapter(this, ArrayList(imageList)) { }
        layout.indicator.setViewPager(layout.viewPager)
        // The page indicator is hidden when there is only one image.
        if (imageList.size == 1) {
            layout.indicator.visibility = View.GONE
        }

        with(layout) {
            if (recipe.description_md.isNullOrBlank()) {
                description.visibility = View.GONE
            } else {
                description.text = DataHelper.markdownToHtml(recipe.description_md)
            }

            if (recipe.directions_md.isNullOrBlank()) {
                directionstxt.visibility = View.GONE
            } else {
                directionstxt.text = DataHelper.markdownToHtml(recipe.directions_md)
            }

            // Chef tips and pairings each hide both their heading and their text view when blank.
            if (recipe.chef_tips_md.isNullOrBlank()) {
                cheftxt.visibility = View.GONE
                cheftipstxt.visibility = View.GONE
            } else {
                cheftxt.text = DataHelper.markdownToHtml(recipe.chef_tips_md)
            }

            if (recipe.pairings_md.isNullOrBlank()) {
                pairswelltxt.visibility = View.GONE
                pairstxt.visibility = View.GONE
            } else {
                pairstxt.text = DataHelper.markdownToHtml(recipe.pairings_md)
            }

            // Opens a product search for the pairings text.
            pairswelltxt.setOnClickListener { pairsWellClick(recipe) }

            if (recipe.attribution.isNullOrBlank()) {
                sourcetext.visibility = View.GONE
            } else {
                sourcetext.text = String.format(
                    "%s %s",
                    resources.getString(R.string.lbl_source),
                    DataHelper.markdownToHtml(recipe.attribution)
                )
            }

            with(nutrition) {
                if (recipe.nutrition_md.isNullOrBlank()) {
                    visibility = View.GONE
                    nutritiontxt.visibility = View.GONE
                } else {
                    nutritiontxt.visibility = View.GONE
                    visibility = View.GONE
                }
            }

            // A null filter array leaves both views as they are; an empty one hides them. Entries
            // without a "name" primitive are skipped, and each name becomes one chip.
            val filters = recipe.filters
            if (filters != null) {
                if (!filters.isEmpty()) {
                    this.filters.visibility = View.VISIBLE
                    filterstxt.visibility = View.VISIBLE
                    filters.mapNotNull { it?.asJsonObject?.get(NAME)?.asJsonPrimitive?.asString }
                        .forEach { filterName ->
                            val chip = Chip(this@RecipeDetailActivity).apply {
                                text = filterName
                                setChipBackgroundColorResource(R.color.colorAccent)
                                setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
                            }
                            this.filters.addView(chip)
                        }
                } else {
                    this.filters.visibility = View.GONE
                    filterstxt.visibility = View.GONE
                }
            }
        }

        // The favorite button is themed from the recipe's current flag and toggles it through
        // setFavorite.
        SharedHelper.themeFavoriteButton(recipe.is_Favorite, this, layout.favorite)
        layout.favorite.setOnClickListener { setFavorite() }

        // Replaces the placeholder adapter from prepareViewTheme with one that holds the fetched
        // products and ingredients. The first callback searches by text and the second by product
        // id.
        layout.ingredientsrecyclerview.adapter = RecipeProductItemsListAdapter(
            store?.hasProducts,
            this,
            imageUrl,
            imageSuffixMedium,
            products,
            ingredients,
            showAddToCartBtn,
            { searchText, name, hasProductId ->
                startProductSearch(searchText = searchText, name = name, hasProductId = hasProductId)
            },
            { productId, name, hasProductId ->
                startProductSearch(productId = productId, name = name, hasProductId = hasProductId)
            }
        )

        // Loaded last so the cart badge reflects the current list once the page is bound.
        setupShoppingList()
    }

    /**
     * Exactly one of productId or searchText is passed by the adapter callbacks; the cached
     * shopping lists and the fromRecipes flag travel with the intent.
     */
    private fun startProductSearch(
        productId: String? = null,
        searchText: String? = null,
        name: String?,
        hasProductId: Boolean
    ) {
        Intent(this, ProductSearchResultsActivity::class.java).apply {
            productId?.let { putExtra("product.id", it) }
            searchText?.let { putExtra("search.products.suggestion.item.name", it) }
            putExtra("recipe.ingredient.product", name)
            putExtra("recipes.hasproductid", hasProductId)
            putExtra("fragment.shopping.lists", shoppingLists)
            putExtra(FROM_RECIPES, true)
        }.also { intent ->
            activityResultLauncher.launch(intent)
        }
    }

    /**
     * The pairings markdown is converted to HTML and then to plain text, and that text is used as
     * the search query.
     */
    private fun pairsWellClick(recipe: Recipe) {
        Intent(applicationContext, ProductSearchResultsActivity::class.java).apply {
            putExtra(
                "search.products.suggestion.item.name",
                DataHelper.markdownToHtml(recipe.pairings_md).toString()
            )
            putExtra("fragment.shopping.lists", shoppingLists)
            putExtra(FROM_RECIPES, true)
        }.also { intent ->
            activityResultLauncher.launch(intent)
        }
    }

    /**
     * Sends the opposite of the recipe's current favorite flag, then stores whatever flag the
     * server returns, so the icon follows the server's value rather than the request.
     */
    private fun setFavorite() {
        val currentRecipe = recipe ?: return
        hud = KProgressHUD.create(this).also { hud ->
            hud.setLabel(resources.getString(R.string.hud_adding_favorites))
            hud.show()
        }
        subscriptionCall?.unsubscribe()
        subscriptionCall = VelrivelService.service(
            VelrivelServiceUsers.postUserFavoritesRecipes(
                this,
                currentRecipe.id,
                !currentRecipe.is_Favorite
            ),
            { response ->
                Theme.hudDismiss(hud)
                currentRecipe.is_Favorite = response.favorite
                setFavoriteIcon(response.favorite)
            },
            { error ->
                Theme.hudDismiss(hud)
                handleAlertDialog(error)
            }
        )
    }

    /**
     * Picks the filled or outlined heart by resource name; when the lookup returns 0, the icon,
     * tint and description are all left unchanged.
     */
    private fun setFavoriteIcon(isFavorite: Boolean) {
        val iconName = if (isFavorite) "icon_heart_filled" else "icon_heart_outlined"
        val descriptionId = if (isFavorite) {
            R.string.lbl_favorite_on
        } else {
            R.string.lbl_favorite_off
        }
        val iconId = DataHelper.getLocalResourceId(applicationContext, iconName)
        binding?.recipeDetailLayout?.favorite?.let { imageView ->
            if (iconId != 0) {
                imageView.setImageDrawable(
                    ResourcesCompat.getDrawable(resources, iconId, theme)
                )
                if (isFavorite) {
                    imageView.setColorFilter(Theme.favoriteColor)
                } else {
                    imageView.clearColorFilter()
                }
                imageView.contentDescription = getString(descriptionId)
            }
        }
    }

    /**
     * With a last-used list id in the session, that single list is requested; otherwise every list
     * for the store is requested. Both results are stored in shoppingLists.
     */
    private fun setupShoppingList() {
        val request = me?.lastUsedShoppingListId?.let { listId ->
            VelrivelServiceLists.getShoppingList(this, storeId, me?.lastUsedShoppingListId)
        } ?: VelrivelServiceLists.getShoppingLists(this, storeId)
        subscriptionCall?.unsubscribe()
        subscriptionCall = VelrivelService.service(
            request,
            { lists ->
                shoppingLists = lists
                updateShoppingCartQty()
            },
            { error -> handleAlertDialog(error) }
        )
    }

    /**
     * The cart item is found, possibly hidden, then tinted and given its badge; the menu may be
     * built before or after the lists load, and both paths call updateShoppingCartQty.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_showcase, menu)
        setupCartIcon(menu)
        updateCartVisibility()
        styleCartIcon()
        return super.onCreateOptionsMenu(menu)
    }

    private fun setupCartIcon(menu: Menu) {
        itemCart = menu.findItem(R.id.action_cart)
        // A store with null or empty fulfillment types gets the list icon instead of the cart
        // icon.
        if (store?.fulfillmentTypes.orEmpty().isEmpty()) {
            itemCart?.setIcon(R.drawable.ic_menu_cart_list)
        }
    }

    private fun updateCartVisibility() {
        // Only an explicit false hides the cart; a null hasProducts leaves it visible.
        if (store?.hasProducts == false) {
            itemCart?.isVisible = false
        }
    }

    private fun styleCartIcon() {
        // If the cart icon is not a LayerDrawable, the method returns early and the icon field
        // stays null.
        val icon = itemCart?.icon as? LayerDrawable ?: return
        this.icon = icon
        // The badge starts at "0" until updateShoppingCartQty has loaded lists to count.
        Theme.setBadgeCount(this, icon, "0")
        icon.setColorFilter(
            ContextCompat.getColor(this, R.color.colorWhite),
            PorterDuff.Mode.SRC_ATOP
        )
        updateShoppingCartQty()
    }

    /**
     * Sums every list's checkout quantity after converting each to Int, e.g. lists of 2 and 3 show
     * a badge of "5", and records the first list as both the active and the last-used list.
     */
    private fun updateShoppingCartQty() {
        shoppingLists?.items?.takeIf { it.isNotEmpty() }?.let { items ->
            val totalQuantity = items.sumOf { it.totalCheckoutItemQuantity.toInt() }
            // This passes the icon field, which styleCartIcon sets to the menu's LayerDrawable.
            Theme.setBadgeCount(this@RecipeDetailActivity, icon, totalQuantity.toString())
            Preferences.setActiveListId(this, items[0].id)
            me?.lastUsedShoppingListId = items[0].id
        }
    }

    /**
     * Colors the action bar and status bar with the theme's navigation color and tints the back
     * arrow white.
     */
    private fun initToolbar() {
        setSupportActionBar(binding?.toolbar)
        supportActionBar?.apply {
            setBackgroundDrawable(ColorDrawable(Theme.navBarColor))
            val arrowDrawable =
                ResourcesCompat.getDrawable(resources, R.mipmap.fp_icon_arrow_left, null)
            (arrowDrawable as BitmapDrawable).colorFilter =
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    Theme.whiteColor,
                    BlendModeCompat.SRC_ATOP
                )
            setHomeAsUpIndicator(arrowDrawable)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
        // The task description builder exists only from TIRAMISU on; older versions use the
        // deprecated constructor with the same color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            setTaskDescription(
                ActivityManager.TaskDescription.Builder()
                    .setBackgroundColor(-0x1)
                    .build()
            )
        } else {
            @Suppress("DEPRECATION")
            setTaskDescription(ActivityManager.TaskDescription(null, null, -0x1))
        }
        // The status bar is colored only once the content view exists.
        if (findViewById<View?>(android.R.id.content) != null) {
            window.apply {
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                statusBarColor = Theme.navBarColor
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_cart -> handleCartAction()
            android.R.id.home -> handleHomeAction()
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Opens the list screen with the stored active list id when one exists; otherwise it passes
     * the first cached ShoppingList object under the same "list" key.
     */
    private fun handleCartAction(): Boolean {
        Intent(this, ListDetailsActivity::class.java).apply {
            val listId = Preferences.getActiveListId(this@RecipeDetailActivity)
            if (!DataHelper.isNullOrEmpty(listId)) {
                putExtra("list", listId)
            } else {
                shoppingLists?.items?.takeIf { it.isNotEmpty() }?.let {
                    putExtra("list", it[0])
                }
            }
        }.also { intent ->
            if (identifierAldabex == "aldabex") {
                AldabexEventManager.shared.ftrSDKNavigationTypeCart(
                    this,
                    shoppingLists?.items?.firstOrNull()?.id ?: ""
                )
            }
            listDetailActivityResultLauncher.launch(intent)
        }
        return true
    }

    /**
     * Returns the recipe, which may carry an updated favorite flag, along with the positions it
     * was opened with, using -1 when a position was not supplied, then closes the screen.
     */
    private fun handleHomeAction(): Boolean {
        Intent().apply {
            putExtra("recipes", recipe)
            putExtra("showcase.recipe.position", intent.getIntExtra("showcase.recipe.position", -1))
            putExtra("recipes.department.position", intent.getIntExtra("recipes.department.position", -1))
        }.also { intent ->
            setResult(RESULT_OK, intent)
        }
        finish()
        return true
    }

    /**
     * Shows the loading HUD and installs an empty ingredients adapter before init starts the first
     * request; setUpView later replaces that adapter.
     */
    override fun prepareViewTheme() {
        showHud(R.string.hud_loading_product_details)
        AssetColorDrawable.setButtonBackgroundDrawable(
            binding?.recipeDetailLayout?.addAllToList,
            Theme.primaryColor,
            Theme.primaryDarkColor
        )
        hideSoftKeyboard()
        val ingredientsAdapter =
            RecipeProductItemsListAdapter(
                store?.hasProducts,
                this,
                imageUrl,
                imageSuffixMedium,
                null,
                null,
                showAddToCartBtn,
                null,
                null
            )
        adapterWeakReference = WeakReference(ingredientsAdapter)
        binding?.recipeDetailLayout?.ingredientsrecyclerview?.adapter = ingredientsAdapter
        binding?.recipeDetailLayout?.ingredientsrecyclerview?.layoutManager =
            LinearLayoutManager(this)
        init()
    }

    /**
     * Loads the recipe's ingredient items. If the response has no items array, or the request
     * fails, setUpView runs directly with no products.
     */
    private fun init() {
        subscriptionCall?.unsubscribe()
        subscriptionCall = VelrivelService.service(
            VelrivelServiceRecipes.getRecipeItems(this, recipe?.id, storeId),
            { response ->
                ingredients = response?.getAsJsonArray(ITEMS)
                if (ingredients != null) {
                    binding?.recipeDetailLayout?.ingredientstext?.visibility = View.VISIBLE
                    fetchProducts(extractProductIds(ingredients!!))
                } else {
                    setUpView()
                }
            },
            { error ->
                handleAlertDialog(error)
                setUpView()
            }
        )
    }

    /**
     * Products are requested, sorted by last_ordered_at, only when at least one id exists; every
     * outcome ends in setUpView.
     */
    private fun fetchProducts(productIds: List<String>) {
        val params = HashMap<String, String>().apply {
            put("sort", "last_ordered_at")
        }
        if (productIds.isNotEmpty()) {
            subscriptionCall?.unsubscribe()
            subscriptionCall = VelrivelService.service(
                VelrivelServiceProducts.getProductsByIds(this, storeId, productIds, params),
                { response ->
                    products = response?.items
                    setUpView()
                },
                { error ->
                    handleAlertDialog(error)
                    setUpView()
                }
            )
        } else {
            setUpView()
        }
    }

    /**
     * Ingredients that are not JSON objects, or that lack both keys, contribute nothing, e.g.
     * [{"product_ids":["a","b"]},{"product_id":"c"},{"name":"x"}] gives ["a","b","c"].
     */
    private fun extractProductIds(ingredients: JsonArray): List<String> {
        if (ingredients.isEmpty) {
            return emptyList()
        }
        return ingredients.flatMap { element ->
            if (!element.isJsonObject) return@flatMap emptyList<String>()
            val obj = element.asJsonObject
            when {
                obj.has(PRODUCT_IDS) ->
                    obj.get(PRODUCT_IDS).asJsonArray.map { it.asString }
                obj.has(PRODUCT_ID) ->
                    listOf(obj.get(PRODUCT_ID).asString)
                else -> emptyList()
            }
        }
    }

    /**
     * Both video views start hidden and are shown only when the recipe has a URL from which
     * DataHelper.getYoutubeId extracts an id.
     */
    private fun setupVideo() {
        val layout = binding?.recipeDetailLayout ?: return
        layout.rVideoThumbnail.visibility = View.GONE
        layout.videotxt.visibility = View.GONE

        val videoUrl = recipe?.video_url
        if (videoUrl != null) {
            DataHelper.getYoutubeId(videoUrl)?.let { youtubeId ->
                layout.videotxt.visibility = View.VISIBLE
                layout.rVideoThumbnail.visibility = View.VISIBLE
                // Loads the high-resolution thumbnail and falls back to the smaller one on error,
                // caching both on disk.
                Glide.with(this)
                    .load("https://img.youtube.com/vi/$youtubeId/maxresdefault.jpg")
                    .apply(
                        RequestOptions()
                            .dontAnimate()
                            .encodeQuality(50)
                            .centerInside()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                    )
                    .error(
                        Glide.with(this)
                            .load("https://img.youtube.com/vi/$youtubeId/0.jpg")
                            .apply(
                                RequestOptions()
                                    .dontAnimate()
                                    .encodeQuality(50)
                                    .centerInside()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                            )
                    )
                    .into(layout.videoThumbnail)
                layout.videoThumbnail.setOnClickListener {
                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        // All double-quote characters are removed from the URL before it is
                        // parsed.
                        data = Uri.parse("\"".toRegex().replace(videoUrl, ""))
                    }
                    // The intent is started only when an app can handle it; otherwise a warning is
                    // logged.
                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                    } else {
                        Log.w("com.velrivel.android", "No activity to handle the intent")
                    }
                }
            } ?: run {
                hideVideoViews()
            }
        } else {
            hideVideoViews()
        }
    }

    private fun hideVideoViews() {
        binding?.recipeDetailLayout?.videotxt?.visibility = View.GONE
        binding?.recipeDetailLayout?.rVideoThumbnail?.visibility = View.GONE
    }

    /**
     * Has no body; the page's clicks are handled by the listeners set in setUpView.
     */
    override fun onClick(v: View) {
    }
}
