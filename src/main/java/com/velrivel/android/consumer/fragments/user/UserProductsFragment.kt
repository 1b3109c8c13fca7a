/*
 * Shows a paged list of products the user has bought, or upsell products, and lets the user add,
 * change or remove them on a shopping list, search with live suggestions, and filter and sort the
 * list. Loading runs in two stages: load picks a user-products request by type and passes it to
 * the first loadProducts, which collects the product ids and hands them to the second
 * loadProducts. That second stage fetches the product details together with the shopping list
 * items, then calls a LoadListener, which usually rebuilds or refreshes the adapter. The stages
 * share skip, isLoading, userProducts, products, shoppingListItems and filtersIntent, and most
 * requests store their subscription in the one field subscriptionCall. Search text is debounced
 * through a Handler before suggestions are fetched, and the sort labels come from service provider
 * configuration or built-in defaults.
 */
package com.velrivel.android.consumer.fragments.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.velrivel.android.consumer.FiltersActivity
import com.velrivel.android.consumer.MainActivity
import com.velrivel.android.consumer.ProductDetailActivity
import com.velrivel.android.consumer.ProductSearchResultsActivity
import com.velrivel.android.consumer.R
import com.velrivel.android.consumer.adapter.ProductListAdapter
import com.velrivel.android.consumer.adapter.SearchSuggestionsValueCustomAdapter
import com.velrivel.android.consumer.api.NetworkRequest
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceLists
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts
import com.velrivel.android.consumer.api.services.VelrivelServiceProviderConfigurations
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers
import com.velrivel.android.consumer.databinding.FragmentProductsGridBinding
import com.velrivel.android.consumer.fragments.products.ProductShowcaseFragment
import com.velrivel.android.consumer.helper.AlertDialogs
import com.velrivel.android.consumer.helper.AnalyticsManager
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.helper.AldabexEventManager
import com.velrivel.android.consumer.helper.events.CartUpdateEvent
import com.velrivel.android.consumer.model.departments.Department
import com.velrivel.android.consumer.model.products.Product
import com.velrivel.android.consumer.model.products.Products
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems
import com.velrivel.android.consumer.model.store.ImageConfig
import com.velrivel.android.consumer.model.store.Store
import com.velrivel.android.consumer.model.user.me.Me
import com.velrivel.android.consumer.model.userproducts.UserProducts
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.getParams
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Objects

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.EventBus

import rx.Observable
import rx.Subscription

/**
 * Implements OnRefreshListener so that the pull gesture on swipeContainer, registered in
 * setupView, calls onRefresh.
 */
class UserProductsFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set in onCreateView. Views are reached through safe calls, so while it is null those steps
     * do nothing.
     */
    private var binding: FragmentProductsGridBinding? = null

    /**
     * The last page of user product ids. Its item count decides whether scrolling to the end asks
     * for another page: only a page of exactly PAGE_SIZE items does.
     */
    private var userProducts: UserProducts? = null
    /**
     * Product details for the ids of the last page, already marked with list and favorite state
     * before the adapter receives them.
     */
    private var products: Products? = null
    /**
     * Read from the arguments in onCreateView. It chooses the endpoint in load; a value other than
     * TYPE_BUYS or TYPE_UPSELL loads nothing.
     */
    private var type: Int = TYPE_BUYS
    private val limit: Int = PAGE_SIZE
    /**
     * Offset sent with TYPE_BUYS requests. setupView resets it to 0 and the scroll listener raises
     * it by PAGE_SIZE, so after two page turns it is 200.
     */
    private var skip = 0
    /**
     * True from the start of either loadProducts stage until that stage's callback runs. The
     * scroll listener returns early while it is set.
     */
    private var isLoading = false
    /**
     * Derived in setupView. It is an empty string when no store is saved or the store has no id.
     */
    private var storeId: String? = null
    private var user: Me? = null

    private var store: Store? = null
    /**
     * Holds only the most recent request started through it. Each new request overwrites it, so
     * onDestroyView can cancel only the last one.
     */
    private var subscriptionCall: Subscription? = null
    /**
     * The pending suggestion request. Each search runnable unsubscribes the previous one before
     * starting its own.
     */
    private var subscriptionSearch: Subscription? = null
    private var searchSubscription: Subscription? = null
    private var shoppingListItems: ShoppingListItems? = null
    /**
     * Weak reference to the host activity, set in onCreateView. Blocks guarded by let on it are
     * skipped once the activity is gone.
     */
    private var mContext: WeakReference<Context>? = null
    private var selectedDepartment: Department? = null
    /**
     * The result Intent from FiltersActivity, or null when no filters are set. Its extras become
     * request parameters through DataHelper.addFilterParams and prefill the filters screen in
     * filters().
     */
    private var filtersIntent: Intent? = null
    /**
     * Debounce delay for suggestions. It starts at 500 ms, and setSearchWaitTime can replace it
     * from provider configuration.
     */
    private var productSearchWaitTimeMilliseconds = 500L
    private val REQUEST_SEARCH_CODE = 6
    /**
     * onCreateView tests it with DataHelper.isNullOrEmpty to choose between the default sort
     * options and a provider configuration request.
     */
    private var queryvalue: String? = ""
    private var namesList: ArrayList<String>? = ArrayList()
    private lateinit var filtersLauncher: ActivityResultLauncher<Intent>
    /**
     * The suggestion request waiting on searchHandler. Null means none has been created since the
     * last response or error, and in that state the next creation also rereads the wait time.
     */
    private var searchRunnable: Runnable? = null
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment.
     */
    private val searchHandler = Handler()
    /**
     * Sort identifier to label, in insertion order. The first entry is the label shown when no
     * sort was chosen. Putting an existing key again keeps its original position.
     */
    private var sortedList = LinkedHashMap<String, String>()

    /**
     * Rebuilds the list from scratch. It reads the store and user from Preferences, sets up the
     * RecyclerView, clears the department and skip, then loads the first page and builds a new
     * adapter when it arrives. onCreateView, clearAll and handleFiltersResult all end here.
     */
    fun setupView() {
        // The layout setup runs only while the activity is still referenced; the reset and load
        // below run either way.
        mContext?.get()?.let { context ->
            store = Preferences.getUserStore(context)
            user = Preferences.getUserMeSessions(context)
            var layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
            layoutManager.orientation = androidx.recyclerview.widget.LinearLayoutManager.VERTICAL
            binding?.productsGrid?.layoutManager = layoutManager
            binding?.productsGrid?.isNestedScrollingEnabled = false
            (binding?.productsGrid?.getItemAnimator() as SimpleItemAnimator?)?.supportsChangeAnimations =
                false
            binding?.swipeContainer?.setOnRefreshListener(this)
        }
        // Both a missing store and a store with no id give an empty string.
        storeId = if (store != null) store?.getId() ?: "" else ""
        selectedDepartment = null
        // Back to the first page, so a reload after a filter change starts at offset 0.
        skip = 0
        // The trailing lambda becomes a LoadListener, which loadProducts calls only after both
        // stage-two requests succeed.
        load {setUpRecyclerView()}
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreate(savedInstanceState)
        // The activity, not the fragment, is held, and only weakly. Each later use checks for
        // null.
        mContext = WeakReference(requireActivity())
        binding = FragmentProductsGridBinding.inflate(layoutInflater)
        // requireArguments throws when the fragment has no arguments. Both newInstance functions
        // set them.
        type = requireArguments().getInt(ARGUMENT_TYPE)
        // On the keyboard's search action, the typed query is tracked, saved as a recent search
        // and opened in ProductSearchResultsActivity, and every suggestion panel is hidden first.
        // Other actions pass through untouched.
        binding?.searchField?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                binding?.pbLoadingIndicator?.visibility = View.GONE
                binding?.searchField?.clearFocus()
                (activity as? MainActivity)?.hideSoftKeyboard()
                AnalyticsManager.shared?.trackSearchEvent(mContext?.get(), v.text.toString())
                val s = binding?.searchField?.text
                DataHelper.saveRecentSearchValues(mContext?.get(), s.toString())
                binding?.lSuggestions?.visibility = View.GONE
                binding?.lSearchDidYouMean?.visibility = View.GONE
                binding?.lVariants?.visibility = View.GONE
                binding?.lRecent?.visibility = View.GONE
                binding?.lSearchSuggestions?.visibility = View.GONE
                if (ProductShowcaseFragment.identifierAldabex == "aldabex") {
                    AldabexEventManager.shared.ftrSDKActionTypeSearchQuery(context)
                }
                val intent = Intent(mContext?.get(), ProductSearchResultsActivity::class.java)
                intent.putExtra("search.products.suggestion.item.name", v.text.toString())
                startActivityForResult(
                    intent,
                    REQUEST_SEARCH_CODE
                )
            }
            // Returning false leaves the editor action unconsumed, so the default handling still
            // runs after the search starts.
            false
        }
        DataHelper.clearSearchText(binding?.searchField, binding?.imgClearText)
        binding?.searchField?.hint = "${resources.getString(R.string.hint_search)} ${getString(R.string.lbl_you_may_be_interested)}"
        // Clearing the text goes through the TextWatcher below with an empty string, which hides
        // the panels and the clear button.
        binding?.imgClearText?.setOnClickListener { v ->
            binding?.searchField?.text?.clear()
        }
        // The filter row, the filters label and the sort row all open the same FiltersActivity
        // screen.
        binding?.rFilters?.setOnClickListener{ filters() }
        binding?.clearAll?.setOnClickListener { clearAll() }
        binding?.lFilters?.setOnClickListener { filters() }
        binding?.lSort?.setOnClickListener { filters() }
        binding?.searchField?.addTextChangedListener(object : TextWatcher {
            // s is the text before the change, so the panels are hidden here only when the field
            // was empty before this edit.
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                if(s.toString().length == 0) {
                    binding?.lSuggestions?.visibility = View.GONE
                    binding?.lSearchDidYouMean?.visibility = View.GONE
                    binding?.lVariants?.visibility = View.GONE
                    binding?.lRecent?.visibility = View.GONE
                    binding?.lSearchSuggestions?.visibility = View.GONE
                }
            }

            // The clear button is shown exactly when the field has text.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if(s.toString().length == 0) {
                    binding?.lSuggestions?.visibility = View.GONE
                    binding?.lSearchDidYouMean?.visibility = View.GONE
                    binding?.lVariants?.visibility = View.GONE
                    binding?.lRecent?.visibility = View.GONE
                    binding?.lSearchSuggestions?.visibility = View.GONE
                    binding?.imgClearText?.visibility = View.GONE
                } else {
                    binding?.imgClearText?.visibility = View.VISIBLE
                }
            }

            // Under three characters the panels are hidden and no request is scheduled. From three
            // on, each edit replaces the pending request. Typing "mil" then "milk" within the
            // delay posts a runnable for "mil", removes it on the next key, and only the "milk"
            // runnable runs after productSearchWaitTimeMilliseconds.
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().length < 3) {
                    binding?.lSuggestions?.visibility = View.GONE
                    binding?.lSearchDidYouMean?.visibility = View.GONE
                    binding?.lVariants?.visibility = View.GONE
                    binding?.lRecent?.visibility = View.GONE
                    binding?.lSearchSuggestions?.visibility = View.GONE
                } else {
                    // The wait time is reread only when no runnable exists, which is the state
                    // after a response or an error clears searchRunnable.
                    if (searchRunnable == null) {
                        setSearchRunnable(s)
                        setSearchWaitTime()
                    } else {
                        // Drops the earlier pending runnable so that only the latest text reaches
                        // the server.
                        searchHandler.removeCallbacks(searchRunnable!!)
                        setSearchRunnable(s)
                    }
                    searchHandler.postDelayed(searchRunnable!!, productSearchWaitTimeMilliseconds)
                }
            }
        })
        // Only RESULT_OK applies a filter result; a cancelled filters screen leaves filtersIntent
        // and the list unchanged.
        filtersLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                filtersIntent = result.data
                handleFiltersResult(filtersIntent)
            }
        }

        // Starts with an empty search field and closes any open dropdown.
        clearSearchFocus()
        // An empty query uses the built-in sort options; otherwise the options come from the
        // product search provider configuration.
        if (DataHelper.isNullOrEmpty(queryvalue)) {
            setDefaultProductSearchFilters()
        } else {
            getProductSearchProviderApiCall()
        }
        // Starts the first load after the listeners are in place, so the views exist when the
        // callbacks run.
        setupView()
        return binding?.root
    }

    /**
     * Writes the chosen filter names from filtersIntent into the filters label, for example
     * "Organic", "Local" as "Organic, Local". A missing or empty list resets the label and sort
     * options. When filtersIntent is null, nothing changes.
     */
    private fun setCheckedFilterText() {
        if (filtersIntent != null && filtersIntent!!.hasExtra("filters.names.list")) {
            namesList = filtersIntent!!.getStringArrayListExtra("filters.names.list")
            if (namesList != null && namesList!!.size > 0) {
                binding?.addFilter?.visibility = View.GONE
                var names = ""

                // A separator follows every name except the last, so one name appears alone with
                // no trailing comma.
                for (i in namesList!!.indices) {
                    val name =
                        if (i == namesList!!.size - 1) namesList!![i] else "${namesList!![i]}, "
                    names += name
                }
                if (binding?.filters != null) {
                    binding?.filters?.text = names
                    binding?.filters?.visibility = View.VISIBLE
                    binding?.clearAll?.visibility = View.VISIBLE
                }
            } else clearFilterText()
        } else if (filtersIntent != null && !filtersIntent!!.hasExtra("filters.names.list")) {
            clearFilterText()
        }
    }

    /**
     * Removes every filter, restores the default label and sort options, and reloads the list from
     * the first page.
     */
    fun clearAll() {
        namesList = ArrayList()
        filtersIntent = null
        clearFilterText()
        setupView()
    }

    /**
     * Chooses the user-products request for type and passes it to stage one. TYPE_BUYS pages with
     * limit and skip. TYPE_UPSELL sends no paging but forwards the fulfillment type and shopping
     * list ids found in the arguments. Any other type logs and passes a null request.
     */
    private fun load(listener: LoadListener) {
        binding?.noResults?.visibility = View.GONE
        binding?.loadingOverlay?.visibility = View.VISIBLE
        // Starts from the common request parameters from getParams and adds the fields for this
        // type.
        val params = getParams()

        mContext?.get()?.let {
            val userProductsObservable: Observable<UserProducts>? = when (type) {
                TYPE_BUYS -> {
                    // With PAGE_SIZE 100, the third page is requested with limit 100 and skip 200.
                    params["limit"] = limit.toString()
                    params["skip"] = skip.toString()
                    VelrivelServiceUsers.getUserProductBuys(it, storeId, params)
                }

                TYPE_UPSELL -> {
                    // Each id is added only when the argument bundle holds it, so a missing key
                    // sends no parameter instead of an empty one.
                    arguments?.let { bundle ->
                        bundle.getString("order.fulfillment_type_id")
                            ?.let { params.put("for_fulfillment_type_id", it) }
                        bundle.getString("list.shopping_list_id")
                            ?.let { params.put("for_shopping_list_id", it) }
                    }
                    VelrivelServiceUsers.getUserProductUpsell(it, storeId, params)
                }

                else -> {
                    Log.d("UserProductBuysFragment", "Unhandled type")
                    null
                }
            }
            loadProducts(userProductsObservable, listener)
        }

    }

    /**
     * Stage one: resolves the user-products request into a list of product ids. A null or empty
     * result shows the no-results view and ends there without calling listener, so the previous
     * adapter stays in place. An error shows a dialog, using the server message when there is one.
     */
    private fun loadProducts(userProductsObservable: Observable<UserProducts>?, listener: LoadListener) {
        isLoading = true
        subscriptionCall = VelrivelService.service(
            userProductsObservable,
            {
                // Releases this request's subscription. subscriptionCall is reassigned by stage
                // two right after.
                subscriptionCall?.unsubscribe()
                isLoading = false
                userProducts = it
                val productIds = ArrayList<String>()
                val userProductItems = it?.getItems()
                if (userProductItems == null || userProductItems.isEmpty()) {
                    binding?.loadingOverlay?.visibility = View.GONE
                    binding?.progressBar?.visibility = View.GONE
                    binding?.noResults?.visibility = View.VISIBLE
                    // Leaves the success lambda early, skipping stage two and the listener.
                    return@service
                } else {
                    for (item in userProductItems) {
                        productIds.add(item.getProductId())
                    }
                }
                binding?.noResults?.visibility = View.GONE
                // The ArrayList argument selects the second overload, which is stage two.
                loadProducts(productIds, listener);
            },
            {
                isLoading = false
                binding?.loadingOverlay?.visibility = View.GONE
                binding?.progressBar?.visibility = View.GONE
                binding?.noResults?.visibility = View.VISIBLE
                AlertDialogs.simpleErrorDialog(
                    mContext?.get(),
                    it?.getErrorMessage() ?: "Unable to load products."
                ).show()
            });
    }

    /**
     * Stage two: fetches the items of the user's last used shopping list and the details for
     * productIds with the current filter parameters. Both results arrive together in one callback.
     * The products are marked with favorite and list state before listener runs. On error, only
     * the no-results view is shown and listener is not called.
     */
    private fun loadProducts(productIds: ArrayList<String>, listener: LoadListener?) {
        isLoading = true
        binding?.loadingOverlay?.visibility = View.VISIBLE
        // Uses the user cached by setupView, or else reads the session from Preferences.
        val userMe = user ?: Preferences.getUserMeSessions(mContext?.get())
        val shoppingListId = userMe?.lastUsedShoppingListId

        val map = HashMap<String, String>()
        // The filter choices from filtersIntent go into the product request only; the shopping
        // list request takes none.
        DataHelper.addFilterParams(requireContext(), map, filtersIntent)
        val shoppingListItemsObservable =
            VelrivelServiceLists.getShoppingListItems(
                mContext?.get(),
                storeId,
                shoppingListId
            )

        val productList = VelrivelServiceProducts.getProductsByIds(requireContext(), storeId, productIds, map)

        subscriptionCall = NetworkRequest.asyncZipTaskForTwo(
            shoppingListItemsObservable,
            productList,
            {
                isLoading = false
                binding?.loadingOverlay?.visibility = View.GONE
                binding?.progressBar?.visibility = View.GONE
                // object1 and object2 follow the order the two requests were passed in, so
                // swapping the arguments would swap these casts.
                shoppingListItems = it.object1 as ShoppingListItems
                products = it.object2 as Products
                // Runs before listener, so the adapter built or refreshed there sees the list
                // quantities and favorites.
                DataHelper.updateProductsWithFavAndListItems(products?.getItems(), shoppingListItems)
                listener?.onLoad();
            },
            {
                isLoading = false
                binding?.loadingOverlay?.visibility = View.GONE
                binding?.progressBar?.visibility = View.GONE
                binding?.noResults?.visibility = View.VISIBLE
            })
    }

    /**
     * Builds a new ProductListAdapter from the current products, list items and user products,
     * installs it, and replaces the scroll listener. It is called after each load that goes
     * through setupView, the end-of-list scroll, or onRefresh when there is no adapter yet.
     */
    private fun setUpRecyclerView() {
        // The previous adapter, if any, redraws once before it is replaced.
        adapter?.get()?.notifyDataSetChanged();
        val config: ImageConfig? = Preferences.getUserStore(mContext?.get())?.getImageConfig()
        // Dispatches row actions by the type string. "description" opens the product detail,
        // "remove" deletes the list item, "subtract" and "addmore" send the current quantity minus
        // or plus one quantity step, and "add" creates a list item. For example, quantity 2 with
        // step 1 sends 1 for subtract and 3 for addmore.
        val listener =
            ProductListAdapter.OnItemClickListener { viewHolder: ProductListAdapter.ProductListViewHolder?, product, type, pos ->
                val params = getParams()
                val quantityIncrement = DataHelper.productQuantityStep(product.getQuantityStep())
                // The quantity comes from the shoppingListItems of the last stage-two load,
                // updated only when a load reruns.
                val currentQty = product.getQuantityInTheList(shoppingListItems)
                // The row's own overlay is shown during that row's request. The non-null
                // assertions below require the row layout to contain it.
                val loadingOverlay: LinearLayout? =
                    viewHolder?.itemView?.findViewById(R.id.loading_overlay)
                when (type) {
                    "description" -> {
                        val productDetailIntent =
                            Intent(mContext?.get(), ProductDetailActivity::class.java)
                        productDetailIntent.putExtra("product", product as Parcelable)
                        // Returning from the detail screen reloads the list through
                        // activityResultLauncher.
                        activityResultLauncher.launch(productDetailIntent)
                    }

                    "remove" -> productDelete(product, params, loadingOverlay!!, pos)
                    "subtract" -> {
                        params["quantity"] = (currentQty - quantityIncrement!!).toString()
                        val msgSnackBar = resources.getString(R.string.msg_removed_from_list)
                        productUpdate(
                            product,
                            params,
                            loadingOverlay!!,
                            pos,
                            msgSnackBar
                        )
                    }

                    "addmore" -> {
                        params["quantity"] = (currentQty + quantityIncrement!!).toString()
                        val msgSnackBar = resources.getString(R.string.msg_added_to_list)
                        productUpdate(
                            product,
                            params,
                            loadingOverlay!!,
                            pos,
                            msgSnackBar
                        )
                    }

                    "add" -> productAdd(product, params, loadingOverlay!!, pos)
                    else -> Log.w("com.velrivel.android", "Invalid type")
                }
            }
        val adapter = ProductListAdapter(
            mContext?.get(),
            config,
            products,
            shoppingListItems,
            userProducts,
            R.layout.product_list_item,
            listener
        )

        // The RecyclerView holds the adapter strongly; this field holds it only weakly.
        this.adapter = WeakReference(adapter)
        binding?.productsGrid?.setAdapter(this.adapter?.get())
        // Each rebuild would otherwise add another listener, and each one would raise skip on the
        // same scroll.
        binding?.productsGrid?.clearOnScrollListeners()
        // When the last item of a full page is fully visible and no load is running, skip grows by
        // one page, the next page is loaded and the list is rebuilt from it.
        binding?.productsGrid?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager? ?: return
                // Ignoring scrolls while a request runs keeps one end-of-list reach from advancing
                // skip more than once. Only a downward scroll counts: the call that follows each
                // layout (dy 0) would otherwise rebuild a list that fits on screen without end.
                if (isLoading || dy <= 0) return
                val lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                val currentAdapter = this@UserProductsFragment.adapter?.get()
                // With a full page of 100 ids and row 99 fully visible, skip goes from 0 to 100. A
                // page of 37 ids never matches the size test, so paging stops after it.
                if (currentAdapter != null && lastVisibleItemPosition == currentAdapter.itemCount - 1
                    && userProducts?.getItems()?.size == PAGE_SIZE) {
                    skip += PAGE_SIZE;
                    // The adapter is replaced only when the response arrives, not while the
                    // RecyclerView is still dispatching this scroll event.
                    load { setUpRecyclerView() }
                }
            }
        })
    }

    /**
     * Registered as a property initializer, so registration happens while the fragment is being
     * constructed. Every return from the detail screen, whatever its result code, reloads the
     * current page when an adapter exists. The lambda reads products and shoppingListItems when
     * load finishes, so updateData gets the new data. Without an adapter, nothing happens.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        adapter?.get()?.let { productListAdapter ->
            userProducts = null
            load{productListAdapter.updateData(products, shoppingListItems)}
        }
    }

    /**
     * Creates a shopping list item with one quantity step for the product. On success it marks the
     * product as in the list with the server's item id and quantity, redraws only its row, shows a
     * snackbar, makes the response's list the active list, and refreshes the cart total. A product
     * with varieties also opens its detail screen.
     */
    private fun productAdd(
        product: Product,
        params: HashMap<String, String>,
        loadingOverlay: LinearLayout,
        position: Int
    ) {
        if (product.hasVarieties()) {
            val intent = Intent(mContext?.get(), ProductDetailActivity::class.java)
            intent.putExtra("product", product as Parcelable)
            activityResultLauncher.launch(intent)
        }

        params.put("product_id", product.getId())
        // An empty string is sent when the user has no last used list.
        val shoppingListId = user?.getLastUsedShoppingListId() ?: ""
        params.put("shopping_list_id", shoppingListId)
        params.put("store_id", product.getStoreId())
        params.put("quantity", DataHelper.productQuantityStep(product.getQuantityStep()).toString())
        loadingOverlay.visibility = View.VISIBLE

        subscriptionCall = VelrivelService.service(
            VelrivelServiceLists.postShoppingListItem(mContext?.get(), params),
            {
                product.setCurrentlySelected(true)
                product.setShoppingListItemId(it.getId())
                product.setIsInTheList(true)
                product.setQuantityInTheList(it.getQuantity())
                adapter?.get()?.notifyItemChanged(position)

                val msgSnackBarUnit = DataHelper.productQuantityStepForMsg(product.getQuantityStep())
                val msgSnackBarSize = product.getSize()
                val msgSnackBarName = product.getName()
                val msgSnackBarAdded = getString(R.string.msg_added_to_list)
                // Unit, size, name and the added message in that order, with the unit joined
                // directly to the size.
                val msgSnackBar =
                    "$msgSnackBarUnit$msgSnackBarSize $msgSnackBarName $msgSnackBarAdded"

                AlertDialogs.showSnackbar(
                    binding?.root?.rootView,
                    msgSnackBar
                )
                // updateShoppingList reads this id next, so the cart total comes from the list the
                // item was added to.
                Preferences.setActiveListId(mContext?.get(), it.getShoppingListId())
                loadingOverlay.visibility = View.GONE
                updateShoppingList()
            },
            {
                AlertDialogs.simpleErrorDialog(mContext?.get(), it?.getErrorMessage() ?: "Unknown error.")
                    .show()
                loadingOverlay.visibility = View.GONE
            })
    }

    /**
     * Sets the quantity of the product's existing shopping list item to params["quantity"], chosen
     * by the caller. Success handling matches productAdd, except that the snackbar uses the
     * message passed in.
     */
    private fun productUpdate(
        product: Product,
        params: HashMap<String, String>,
        loadingOverlay: LinearLayout,
        position: Int,
        msgSnackBar: String
    ) {
        if (product.hasVarieties()) {
            val intent = Intent(mContext?.get(), ProductDetailActivity::class.java)
            intent.putExtra("product", product as Parcelable)
            activityResultLauncher.launch(intent)
        }

        // The same identifying fields as productAdd, with the quantity already set by the caller.
        params.put("product_id", product.getId())
        val shoppingListId = user?.getLastUsedShoppingListId() ?: ""
        params.put("shopping_list_id", shoppingListId)
        params.put("store_id", product.getStoreId())
        loadingOverlay.visibility = View.VISIBLE

        subscriptionCall = VelrivelService.service(
            VelrivelServiceLists.updateShoppingListItem(
                mContext?.get(),
                params,
                product.getShoppingListItemId()
            ),
            {
                product.setCurrentlySelected(true)
                product.setShoppingListItemId(it.getId())
                product.setIsInTheList(true)
                product.setQuantityInTheList(it.getQuantity())
                adapter?.get()?.notifyItemChanged(position)

                val msgSnackBarUnit = DataHelper.productQuantityStepForMsg(product.getQuantityStep())
                val msgSnackBarSize = product.getSize()
                val msgSnackBarName = product.getName()
                // Reads the parameter before the local declared next shadows the name msgSnackBar.
                val msgSnackBarUpdated = msgSnackBar
                val msgSnackBar =
                    "$msgSnackBarUnit$msgSnackBarSize $msgSnackBarName $msgSnackBarUpdated"

                AlertDialogs.showSnackbar(
                    binding?.root?.rootView,
                    msgSnackBar
                )
                Preferences.setActiveListId(mContext?.get(), it.getShoppingListId())
                loadingOverlay.visibility = View.GONE
                updateShoppingList()
            },
            {
                AlertDialogs.simpleErrorDialog(mContext?.get(), it?.getErrorMessage() ?: "Unknown error.")
                    .show()
                loadingOverlay.visibility = View.GONE
            })
    }

    /**
     * Deletes the product's shopping list item. On success it marks the product as no longer in
     * the list with quantity 0.0, redraws its row, shows a snackbar with the product name and
     * refreshes the cart total. Unlike add and update, it does not change the active list id.
     */
    private fun productDelete(
        product: Product,
        params: HashMap<String, String>,
        loadingOverlay: LinearLayout,
        position: Int
    ) {
        params.put("product_id", product.getId())
        val shoppingListId = user?.getLastUsedShoppingListId() ?: ""
        params.put("shopping_list_id", shoppingListId)
        params.put("store_id", product.getStoreId())
        loadingOverlay.visibility = View.VISIBLE

        subscriptionCall = VelrivelService.service(
            VelrivelServiceLists.deleteShoppingListItem(
                mContext?.get(),
                params,
                product.getShoppingListItemId()
            ),
            {
                product.setCurrentlySelected(false)
                product.setShoppingListItemId(null)
                product.setIsInTheList(false)
                product.setQuantityInTheList(0.0)
                adapter?.get()?.notifyItemChanged(position)

                val msgSnackBarName = product.getName()
                val msgSnackBarUpdated = getString(R.string.msg_removed_from_list)
                val msgSnackBar =
                    "$msgSnackBarName $msgSnackBarUpdated"

                AlertDialogs.showSnackbar(binding?.root?.rootView, msgSnackBar)
                loadingOverlay.visibility = View.GONE
                updateShoppingList()
            },
            {
                AlertDialogs.simpleErrorDialog(mContext?.get(), it?.getErrorMessage() ?: "Unknown error.")
                    .show()
                loadingOverlay.visibility = View.GONE
            })
    }

    /**
     * Hides the pull spinner at once and shows progress through the loading overlay instead. The
     * page at the current skip is fetched again, and an existing adapter receives the new data;
     * otherwise a new adapter is built.
     */
    override fun onRefresh() {
        binding?.swipeContainer?.isRefreshing = false
        adapter?.get()?.let { productListAdapter ->
            load {productListAdapter.updateData(products, shoppingListItems)}
        } ?: load { setUpRecyclerView() }
    }

    /**
     * Cancels the request last stored in subscriptionCall so its callbacks do not update the views
     * being destroyed.
     */
    override fun onDestroyView() {
        subscriptionCall?.unsubscribe()
        super.onDestroyView()
    }

    /**
     * Fetches the active shopping list and posts its item quantity total as a sticky
     * CartUpdateEvent. Being sticky, the event also reaches subscribers that register later.
     * Errors are only printed.
     */
    private fun updateShoppingList() {
        if (mContext?.get() != null) {
            val actvListId = Preferences.getActiveListId(mContext?.get());
            val params = getParams();
            subscriptionCall = VelrivelService.service(VelrivelServiceLists.getShoppingListWithId(
                mContext?.get(),
                params,
                actvListId
            ), {
                if(it != null) {
                    EventBus.getDefault().postSticky(CartUpdateEvent(it.getItemQuantityTotal().toString()))
                }
            }, {
                it?.printStackTrace()
            })
        }
    }

    /**
     * Opens FiltersActivity prefilled with the previous choices. Each flag is copied with a
     * default of false when absent, and the sort is copied only when one was chosen. The result is
     * handled by filtersLauncher.
     */
    fun filters() {
        val intent = Intent(requireActivity(), FiltersActivity::class.java)
        // Source 1 is passed to the filters screen as given; its meaning lies in FiltersActivity.
        intent.putExtra("filter.source", 1)
        if (filtersIntent != null) {
            intent.putExtra("filter.featured", filtersIntent!!.getBooleanExtra("filter.featured", false))
            intent.putExtra("filter.just_for_me", filtersIntent!!.getBooleanExtra("filter.just_for_me", false))
            intent.putExtra("filter.purchased_by_me", filtersIntent!!.getBooleanExtra("filter.purchased_by_me", false))
            intent.putExtra("filter.my_favorites", filtersIntent!!.getBooleanExtra("filter.my_favorites", false))
            intent.putExtra("filter.on_sale", filtersIntent!!.getBooleanExtra("filter.on_sale", false))
            intent.putExtra("filter.store_specials", filtersIntent!!.getBooleanExtra("filter.store_specials", false))
            intent.putExtra("filter.has_digital_coupons", filtersIntent!!.getBooleanExtra("filter.has_digital_coupons", false))
            intent.putExtra("filter.include_out_of_stock", filtersIntent!!.getBooleanExtra("filter.include_out_of_stock", false))
            intent.putExtra("filter.include_in_stock", filtersIntent!!.getBooleanExtra("filter.include_in_stock", false))
            intent.putExtra("filter.my_digital_coupons", filtersIntent!!.getBooleanExtra("filter.my_digital_coupons", false))
            intent.putExtra("filter.available_unclipped", filtersIntent!!.getBooleanExtra("filter.available_unclipped", false))
            intent.putExtra("filter.redeemed_by_me", filtersIntent!!.getBooleanExtra("filter.redeemed_by_me", false))
            if (filtersIntent!!.hasExtra("filter.sort"))
                intent.putExtra("filter.sort", filtersIntent!!.getStringExtra("filter.sort"))
        }
        filtersLauncher.launch(intent)
    }

    /**
     * Removes focus, empties the text and closes the dropdown of the search field.
     */
    private fun clearSearchFocus() {
        binding?.searchField?.clearFocus()
        binding?.searchField?.text?.clear()
        binding?.searchField?.dismissDropDown()
    }

    /**
     * Hides the filter names and clear control, shows the add-filter prompt again, and restores
     * the default sort options, which also updates the sort label.
     */
    private fun clearFilterText() {
        setDefaultProductSearchFilters()
        binding?.filters?.visibility = View.GONE
        binding?.filters?.text = ""
        binding?.clearAll?.visibility = View.GONE
        binding?.addFilter?.visibility = View.VISIBLE
    }

    /**
     * Builds the runnable that fetches suggestions for s. It cancels the previous suggestion
     * request, hides every panel, prepares the four suggestion lists, shows the spinner, requests
     * the suggestion JSON for storeId, and fills the panels from the keys present in the response.
     * Both the success and error paths clear searchRunnable.
     */
    private fun setSearchRunnable(s: Editable?) {
        searchRunnable = Runnable {
            subscriptionSearch?.unsubscribe()
            // Empty or null text only hides the panels and sends no request.
            if (s == null || s.toString().length == 0) {
                binding?.lSuggestions?.visibility = View.GONE
                binding?.lSearchDidYouMean?.visibility = View.GONE
                binding?.lVariants?.visibility = View.GONE
                binding?.lRecent?.visibility = View.GONE
                binding?.lSearchSuggestions?.visibility = View.GONE
            } else {
                binding?.lSuggestions?.visibility = View.GONE
                binding?.lSearchDidYouMean?.visibility = View.GONE
                binding?.lVariants?.visibility = View.GONE
                binding?.lRecent?.visibility = View.GONE
                binding?.lSearchSuggestions?.visibility = View.GONE

                // The no-argument adapter replaces whatever the four lists showed before, until
                // the response installs per-section adapters.
                var productSearchSuggestionsAdapter = SearchSuggestionsValueCustomAdapter()
                val layoutManager = LinearLayoutManager(mContext?.get())
                layoutManager.orientation = androidx.recyclerview.widget.LinearLayoutManager.VERTICAL
                binding!!.suggestonsRv.layoutManager = layoutManager
                binding!!.suggestonsRv.isNestedScrollingEnabled = false
                (Objects.requireNonNull(
                    binding!!.suggestonsRv.itemAnimator
                ) as SimpleItemAnimator).supportsChangeAnimations = false
                binding!!.suggestonsRv.adapter = productSearchSuggestionsAdapter

                var layoutManager1 = LinearLayoutManager(mContext?.get())
                layoutManager.orientation = androidx.recyclerview.widget.LinearLayoutManager.VERTICAL
                binding!!.didYouMeanRv.layoutManager = layoutManager1
                binding!!.didYouMeanRv.isNestedScrollingEnabled = false
                (Objects.requireNonNull(
                    binding!!.didYouMeanRv.itemAnimator
                ) as SimpleItemAnimator).supportsChangeAnimations = false
                binding!!.didYouMeanRv.adapter = productSearchSuggestionsAdapter

                var layoutManager2 = LinearLayoutManager(mContext?.get())
                layoutManager.orientation = androidx.recyclerview.widget.LinearLayoutManager.VERTICAL
                binding!!.variantsRv.layoutManager = layoutManager2
                binding!!.variantsRv.isNestedScrollingEnabled = false
                (Objects.requireNonNull(
                    binding!!.variantsRv.itemAnimator
                ) as SimpleItemAnimator).supportsChangeAnimations = false
                binding!!.variantsRv.adapter = productSearchSuggestionsAdapter

                var layoutManager3 = LinearLayoutManager(mContext?.get())
                layoutManager.orientation = androidx.recyclerview.widget.LinearLayoutManager.VERTICAL
                binding!!.recentRv.layoutManager = layoutManager3
                binding!!.recentRv.isNestedScrollingEnabled = false
                (Objects.requireNonNull(
                    binding!!.recentRv.itemAnimator
                ) as SimpleItemAnimator).supportsChangeAnimations = false
                binding!!.recentRv.adapter = productSearchSuggestionsAdapter

                if (binding?.pbLoadingIndicator != null)
                    binding?.pbLoadingIndicator?.visibility = View.VISIBLE

                val jsonObservable =
                    VelrivelServiceProducts.getProductSearchSuggestionsJson(
                        mContext?.get(),
                        storeId,
                        s.toString()
                    )

                // A response fills each section only for the keys it contains. Sections whose key
                // is absent stay hidden from the reset above.
                subscriptionSearch = VelrivelService.service(jsonObservable,
                    {
                        binding?.pbLoadingIndicator?.visibility = View.GONE

                        // The surrounding panel is shown when at least one of the three suggestion
                        // keys is present.
                        if (it?.has("q") == true
                            || it?.has("did_you_mean") == true
                            || it?.has("variants") == true
                        ) {
                            binding?.lSearchSuggestions?.visibility = View.VISIBLE
                        }

                        if (it?.has("q") == true) {
                            binding?.lSuggestions?.visibility = View.VISIBLE
                            // Tapping a suggestion hides the panels, tracks and saves the item as
                            // a recent search, and opens the results screen for it, with the
                            // selected department when there is one.
                            val suggestionsAdapter =
                                SearchSuggestionsValueCustomAdapter(it, "q") { item: String ->
                                    (activity as? MainActivity)?.hideSoftKeyboard()
                                    AnalyticsManager.shared?.trackSearchEvent(mContext?.get(), item);
                                    binding?.lSuggestions?.visibility = View.GONE
                                    binding?.lSearchDidYouMean?.visibility = View.GONE
                                    binding?.lVariants?.visibility = View.GONE
                                    binding?.lRecent?.visibility = View.GONE
                                    binding?.lSearchSuggestions?.visibility = View.GONE
                                    binding?.pbLoadingIndicator?.visibility = View.GONE;
                                    DataHelper.saveRecentSearchValues(mContext?.get(), item)
                                    val intent = Intent(mContext?.get(), ProductSearchResultsActivity::class.java)
                                    intent.putExtra("search.products.suggestion.item.name", item)
                                    if (selectedDepartment != null) {
                                        intent.putExtra("department", selectedDepartment as Parcelable)
                                    }
                                    startActivityForResult(intent, REQUEST_SEARCH_CODE)
                                }
                            binding?.suggestonsRv?.adapter = suggestionsAdapter
                        }

                        if (it?.has("did_you_mean") == true) {
                            binding?.lSearchDidYouMean?.visibility = View.VISIBLE
                            val suggestionsAdapter =
                                SearchSuggestionsValueCustomAdapter(
                                    it,
                                    "did_you_mean"
                                ) { item: String ->
                                    (activity as? MainActivity)?.hideSoftKeyboard()
                                    AnalyticsManager.shared?.trackSearchEvent(mContext?.get(), item)
                                    binding?.lSuggestions?.visibility = View.GONE
                                    binding?.lSearchDidYouMean?.visibility = View.GONE
                                    binding?.lVariants?.visibility = View.GONE
                                    binding?.lRecent?.visibility = View.GONE
                                    binding?.lSearchSuggestions?.visibility = View.GONE
                                    binding?.pbLoadingIndicator?.visibility = View.GONE;
                                    DataHelper.saveRecentSearchValues(mContext?.get(), item)
                                    val intent = Intent(mContext?.get(), ProductSearchResultsActivity::class.java)
                                    intent.putExtra("search.products.suggestion.item.name", item)
                                    if (selectedDepartment != null) {
                                        intent.putExtra("department", selectedDepartment as Parcelable)
                                    }
                                    startActivityForResult(intent, REQUEST_SEARCH_CODE)
                                }
                            binding?.didYouMeanRv?.adapter = suggestionsAdapter
                        }

                        if (it?.has("variants") == true) {
                            binding?.lVariants?.visibility = View.VISIBLE
                            val suggestionsAdapter =
                                SearchSuggestionsValueCustomAdapter(
                                    it,
                                    "variants"
                                ) { item: String ->
                                    (activity as? MainActivity)?.hideSoftKeyboard()
                                    AnalyticsManager.shared?.trackSearchEvent(mContext?.get(), item)
                                    binding?.lSuggestions?.visibility = View.GONE
                                    binding?.lSearchDidYouMean?.visibility = View.GONE
                                    binding?.lVariants?.visibility = View.GONE
                                    binding?.lRecent?.visibility = View.GONE
                                    binding?.lSearchSuggestions?.visibility = View.GONE
                                    binding?.pbLoadingIndicator?.visibility = View.GONE;
                                    DataHelper.saveRecentSearchValues(mContext?.get(), item)
                                    val intent = Intent(mContext?.get(), ProductSearchResultsActivity::class.java)
                                    intent.putExtra("search.products.suggestion.item.name", item)
                                    if (selectedDepartment != null) {
                                        intent.putExtra("department", selectedDepartment as Parcelable)
                                    }
                                    startActivityForResult(intent, REQUEST_SEARCH_CODE)
                                }
                            binding?.variantsRv?.adapter = suggestionsAdapter
                        }

                        // Recent searches are read from Preferences on every response, whatever
                        // keys the response holds.
                        val recent_values = Preferences.getRecentSearchValues(mContext?.get())

                        if (!recent_values.isEmpty()) {
                            binding?.lRecent?.visibility = View.VISIBLE
                            var clear = binding?.lRecent?.findViewById<TextView>(R.id.clearRecent)
                            // Copy of the last five entries, independent of the stored list
                            var recentVal = ArrayList<String?>()

                            // Keeps the last five entries. With 8 stored values this copies
                            // indices 3 through 7.
                            if (recent_values.size > 5)
                                recentVal.addAll(recent_values.subList(recent_values.size - 5, recent_values.size))
                            else
                                recentVal.addAll(recent_values)

                            if (recentVal.size == 0) {
                                clear?.visibility = View.GONE;
                            }

                            if(recentVal.size > 0) {
                                clear?.visibility = View.VISIBLE
                                // Clearing empties the list from Preferences, the copy and the
                                // stored values, then hides the recent panel.
                                clear?.setOnClickListener {
                                    recent_values.clear()
                                    recentVal.clear()
                                    Preferences.clearRecentSearchValues(mContext?.get())
                                    binding?.recentRv?.adapter?.notifyDataSetChanged()
                                    clear?.visibility = View.GONE
                                    binding?.lRecent?.visibility = View.GONE
                                }

                                // Tapping a recent entry opens the results screen like the other
                                // sections but does not save the entry again.
                                val recentValuesAdapter =
                                    SearchSuggestionsValueCustomAdapter(
                                        it,
                                        "recent",
                                        recentVal
                                    ) { item: String ->
                                        (activity as? MainActivity)?.hideSoftKeyboard()
                                        AnalyticsManager.shared?.trackSearchEvent(
                                            mContext?.get(),
                                            item
                                        )
                                        binding?.lSuggestions?.visibility = View.GONE
                                        binding?.lSearchDidYouMean?.visibility = View.GONE
                                        binding?.lVariants?.visibility = View.GONE
                                        binding?.lRecent?.visibility = View.GONE
                                        binding?.lSearchSuggestions?.visibility = View.GONE
                                        binding?.pbLoadingIndicator?.visibility = View.GONE;
                                        val intent = Intent(
                                            mContext?.get(),
                                            ProductSearchResultsActivity::class.java
                                        )
                                        intent.putExtra("search.products.suggestion.item.name", item)
                                        if (selectedDepartment != null) {
                                            intent.putExtra("department", selectedDepartment as Parcelable)
                                        }
                                        startActivityForResult(intent, REQUEST_SEARCH_CODE)
                                    }
                                binding?.recentRv?.adapter =
                                    recentValuesAdapter
                            }
                        }
                        // Clearing searchRunnable makes the next edit of three or more characters
                        // reread the wait time through setSearchWaitTime.
                        searchRunnable = null
                    },
                    {
                        binding?.pbLoadingIndicator?.visibility = View.GONE;
                        binding?.lSuggestions?.visibility = View.GONE
                        binding?.lSearchDidYouMean?.visibility = View.GONE
                        binding?.lVariants?.visibility = View.GONE
                        binding?.lRecent?.visibility = View.GONE
                        binding?.lSearchSuggestions?.visibility = View.GONE
                        searchRunnable = null
                    })
            }
        }
    }

    /**
     * Scans every provider configuration item for config.product_search_wait_time_milliseconds and
     * takes each match in turn, so the last matching item wins. With items holding 300 and 800,
     * the delay becomes 800 ms. With no stored configuration, the current value stays.
     */
    private fun setSearchWaitTime() {
        val productSearchSpc: ServiceProviderConfigurations? = Preferences.getProductSearchSpc(context)
        if (productSearchSpc != null && productSearchSpc.getItems() != null && productSearchSpc.getItems().size > 0) {
            for (i in productSearchSpc.getItems().indices) {
                if (productSearchSpc.getItems().get(i) != null && productSearchSpc.getItems().get(i)
                        .getJson() != null
                ) {
                    val jObj: JsonObject = productSearchSpc.getItems().get(i).getJson()
                    if (jObj.has("config")
                        && jObj.getAsJsonObject("config") != null
                        && jObj.getAsJsonObject("config").has("product_search_wait_time_milliseconds")
                        && jObj.getAsJsonObject("config")
                            .get("product_search_wait_time_milliseconds").getAsString() != null
                    ) {
                        productSearchWaitTimeMilliseconds =
                            jObj.getAsJsonObject("config")
                                .get("product_search_wait_time_milliseconds").getAsLong()
                    }
                }
            }
        }
    }

    /**
     * Shows the sort row with the label of the chosen sort. When filtersIntent has filter.sort,
     * the label of the matching identifier is used, and a sort with no match leaves the previous
     * text. With no chosen sort, the first label in insertion order is shown. A null or empty map
     * hides the row and clears its text.
     */
    private fun setFilterText(sortedList: MutableMap<String, String>?) {
        if (sortedList != null && !sortedList.isEmpty()) {
            binding?.lSort?.visibility = View.VISIBLE
            // Looked up before the branch, but used only when no sort was chosen.
            val first = sortedList[sortedList.keys.first()]
            if (filtersIntent != null && filtersIntent!!.hasExtra("filter.sort")) {
                for ((key, value) in sortedList) {
                    if (key == filtersIntent!!.getStringExtra("filter.sort")) binding?.sort?.text =
                        value
                }
            } else {
                binding?.sort?.text = first
            }
        } else {
            binding?.lSort?.visibility = View.GONE
            binding?.sort?.text = ""
        }
    }

    /**
     * Puts the six built-in sort options into sortedList and refreshes the sort label. Without an
     * activity, nothing changes. Entries added earlier from provider configuration remain, and
     * existing keys keep their place in the order.
     */
    private fun setDefaultProductSearchFilters() {
        val resources = mContext?.get()?.resources ?: return
        sortedList["popularity"] = resources.getString(R.string.sort_popularity)
        sortedList["name"] = resources.getString(R.string.sort_alphabetical)
        sortedList["price!"] = resources.getString(R.string.sort_high_to_low)
        sortedList["price"] = resources.getString(R.string.sort_low_to_high)
        sortedList["savings!"] = resources.getString(R.string.sort_savings)
        sortedList["rating!"] = resources.getString(R.string.sort_rating)
        setFilterText(sortedList)
    }

    /**
     * Requests the product search provider configuration for the store. A response goes to
     * getProductSearchResponse; a failure falls back to the built-in sort options.
     */
    fun getProductSearchProviderApiCall() {
        var jsonObservable =
            VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(
                mContext?.get(),
                "product_search_provider",
                "google_search",
                null,
                storeId
            )
        subscriptionCall = VelrivelService.service(jsonObservable,
            {
                getProductSearchResponse(it)
            },
            {
                setDefaultProductSearchFilters()
            })
    }

    /**
     * Reads sort_options only from the first configuration item. A null or empty response uses the
     * defaults. A configuration without config or without sort_options leaves sortedList
     * unchanged.
     */
    fun getProductSearchResponse(spcResponse: ServiceProviderConfigurations?) {
        if (spcResponse != null && spcResponse.getItems() != null && spcResponse.getItems().size > 0) {
                val config = spcResponse.getItems()[0].json
                if (config != null && config.has("config")) {
                    if (config.getAsJsonObject("config").has("sort_options")) {
                        val javaArray = config.getAsJsonObject("config").get("sort_options").asJsonArray;
                        if (javaArray != null) setArraySortOptions(javaArray)
                        else setDefaultProductSearchFilters()
                    }
                }
        } else setDefaultProductSearchFilters()
    }

    /**
     * Adds each option with a non-empty identifier and label, refreshing the sort label after each
     * one. An option with either field empty adds the built-in defaults instead, so the map can
     * hold configured and default entries together. For example, a valid "name" option followed by
     * one with an empty identifier leaves "name" first, then the defaults after it.
     */
    private fun setArraySortOptions(arraySortOptions: JsonArray) {
        for (i in 0 until arraySortOptions.size()) {
            val sortObj = arraySortOptions.get(i).asJsonObject;
            if ((sortObj.get("identifier").asString != "") && (sortObj.get("label").asString != "")) {
                val label: String = sortObj.get("label").asString
                val identifier: String = sortObj.get("identifier").asString
                sortedList[identifier] = label;
                setFilterText(sortedList)
            } else {
                setDefaultProductSearchFilters()
            }
        }
    }

    /**
     * Applies a result from the filters screen. It shows the progress bar, writes the chosen
     * filter names joined with ", " or resets the label when there are none, then reloads from the
     * first page through setupView. The caller has already stored data in filtersIntent, so the
     * reload uses the new filters.
     */
    private fun handleFiltersResult(data: Intent?) {
        // Hidden again by the stage-one or stage-two callbacks once the reload answers.
        binding?.progressBar?.visibility = View.VISIBLE

        if (data != null && data.hasExtra("filters.names.list")) {
            val nameList = data.getStringArrayListExtra("filters.names.list")
            if (nameList != null && nameList.isNotEmpty()) {
                binding?.addFilter?.visibility = View.GONE
                var names = nameList.joinToString(", ")
                binding?.filters?.text = names
                binding?.filters?.visibility = View.VISIBLE
                binding?.clearAll?.visibility = View.VISIBLE
            } else {
                clearFilterText()
            }
        } else {
            clearFilterText()
        }
        setupView()
    }


    /**
     * PAGE_SIZE is the request limit, the step for skip and the size that marks a full page.
     */
    companion object {
        private const val PAGE_SIZE: Int = 100
        const val TYPE_BUYS: Int = 1
        const val TYPE_UPSELL: Int = 2
        private const val ARGUMENT_TYPE = "user_products.type"

        /**
         * Creates the fragment with a new argument bundle that holds only the type.
         */
        @JvmStatic
        fun newInstance(type: Int): UserProductsFragment {
            val fragment = UserProductsFragment()
            val arguments: Bundle = Bundle()
            arguments.putInt(ARGUMENT_TYPE, type)
            fragment.arguments = arguments
            return fragment
        }

        /**
         * Writes the type into the caller's bundle and uses that bundle as the arguments. For
         * TYPE_UPSELL, load reads order.fulfillment_type_id and list.shopping_list_id from it.
         */
        fun newInstance(type: Int, args: Bundle): UserProductsFragment {
            val fragment = UserProductsFragment()
            args.putInt(ARGUMENT_TYPE, type)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * A functional interface, so load can take a trailing lambda. Stage two calls it only after
     * both of its requests succeed.
     */
    private fun interface LoadListener {
        fun onLoad()
    }

    /**
     * Null until the first stage-two load that goes through setUpRecyclerView. While it is null,
     * onRefresh builds an adapter instead of updating one.
     */
    private var adapter: WeakReference<ProductListAdapter>? = null
}
