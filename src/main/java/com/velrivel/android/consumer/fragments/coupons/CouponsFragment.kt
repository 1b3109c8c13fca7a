/*
 * Shows a paged grid of store coupons in one of several modes chosen by fragment arguments: all
 * coupons, reward-point coupons, clipped coupons or special offers. Search, swipe-to-refresh,
 * retry, filter changes and tab visibility all lead into refresh, which zips a departments request
 * with a coupons request, stores the results, rebuilds the grid adapter and picks which empty or
 * error panel to show. Scrolling to the bottom calls refresh in append mode with skip set to the
 * number of coupons held, until that count reaches the server's total. Clipping runs through
 * clipCoupon and then loadCoupon, which mark the held coupon as clipped and may open the detail
 * screen. Loads and clips share one subscription field, so starting either one cancels whichever
 * request is still pending.
 */
package com.velrivel.android.consumer.fragments.coupons

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velrivel.android.consumer.CouponDetailActivity
import com.velrivel.android.consumer.CouponsActivity
import com.velrivel.android.consumer.FiltersActivity
import com.velrivel.android.consumer.LoginActivity
import com.velrivel.android.consumer.MainActivity
import com.velrivel.android.consumer.R
import com.velrivel.android.consumer.adapter.ProductCouponAdapter
import com.velrivel.android.consumer.api.NetworkRequest
import com.velrivel.android.consumer.api.response.TwoResponse
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceCoupons
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers
import com.velrivel.android.consumer.databinding.FragmentCouponsBinding
import com.velrivel.android.consumer.helper.AlertDialogs
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.helper.EndlessScrollView
import com.velrivel.android.consumer.helper.AldabexEventManager
import com.velrivel.android.consumer.helper.events.CartUpdateEvent
import com.velrivel.android.consumer.model.coupons.Coupon
import com.velrivel.android.consumer.model.coupons.Coupons
import com.velrivel.android.consumer.model.departments.Department
import com.velrivel.android.consumer.model.error.ResponseError
import com.velrivel.android.consumer.model.rewards.Rewards
import com.velrivel.android.consumer.model.shopping.ShoppingList
import com.velrivel.android.consumer.model.shopping.ShoppingLists
import com.velrivel.android.consumer.utils.ParamsKt
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import org.greenrobot.eventbus.EventBus
import rx.Subscription
import java.io.Serializable
import java.lang.ref.WeakReference

/**
 * Displays a list of Coupons for the current store.
 * Using the VelrivelService library, querying the Velrivel service with a store ID and search query returns the list information.
 * Using a recycler view grid adapter list to arrange the results.
 * Shows list information and lets the user see further details or clip a coupon.
 */

class CouponsFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, EndlessScrollView.EndlessScrollListener {
    /**
     * View binding inflated in onCreateView; every method that touches views relies on it, so none
     * of them may run before onCreateView.
     */
    private lateinit var binding: FragmentCouponsBinding
    private lateinit var context: WeakReference<Context>

    private var coupon: Coupon? = null
    /**
     * Compared against the literal "aldabex" when a search is submitted, to decide whether a
     * search event is reported; stays "" when no identifier is stored.
     */
    private var identifierAldabex: String? = ""
    /**
     * Only the first list is used: its id goes to the detail screen as "list_id", or "" when there
     * are no lists.
     */
    private var shoppingLists: ShoppingLists? = null
    /**
     * The coupons currently shown. A fresh load replaces it, an append load adds the new page's
     * items to it, and clipping edits its items by position.
     */
    private var coupons: Coupons? = null
    /**
     * Holds the first zipped response; refresh reads it only for the user's points balance.
     */
    private var departments: Coupons? = null
    /**
     * Display names of the active filters, joined with commas into the filter label by
     * refreshFilters.
     */
    private var namesList: ArrayList<String>? = ArrayList()

    /**
     * current search query
     */
    private var query: String? = null
    /**
     * The one pending network request: the zipped load from refresh or a clip from clipCoupon.
     * Each new request cancels the previous one, and onDestroyView cancels whatever is left.
     */
    private var subscriptionCall: Subscription? = null

    /**
     * number of loaded coupons
     */
    private var total = 0
    /**
     * Its id is sent with every coupon request (or "" when null) and passed to the filters screen.
     */
    private var department: Department? = null

    /**
     * adapter used for the coupon items in the recyclerview flow grid
     */
    private var productCouponAdapter: WeakReference<ProductCouponAdapter>? = null

    /*
    couponPoints flag is to show only those coupons which are bought with points. The VelrivelService parameter couponPoints(boolean) manages the parameters
     */
    private var couponPoints = false
    private var fromActivity = false

    /*
    mySpecialOffers flag loads the clipped coupons and hides the search bar
     */
    private var mySpecialOffers = false

    /*
    showClipped is a flag to show only clipped coupons. VelrivelService parameters will handle this too
     */
    private var showClipped = false

    /*
    clippedSelected and showAllSelected track which coupon set is selected
     */
    private var clippedSelected = false
    private var showAllSelected = false
    /**
     * Offset sent to the coupon request. It is reset to 0 for new searches and pulls, and set to
     * the number of held coupons when the list is scrolled to the bottom.
     */
    private var skip = 0
    /**
     * Id of the user's saved store, or "" when none is saved; it is read again on retry and on
     * pull-to-refresh.
     */
    private var storeId: String? = null
    /**
     * Carries every active filter as intent extras; null means no filters. refresh copies it into
     * request parameters, and filters() copies it into the intent for the filters screen.
     */
    private var filtersIntent: Intent? = null
    /**
     * Sort options for source 3, as key-to-label pairs; refresh rebuilds it on every call.
     */
    private var sortList: Map<String, String>? = null

    /**
     * Receives the filters chosen in FiltersActivity.
     */
    private val activityResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // The returned intent replaces all earlier filters instead of merging with them.
            filtersIntent = result.data
            refreshFilters()
        }
    }

    /**
     * Receives the coupon and shopping list returned from the coupon detail screen.
     */
    private val couponActivityResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            // Both extras must be present, otherwise the result is ignored completely.
            if (data != null && data.hasExtra("coupon") && data.hasExtra("list")) {
                coupon = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    data.getParcelableExtra("coupon", Coupon::class.java)
                } else {
                    data.getParcelableExtra<Coupon>("coupon")
                }
                // Only a coupon that came back clipped triggers a fresh load (skip is not reset),
                // so the grid shows its new state.
                if (coupon?.isClipped == "true") {
                    refresh(false)
                }
                val shoppingList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    data.getParcelableExtra("list", ShoppingList::class.java)
                } else {
                    data.getParcelableExtra<ShoppingList>("list")
                }
                if (shoppingList != null) {
                    // Sends the list's total item quantity as text to whichever subscribers update
                    // the cart badge.
                    EventBus.getDefault().post(CartUpdateEvent(shoppingList.itemQuantityTotal.toString()))
                }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Only the clipped and special offers pages reload on becoming visible with their view, so
        // they pick up coupons clipped on another page.
        if ((showClipped || mySpecialOffers) && isVisibleToUser && view != null) { //refresh on tab/page when the user swipes view to the necessary fragment
            // The mode flags are reset before loading. With showClipped false but mySpecialOffers
            // true, clippedSelected becomes false, yet refresh still uses the clipped endpoints
            // because it also checks mySpecialOffers.
            clippedSelected = showClipped
            showAllSelected = !showClipped
            refresh(false)
        }
    }

    /**
     * Reads the mode flags and parcelables from the arguments, wires every listener, and then
     * starts the first load, so everything refresh depends on (binding, store id, flags) must be
     * set before the refresh call near the end.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        context = WeakReference(activity)
        binding = FragmentCouponsBinding.inflate(inflater, container, false)
        // Each mode flag defaults to false when the argument is missing, which gives the plain
        // all-coupons mode.
        couponPoints = requireArguments().getBoolean("couponPoints", false)
        fromActivity = requireArguments().getBoolean("fromActivity", false)
        mySpecialOffers = requireArguments().getBoolean("mySpecialOffers", false)
        showClipped = requireArguments().getBoolean("showClipped", false)
        if (Preferences.getFraudPreventionIdentifier(requireContext()) != null) {
            identifierAldabex = Preferences.getFraudPreventionIdentifier(requireContext())
        }
        if (mySpecialOffers) { //hide search bar if my special offers are displayed
            binding.searchField.visibility = View.GONE
        }
        binding.swipeContainer.setOnRefreshListener(this)
        binding.progress.visibility = View.VISIBLE
        // Uses the typed getParcelable on API 33 and later and the older untyped call below that;
        // the same split is used for every parcelable read in this class.
        shoppingLists = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireArguments().getParcelable("fragment.shopping.lists", ShoppingLists::class.java)
        } else {
            requireArguments().getParcelable<ShoppingLists>("fragment.shopping.lists")
        }
        department = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireArguments().getParcelable("department", Department::class.java)
        } else {
            requireArguments().getParcelable<Department>("department")
        }
        binding.gridScrollview.setScrollViewListener(this)
        // A missing saved store gives "", which is still sent to the coupon requests.
        storeId = if (Preferences.getUserStore(requireContext()) != null) {
            Preferences.getUserStore(requireContext()).id
        } else {
            ""
        }
        skip = 0
        total = 0
        showAllSelected = true
        // Reads the department again, this time from the hosting activity's intent; this value
        // replaces the one read from the arguments above and is the one refresh and filters() use.
        department = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) requireActivity().intent.getParcelableExtra("department", Department::class.java) else requireActivity().intent.getParcelableExtra<Department>("department")
        // Only the IME search action starts a search; returning false for any other action lets
        // the default handling run.
        binding.searchField.setOnEditorActionListener { v: TextView, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                binding.searchField.clearFocus()
                if (identifierAldabex == "aldabex") {
                    AldabexEventManager.shared.ftrSDKActionTypeSearchQuery(requireContext())
                }
                if (requireContext() is CouponsActivity) {
                    val couponsActivity = requireContext() as CouponsActivity
                    couponsActivity.hideSoftKeyboard()
                }
                // Reads the query from the field and resets skip, so a new search always starts
                // from the first page.
                query = v.text.toString()
                skip = 0
                refresh(false)
                return@setOnEditorActionListener true
            }
            false
        }
        binding.clearSearchBtn.setTextColor(Theme.getWhiteColor())
        binding.clearSearchBtn.setBackgroundColor(Theme.getPrimaryColor())
        // Clears both the query and the field text, then reloads; skip is not reset here.
        binding.clearSearchBtn.setOnClickListener {
            query = ""
            binding.searchField.clearFocus()
            binding.searchField.setText("")
            if (activity is MainActivity) {
                val mainActivity = activity as MainActivity
                mainActivity.hideSoftKeyboard()
            } else if (activity is CouponsActivity) {
                val couponsActivity = requireContext() as CouponsActivity
                couponsActivity.hideSoftKeyboard()
            }
            refresh(false)
        }
        // Keeps query equal to the field text on every edit, so a later pull, retry or filter
        // change searches the typed text even if search was never pressed.
        binding.searchField.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // An empty field hides the clear icon and any open suggestion drop-down.
                val size = s.toString().length
                if (size == 0) {
                    binding.searchField.dismissDropDown()
                    binding.imgClearText.visibility = View.GONE
                } else {
                    binding.imgClearText.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {
                query = s.toString()
            }
        })
        binding.imgClearText.setOnClickListener { binding.searchField.text.clear() }
        // Reads the saved store again before reloading, so a store chosen since the failed load is
        // used.
        binding.retry.setOnClickListener {
            storeId = if (Preferences.getUserStore(requireContext()) != null) {
                Preferences.getUserStore(requireContext()).id
            } else {
                ""
            }
            refresh(false)
        }
        // Chooses the clipped endpoints when the fragment was created for clipped coupons, then
        // starts the first load.
        clippedSelected = showClipped
        showAllSelected = !clippedSelected
        refresh(false)
        binding.lFilters.setOnClickListener { filters() }
        binding.lSort.setOnClickListener { filters() }
        binding.clearAll.setOnClickListener { clearAll() }

        // handle filters params if available
        if (requireArguments().containsKey("filter.has_filters")) {
            filtersIntent = Intent()
            DataHelper.addCouponFilterParams(filtersIntent, requireArguments())
            refreshFilters()
        }
        return binding.root
    }

    /**
     * Updates the filter label from the names list and then always reloads, even when
     * filtersIntent is null and the labels are left untouched. Example: names ["Featured", "On
     * Sale"] show as "Featured,On Sale" and hide the add-filter button.
     */
    fun refreshFilters() {
        if (filtersIntent != null) {
            if (filtersIntent!!.hasExtra("filters.names.list")) {
                namesList = filtersIntent!!.getStringArrayListExtra("filters.names.list")
                if (namesList != null && !namesList!!.isEmpty()) {
                    binding.addFilter.visibility = View.GONE
                    val filtersString = namesList!!.joinToString(",")
                    binding.filters.text = filtersString
                    binding.filters.visibility = View.VISIBLE
                    binding.clearAll.visibility = View.VISIBLE
                } else {
                    clearFilterText()
                }
            } else {
                clearFilterText()
            }
        }
        refresh(false)
        // Hands the current filters, which may be null, to a hosting CouponsActivity.
        if (activity is CouponsActivity) {
            val couponsActivity = activity as CouponsActivity?
            couponsActivity?.filter = filtersIntent
        }
    }

    /**
     * Builds the intent for the filters screen, copying each current boolean flag (missing ones
     * count as false), the shelf tags and the sort key, so the screen opens showing the active
     * choices.
     */
    fun filters() {
        val filtersIntent = Intent(requireContext(), FiltersActivity::class.java)
        // Source 3 is the same value refresh passes to DataHelper.sortFilters for this screen.
        filtersIntent.putExtra("filter.source", 3)
        if (this.filtersIntent != null) {
            filtersIntent.putExtra("filter.featured", this.filtersIntent!!.getBooleanExtra("filter.featured", false))
            filtersIntent.putExtra("filter.just_for_me", this.filtersIntent!!.getBooleanExtra("filter.just_for_me", false))
            filtersIntent.putExtra("filter.purchased_by_me", this.filtersIntent!!.getBooleanExtra("filter.purchased_by_me", false))
            filtersIntent.putExtra("filter.my_favorites", this.filtersIntent!!.getBooleanExtra("filter.my_favorites", false))
            filtersIntent.putExtra("filter.on_sale", this.filtersIntent!!.getBooleanExtra("filter.on_sale", false))
            filtersIntent.putExtra("filter.store_specials", this.filtersIntent!!.getBooleanExtra("filter.store_specials", false))
            filtersIntent.putExtra("filter.has_digital_coupons", this.filtersIntent!!.getBooleanExtra("filter.has_digital_coupons", false))
            filtersIntent.putExtra("filter.include_out_of_stock", this.filtersIntent!!.getBooleanExtra("filter.include_out_of_stock", false))
            filtersIntent.putExtra("filter.include_in_stock", this.filtersIntent!!.getBooleanExtra("filter.include_in_stock", false))
            filtersIntent.putExtra("filter.my_digital_coupons", this.filtersIntent!!.getBooleanExtra("filter.my_digital_coupons", false))
            filtersIntent.putExtra("filter.available_unclipped", this.filtersIntent!!.getBooleanExtra("filter.available_unclipped", false))
            filtersIntent.putExtra("filter.redeemed_by_me", this.filtersIntent!!.getBooleanExtra("filter.redeemed_by_me", false))
            if (this.filtersIntent!!.hasExtra("filter.shelf_tags")) {
                filtersIntent.putExtra("filter.shelf_tags", this.filtersIntent!!.getStringArrayListExtra("filter.shelf_tags") as Serializable?)
            }
            if (this.filtersIntent!!.hasExtra("filter.sort")) {
                filtersIntent.putExtra("filter.sort", this.filtersIntent!!.getStringExtra("filter.sort"))
            }
        }
        if (department != null) {
            // Only the department id is sent, not the whole object.
            filtersIntent.putExtra("department", department!!.id)
        }
        activityResultLauncher.launch(filtersIntent)
    }

    /**
     * Drops every filter and reloads; skip and the search query are kept.
     */
    fun clearAll() {
        namesList = ArrayList()
        filtersIntent = null
        clearFilterText()
        refresh(false)
    }

    /**
     * Resets the filter and sort labels and shows the add-filter button again; it only changes
     * views, and filtersIntent is left as it is.
     */
    private fun clearFilterText() {
        binding.sort.text = ""
        binding.filters.text = ""
        binding.filters.visibility = View.GONE
        binding.clearAll.visibility = View.GONE
        binding.addFilter.visibility = View.VISIBLE
    }

    /**
     * Loads coupons for the current mode, query, department and filters. With append false the
     * held list is replaced and the full progress bar shows; with append true the new page is
     * added to the held list. Either way a successful load rebuilds the adapter and picks the
     * empty-state panels from the server's total.
     */
    fun refresh(append: Boolean) {
        // Hides every state panel before the request, so only what the callbacks turn on
        // afterwards is visible.
        binding.lNoCouponsAvailable.visibility = View.GONE
        binding.noCouponsTitle.visibility = View.GONE
        binding.checkBackLater.visibility = View.GONE
        binding.tryAllCoupons.visibility = View.GONE
        binding.guestSignIn.visibility = View.GONE
        binding.unableToLoad.visibility = View.GONE
        binding.progressBar4.visibility = if (!append) View.VISIBLE else View.GONE
        binding.swipeContainer.visibility = View.GONE
        binding.lNotFound.visibility = View.GONE
        sortList = DataHelper.sortFilters(requireContext(), 3, false)
        if (sortList != null && !sortList!!.isEmpty()) {
            binding.lSort.visibility = View.VISIBLE
            // The label of the first sort entry is the default. Example: for {"relevance"→"Best
            // Match", "price"→"Price"} the label shown without a chosen sort is "Best Match".
            val defaultValue = sortList!!.toList()[0].second
            // A saved sort key is matched against the entries' keys; if none matches, the label
            // keeps its previous text.
            if (filtersIntent != null && filtersIntent!!.hasExtra("filter.sort")) {
                val sort = filtersIntent!!.getStringExtra("filter.sort")
                for ((first, second) in sortList!!) {
                    if (first == sort) {
                        binding.sort.text = second
                        break
                    }
                }
            } else {
                binding.sort.text = defaultValue
            }
        } else {
            // An empty sort list hides the sort controls, while a null one leaves them as they
            // are; in both cases the filters row is hidden.
            if (sortList != null) {
                binding.lSort.visibility = View.GONE
                binding.sort.text = ""
            }
            binding.rFilters.visibility = View.GONE
        }
        val departmentId: String = department?.id ?: ""
        val params: HashMap<String, String> = ParamsKt().params
        // Reward-point mode adds fixed reward and personalized-sort parameters before the filter
        // parameters are added, so a filter that writes the same key overwrites them.
        if (couponPoints) {
            params["show_reward_coupons"] = "true"
            params["personalized_sort"] = "asc"
            params["sort"] = "personalized"
        }
        DataHelper.addFilterParams(activity, params, filtersIntent)
        // Cancels any earlier load or clip so that only this request's callbacks change the views.
        if (subscriptionCall != null) {
            subscriptionCall!!.unsubscribe()
        }
        // The clipped endpoints are used whenever clipped coupons are selected or the
        // special-offers mode is on, for both the departments request and the coupons request.
        val observable1 = if (!clippedSelected && !mySpecialOffers) {
            VelrivelServiceCoupons.getCouponDepartments(requireContext(), couponPoints, storeId, query, null)
        } else {
            VelrivelServiceCoupons.getClippedCouponDepartments(requireContext(), couponPoints, storeId, query, null)
        }
        //call api here
        val observable2 = if (!clippedSelected && !mySpecialOffers) {
            VelrivelServiceCoupons.getCoupons(requireContext(), storeId, departmentId, -1, skip, query, params)
        } else {
            VelrivelServiceCoupons.getClippedCoupons(requireContext(), storeId, departmentId, -1, skip, query, params)
        }
        // Both requests run together; the success callback gets both results as object1 and
        // object2, and any failure goes to the error callback.
        subscriptionCall = NetworkRequest.asyncZipTaskForTwo(observable1, observable2, { result: TwoResponse<*, *> ->
            if (activity != null && !activity!!.isFinishing) {
                binding.progress.visibility = View.GONE
                binding.progressBar4.visibility = View.GONE

                // set departments
                departments = result.object1 as Coupons
                // The balance appears only in reward-point mode and only when it is zero or more.
                // Example: a balance of 12.5 shows as "12.5", while -1 leaves the label hidden.
                if (departments != null && departments!!.user_points_balance != null) {
                    val balance = departments!!.user_points_balance!!.toFloat()
                    if (couponPoints && balance >= 0) {
                        binding.lblSpecialOffers.visibility = View.VISIBLE
                        binding.txtSpecialOffers.text = balance.toString()
                    }
                }

                // set coupons
                if (append) {
                    // If nothing is held yet, the appended page is not kept, although total is
                    // still updated below.
                    val coupons = result.object2 as Coupons
                    if (this.coupons?.items != null) {
                        this.coupons!!.items.addAll(coupons.items)
                    }
                } else {
                    this.coupons = result.object2 as Coupons
                }
                // The server's count of all matching coupons, so scrolling asks for more while fewer
                // are held.
                total = (result.object2 as Coupons).total
                // Empty clipped or special-offers result: with an empty search field, guests see
                // the sign-in prompt and signed-in users see the no-clipped-coupons text; with a
                // search typed, the not-found panel appears.
                if ((clippedSelected || mySpecialOffers) && total == 0) { //check if any results in the coupons list
                    if (DataHelper.isNullOrEmpty(binding.searchField.text.toString())) {
                        binding.lNotFound.visibility = View.GONE
                        binding.lNoCouponsAvailable.visibility = View.VISIBLE
                        if (Preferences.getGuestLogin(requireContext())) { //check if user was logged in as a guest
                            binding.guestSignIn.visibility = View.VISIBLE
                        } else {
                            binding.guestSignIn.visibility = View.GONE
                            binding.noCouponsTitle.visibility = View.VISIBLE
                            binding.checkBackLater.visibility = View.GONE
                            binding.txtNoCouponsAvailable.setText(R.string.sorry_you_currently_have_no_clipped_coupons)
                            binding.txtNoCouponsAvailable.visibility = View.VISIBLE
                        }
                    } else {

                        // a search returned no results
                        binding.lNoCouponsAvailable.visibility = View.GONE
                        binding.noCouponsTitle.visibility = View.GONE
                        binding.checkBackLater.visibility = View.GONE
                        binding.guestSignIn.visibility = View.GONE
                        binding.lNotFound.visibility = View.VISIBLE
                    }
                }
                // Empty result outside clipped mode. For special offers with clippedSelected false
                // both blocks run, and the panels set here are the ones that remain.
                if (!clippedSelected && total == 0) {
                    binding.lNoCouponsAvailable.visibility = View.VISIBLE
                    if (Preferences.getGuestLogin(requireContext())) {
                        binding.guestSignIn.visibility = View.VISIBLE
                    } else {
                        // An empty result under the just-for-me filter offers the try-all-coupons
                        // button instead of the usual no-coupons text.
                        if (DataHelper.isJustForMe(filtersIntent)) {
                            binding.lNotFound.visibility = View.GONE
                            binding.noCouponsTitle.visibility = View.GONE
                            binding.guestSignIn.visibility = View.GONE
                            binding.checkBackLater.visibility = View.GONE
                            binding.tryAllCoupons.visibility = View.VISIBLE
                            // Clears the filter and reloads the coupons without it.
                            binding.tryAllCoupons.setOnClickListener {
                                filtersIntent = null
                                clearFilterText()
                                refresh(false)
                            }
                            binding.txtNoCouponsAvailable.setText(R.string.no_personalized_results)
                            binding.txtNoCouponsAvailable.visibility = View.VISIBLE
                        } else {
                            if (DataHelper.isNullOrEmpty(binding.searchField.text.toString())) {
                                binding.lNotFound.visibility = View.GONE
                                binding.noCouponsTitle.visibility = View.GONE
                                binding.checkBackLater.visibility = View.VISIBLE
                                binding.txtNoCouponsAvailable.setText(R.string.txt_no_coupons_available)
                                binding.txtNoCouponsAvailable.visibility = View.VISIBLE
                            } else {
                                // a search returned no results
                                binding.lNoCouponsAvailable.visibility = View.GONE
                                binding.noCouponsTitle.visibility = View.GONE
                                binding.checkBackLater.visibility = View.GONE
                                binding.guestSignIn.visibility = View.GONE
                                binding.lNotFound.visibility = View.VISIBLE
                            }
                        }
                    }
                }
                // The grid container stays hidden from the start of refresh unless the server
                // reports at least one coupon.
                if (total != 0) {
                    binding.swipeContainer.visibility = View.VISIBLE
                }
                // Always builds a new adapter over the held list, even for append loads.
                setUpRecyclerViewGrid(false)
            }
        }) { throwable: Throwable? ->
            binding.progress.visibility = View.GONE
            binding.progressBar4.visibility = View.GONE
            // Resetting total stops the scroll listener from asking for more pages after a
            // failure.
            total = 0
            val responseError = AlertDialogs.throwableToResponseError(throwable)
            // A no-connection error shows only the unable-to-load panel with its retry button,
            // without a dialog; every other error shows a dialog, then the same empty-state choice
            // as a successful empty load.
            if (responseError?.errorCode == "app_no_internet_connection") {
                binding.unableToLoad.visibility = View.VISIBLE
            } else {
                if (activity != null && !activity!!.isFinishing) {
                    AlertDialogs.simpleErrorDialog(requireContext(), responseError?.errorMessage
                            ?: getString(R.string.lbl_unable_to_load_coupons)).show()
                    if (!clippedSelected && !mySpecialOffers) {
                        binding.lNoCouponsAvailable.visibility = View.VISIBLE
                        if (Preferences.getGuestLogin(requireContext())) {
                            binding.guestSignIn.visibility = View.VISIBLE
                        } else {
                            if (DataHelper.isJustForMe(filtersIntent)) {
                                binding.lNotFound.visibility = View.GONE
                                binding.noCouponsTitle.visibility = View.GONE
                                binding.checkBackLater.visibility = View.GONE
                                binding.guestSignIn.visibility = View.GONE
                                binding.tryAllCoupons.visibility = View.VISIBLE
                                // In this error path the button clears the filters and rebuilds
                                // the grid from the coupons already held, without starting a new
                                // request; the filter labels are not changed.
                                binding.tryAllCoupons.setOnClickListener {
                                    filtersIntent = null
                                    setUpRecyclerViewGrid(false)
                                }
                                binding.txtNoCouponsAvailable.setText(R.string.no_personalized_results)
                            } else {
                                if (DataHelper.isNullOrEmpty(binding.searchField.text.toString())) { // check if search field is empty
                                    binding.lNotFound.visibility = View.GONE
                                    binding.noCouponsTitle.visibility = View.GONE
                                    binding.guestSignIn.visibility = View.GONE
                                    binding.checkBackLater.visibility = View.VISIBLE
                                    binding.txtNoCouponsAvailable.setText(R.string.txt_no_coupons_available)
                                } else {
                                    // a search returned no results
                                    binding.lNoCouponsAvailable.visibility = View.GONE
                                    binding.noCouponsTitle.visibility = View.GONE
                                    binding.checkBackLater.visibility = View.GONE
                                    binding.guestSignIn.visibility = View.GONE
                                    binding.lNotFound.visibility = View.VISIBLE
                                }
                            }
                        }
                    } else {
                        if (DataHelper.isNullOrEmpty(binding.searchField.text.toString())) { // check if search field is empty
                            binding.lNotFound.visibility = View.GONE
                            binding.lNoCouponsAvailable.visibility = View.VISIBLE
                            if (Preferences.getGuestLogin(requireContext())) {
                                binding.guestSignIn.visibility = View.VISIBLE
                            } else {
                                binding.noCouponsTitle.visibility = View.VISIBLE
                                binding.checkBackLater.visibility = View.GONE
                                binding.guestSignIn.visibility = View.GONE
                                binding.txtNoCouponsAvailable.setText(R.string.sorry_you_currently_have_no_clipped_coupons)
                                binding.txtNoCouponsAvailable.visibility = View.VISIBLE
                            }
                        } else {
                            // a search returned no results
                            binding.lNoCouponsAvailable.visibility = View.GONE
                            binding.noCouponsTitle.visibility = View.GONE
                            binding.checkBackLater.visibility = View.GONE
                            binding.guestSignIn.visibility = View.GONE
                            binding.lNotFound.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    /**
     * With append true the existing adapter is only notified of changes; otherwise a new adapter
     * wraps the held coupons and replaces the grid's adapter.
     */
    fun setUpRecyclerViewGrid(append: Boolean) {
        if (append) {
            productCouponAdapter?.get()?.notifyDataSetChanged()
        } else {
            // Reward-point mode uses the special grid cell layout, and every other mode the basic
            // one.
            val adapter = ProductCouponAdapter(
                    requireContext(),
                    couponPoints,
                    if (couponPoints) R.layout.coupon_grid_special else R.layout.coupon_grid_basic,
                    coupons, object : ProductCouponAdapter.OnItemClickListener {
                override fun onItemClick(item: Coupon, type: String, position: Int) {
                    // A clip tap from a guest opens the sign-in dialog instead of clipping; a
                    // description tap opens the detail screen; any other type is only logged.
                    if (type == "coupon.clip") {
                        if (activity != null && !requireActivity().isFinishing && Preferences.getGuestLogin(requireContext())) {
                            guestDialog()
                        } else {
                            clipCoupon(item, position)
                        }
                    } else if (type == "description") {
                        goToDescription(item, position)
                    } else {
                        Log.w("com.velrivel.android", "Invalid type")
                    }
                }
            })
            productCouponAdapter = WeakReference(adapter)
            // The grid is given the adapter through the weak reference read right after it is
            // created.
            binding.couponGrid.setAdapter(productCouponAdapter!!.get())
            binding.couponGrid.isNestedScrollingEnabled = false
            val itemAnimator = binding.couponGrid.itemAnimator
            // Turns off change animations for the grid's items, so the full redraws after a clip
            // just rebind the cells.
            if (itemAnimator is SimpleItemAnimator) (binding.couponGrid.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
    }

    /**
     * Opens the coupon detail screen through the result launcher, so a coupon clipped there and
     * the updated list come back to the handler above.
     */
    private fun goToDescription(item: Coupon, position: Int) {
        val intent = Intent(requireContext(), CouponDetailActivity::class.java)
        intent.putExtra("coupon", item)
        val listId: String = shoppingLists?.items?.firstOrNull()?.id ?: ""
        intent.putExtra("list_id", listId)
        intent.putExtra("coupon_position", position)
        couponActivityResultLauncher.launch(intent)
    }

    /**
     * Initiates a coupon clipping request. If this was successful, it will update the coupon to show that it's been clipped.
     *
     * @param item     Coupon item to clip
     * @param position Location of item in the list of coupons
     */
    private fun clipCoupon(item: Coupon, position: Int) {
        // Cancels any load still in progress; a clip started during a page load stops that load's
        // callbacks from running.
        if (subscriptionCall != null) {
            subscriptionCall!!.unsubscribe()
        }
        val observable1 = VelrivelServiceCoupons.clipCoupon(requireContext(), item.id)
        subscriptionCall = VelrivelService.service(observable1, { coupon ->
            if (coupons != null && coupons!!.items != null && !coupons!!.items.isEmpty() && position < coupons!!.items.size) {
                // In reward-point mode the points balance is fetched again before the coupon is
                // marked clipped. The clip count is raised whether or not that fetch succeeds;
                // only the balance text needs the fetch.
                if (couponPoints) {
                    val params: HashMap<String, String> = ParamsKt().params
                    val observable2 = VelrivelServiceUsers.getRewards(requireContext(), params)
                    subscriptionCall = VelrivelService.service(observable2, { rewards: Rewards ->
                        binding.txtSpecialOffers.text = rewards.userPointsBalance.toString()
                        if (coupons != null) {
                            coupons!!.user_points_balance = rewards.userPointsBalance
                        }
                        // Example: a clip count of 2 becomes 3.
                        coupons!!.items[position].clipped_count = coupons!!.items[position].clipped_count.toInt() + 1 //increments the clip count of the selected coupon
                        loadCoupon(position, item)
                    }) {
                        coupons!!.items[position].clipped_count = coupons!!.items[position].clipped_count.toInt() + 1
                        loadCoupon(position, item)
                    }
                } else {
                    loadCoupon(position, item)
                }
            }
        }) { error: ResponseError? ->
            if (coupons != null && coupons!!.items != null && !coupons!!.items.isEmpty() && position < coupons!!.items.size && !couponPoints) {
                coupons!!.items[position].isClipped = "false"
                productCouponAdapter?.get()?.notifyDataSetChanged()
            }
            if (activity != null && !activity!!.isFinishing) {
                val message = if (error != null) error.errorMessage else requireContext().getString(R.string.lbl_unable_to_clip_coupon)
                AlertDialogs.simpleErrorDialog(requireContext(), message).show()
            }
        }
    }

    /**
     * Asks a guest user to sign in before clipping coupons
     */
    private fun guestDialog() {

        // alerts user they must sign in
        AlertDialog.Builder(requireContext())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.please_sign_in))
                .setMessage(getString(R.string.please_sign_in_to_add_coupons))
                .setPositiveButton(getString(R.string.btn_txt_sign_in)) { _: DialogInterface?, _: Int ->

                    // clear user information to login to their account
                    DataHelper.clearPreferencesForSignOut(requireContext())
                    // Stored user data is cleared before the login screen opens, so the guest
                    // session ends there.
                    startActivity(Intent(requireContext(), LoginActivity::class.java))
                }
                .setNegativeButton(getString(R.string.cancel), null).show()
    }

    /**
     * Shows successful clipped coupon state and navigates to product information if need
     *
     * @param position Location of item in the list of coupons
     * @param item     Coupon item to clip
     */
    private fun loadCoupon(position: Int, item: Coupon) {
        // Marks the held coupon clipped and redraws the grid, then may open the detail screen as
        // an upsell.
        coupons?.items?.get(position)?.isClipped = "true"
        productCouponAdapter?.get()?.notifyDataSetChanged() // forces the  view to be redrawn, causing the layout manager to request the data generated by the adapter to display all the elements again
        val storeConfiguration = Preferences.getStoreConfiguration(requireContext())
        // The upsell opens only when a store configuration with JSON exists, and is skipped only
        // when disableCouponUpSell is present as a primitive that reads as true. Example: a
        // missing key or false opens it, true skips it. It is started without the result launcher,
        // so nothing comes back from it.
        if (storeConfiguration != null && storeConfiguration.json != null && (!storeConfiguration.json!!.has("disableCouponUpSell") || storeConfiguration.json!!.get("disableCouponUpSell") == null || !storeConfiguration.json!!.get("disableCouponUpSell").isJsonPrimitive || !storeConfiguration.json!!.get("disableCouponUpSell").asBoolean)) {
            val intent = Intent(requireContext(), CouponDetailActivity::class.java)
            intent.putExtra("coupon", item)
            val listId: String = shoppingLists?.items?.firstOrNull()?.id ?: ""
            intent.putExtra("list_id", listId)
            startActivity(intent)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the pending load or clip so its callbacks no longer reach the binding of the
        // destroyed view.
        if (subscriptionCall != null) {
            subscriptionCall!!.unsubscribe()
        }
    }

    override fun onRefresh() { //refresh the screen
        // The swipe spinner stops at once; refresh shows its own progress bar while loading.
        binding.swipeContainer.isRefreshing = false
        // Re-reads the saved store, using "" when none is saved, and starts again from the first
        // page.
        storeId = Preferences.getUserStore(requireContext())?.id ?: ""
        skip = 0
        refresh(false)
    }

    /**
     * Loads the next page when the scroll view reaches its exact bottom and fewer coupons are held
     * than the server reported.
     */
    override fun onScrollChanged(scrollView: EndlessScrollView, x: Int, y: Int, oldX: Int, oldY: Int) {

        // We take the last child in the scroll view
        if (scrollView.childCount <= 0) {
            return
        }
        val view = scrollView.getChildAt(scrollView.childCount - 1)
        // Space left below the visible area. Example: child bottom 2400, height 800, scrollY 1600
        // gives 0, which counts as the bottom. A null child also gives 0.
        val diff = view?.bottom?.minus(scrollView.height + scrollView.scrollY) ?: 0

        // if diff is zero, then the bottom has been reached
        if (diff == 0) {
            // Example: 20 coupons held and a total of 45 sets skip to 20 and appends the next
            // page; once 45 are held, no more pages are requested.
            val length = coupons?.items?.size ?: 0
            // total is the server's count of all matching coupons, so this branch runs while
            // fewer are held.
            if (length < total) {
                skip = if (coupons?.items != null) coupons?.items!!.size else 0
                if (activity != null && !activity!!.isFinishing) {
                    AlertDialogs.simpleErrorDialog(requireContext(), getString(R.string.lbl_loading)).show()
                }
                refresh(true)
            }
        }
    }

    /**
     * Two factories write the fragment arguments that onCreateView reads.
     */
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment CouponsFragment.
         */
        @JvmStatic
        fun newInstance(couponPoints: Boolean, fromActivity: Boolean, mySpecialOffers: Boolean, extras: Bundle? = null): Fragment {
            // Only the three mode flags are set directly. Any extras, such as the
            // filter.has_filters keys, are merged in afterwards and may overwrite them;
            // showClipped stays false unless the extras set it.
            val fragment = CouponsFragment()
            val args = Bundle()
            args.putBoolean("couponPoints", couponPoints)
            args.putBoolean("fromActivity", fromActivity)
            args.putBoolean("mySpecialOffers", mySpecialOffers)
            if (extras != null) {
                args.putAll(extras)
            }
            fragment.arguments = args
            return fragment
        }

        /**
         * Adds the shopping lists, the department and showClipped to the three mode flags; no
         * filter extras are passed.
         */
        @JvmStatic
        fun newInstance(couponPoints: Boolean, fromActivity: Boolean, mySpecialOffers: Boolean, shoppingLists: ShoppingLists?, department: Department?, showClipped: Boolean): Fragment {
            val fragment = CouponsFragment()
            val args = Bundle()
            args.putBoolean("couponPoints", couponPoints)
            args.putBoolean("fromActivity", fromActivity)
            args.putBoolean("mySpecialOffers", mySpecialOffers)
            args.putParcelable("fragment.shopping.lists", shoppingLists as Parcelable?)
            args.putParcelable("department", department as Parcelable?)
            args.putBoolean("showClipped", showClipped)
            fragment.arguments = args
            return fragment
        }
    }
}
