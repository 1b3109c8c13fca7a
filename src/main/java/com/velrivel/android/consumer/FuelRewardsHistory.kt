/*
 * An activity screen that shows a user's rewards balances and a paged list of reward history
 * entries. onCreate inflates the layout and wires the scroll and pull-to-refresh listeners. It
 * then calls init, which shows a progress HUD and fetches provider configuration and rewards
 * together. Whether that succeeds or fails, init fills the header through prepareViewTheme and
 * starts loadRewardsHistory. Each successful history response is appended to rewardsHistory,
 * advances the page counter and makes prepareHistoryView rebuild the list. The scroll listener,
 * the loader and onRefresh share isLoading, reachedEndOfData and isPaginationEnabled, which decide
 * when another page is requested; onRefresh resets them before calling init again.
 */
package com.velrivel.android.consumer

import android.app.ActivityManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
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
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velrivel.android.consumer.adapter.FuelRewardsAdapter
import com.velrivel.android.consumer.api.NetworkRequest
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceProviderConfigurations
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers
import com.velrivel.android.consumer.databinding.ActivityFestivalFuelRewardsBinding
import com.velrivel.android.consumer.helper.AlertDialogs
import com.velrivel.android.consumer.model.rewards.Rewards
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations
import com.velrivel.android.consumer.model.user.me.Me
import com.velrivel.android.consumer.model.userstorecards.RewardsHistory
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.ViewTheme
import com.velrivel.android.consumer.utils.kprogresshud.KProgressHUD
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.ref.WeakReference
import rx.Subscription

class FuelRewardsHistory : BaseActivity(), ViewTheme,
    SwipeRefreshLayout.OnRefreshListener {
    private var me: Me? = null
    lateinit var binding: ActivityFestivalFuelRewardsBinding
    /**
     * Holds whichever request is in flight: first the zipped request from init, then each history
     * request overwrites it, so onDestroy and onRefresh can only cancel the latest one.
     */
    private var subscriptionAlpha: Subscription? = null
    private var rewards: Rewards? = null
    /**
     * Starts as an empty container so appendItems in the loader always has a target; init and
     * onRefresh replace it with a fresh one.
     */
    private var rewardsHistory: RewardsHistory? = RewardsHistory()
    /**
     * Reassigned each time prepareHistoryView builds a new adapter.
     */
    private var rewardsHistoryAdapter: WeakReference<FuelRewardsAdapter>? = null

    // Pagination variables
    private var pageSize = 24
    /**
     * Blocks overlapping history requests; it is cleared on success, on error and in onRefresh.
     */
    private var isLoading = false
    /**
     * Set when a page returns fewer items than pageSize; loadRewardsHistory does nothing while it
     * is true.
     */
    private var reachedEndOfData = false
    /**
     * False until the configuration enables it; while false the loader sends no skip or limit, and
     * the scroll listener never loads more.
     */
    private var isPaginationEnabled = false
    /**
     * Advances only after a successful load, so a failed page is requested again on the next
     * attempt.
     */
    private var page = 0 // 0-based page for pagination

    private var skip = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFestivalFuelRewardsBinding.inflate(layoutInflater)
        // The inline progress bar stays hidden at first because the HUD from init covers the first
        // load.
        binding.contentFestivalFuelRewards.idProgressBar.visibility = View.GONE

        // Add OnScrollChangeListener to handle pagination
        binding.contentFestivalFuelRewards.idNestedScrollView.setOnScrollChangeListener(
            View.OnScrollChangeListener { v: View, _: Int, scrollY: Int, _: Int, _: Int ->
                if (isPaginationEnabled && v is NestedScrollView) {
                    // Fires only when the scroll position equals content height minus viewport
                    // height, e.g. a 2000 px child in an 800 px viewport triggers at scrollY 1200.
                    if (scrollY == v.getChildAt(0).measuredHeight - v.measuredHeight) {
                        loadRewardsHistory() // Load more transactions if reached the bottom
                    }
                }
            })

        setContentView(binding.root)

        // This default title may be replaced by page_title in prepareViewTheme once configuration
        // is available.
        binding.toolbarTitle.text = resources.getString(R.string.lbl_rewards_history)
        // Must be read before init, because loadRewardsHistory and prepareViewTheme both use its
        // storeCardNumber.
        me = Preferences.getUserMeSessions(this)
        binding.contentFestivalFuelRewards.swipeContainer.setOnRefreshListener(this)
        init()
        initToolbar()
    }


    override fun prepareViewTheme() {
        binding.contentFestivalFuelRewards.storeCardLabel.text = getStoreCardLabelTxt()
        // Set the text for available rewards label
        val jsonObject = getRewardsHistoryJson()
        // When a config object exists but lacks a key, the matching label is set to null text
        // rather than left unchanged.
        if (jsonObject != null) {
            val tv3 = jsonObject["page_title"]?.asString
            binding.toolbarTitle.text = tv3
            val rewardsLabel = jsonObject["available_rewards_label"]?.asString
            binding.contentFestivalFuelRewards.availableRewardsLabel.text =
                rewardsLabel
        }

        binding.contentFestivalFuelRewards.fuelRewardsNumber.text = me?.storeCardNumber
        // mutate() gives this view its own drawable state, so the 20 px theme-colored stroke
        // doesn't change other views that share the background.
        val gradientDrawable = binding.contentFestivalFuelRewards.PointsBalance.background.mutate() as GradientDrawable
        gradientDrawable.setStroke(20, Theme.primaryColor)

        // The first balance is shown as the points figure, and a second one, if present, is
        // prefixed with a dollar sign, e.g. "0.10" becomes "$0.10".
        if (rewards != null && rewards!!.balances.isNotEmpty()) {
            binding.contentFestivalFuelRewards.PointsBalance.text =
                rewards!!.balances[0].balance
            if (rewards!!.balances.size > 1) {
                binding.contentFestivalFuelRewards.RewardPerGallon.text =
                    String.format("\$%s", rewards!!.balances[1].balance)
            }
        }
    }

    /**
     * Builds the list from everything accumulated so far, or shows the empty state and dismisses
     * the HUD when there are no items.
     */
    private fun prepareHistoryView() {
        val items: Collection<*>? = rewardsHistory?.items
        if (items != null && items.isNotEmpty()) {
            binding.contentFestivalFuelRewards.lNoRewards.visibility = View.GONE
            binding.contentFestivalFuelRewards.lPointsBalance.visibility = View.VISIBLE
            binding.contentFestivalFuelRewards.lRewardsGrid.visibility = View.VISIBLE
            binding.contentFestivalFuelRewards.idProgressBar.visibility = View.GONE

            // A new adapter and layout manager are created on every page, so the list is rebound
            // from scratch rather than notified of inserted rows.
            val fuelRewardsAdapter = FuelRewardsAdapter(rewardsHistory)
            rewardsHistoryAdapter = WeakReference(fuelRewardsAdapter)
            val recyclerView: RecyclerView = findViewById(R.id.rewards_grid)!!
            recyclerView.adapter = fuelRewardsAdapter
            val itemAnimator = recyclerView.itemAnimator as? SimpleItemAnimator
            itemAnimator?.supportsChangeAnimations = false

            val layoutManager = object : LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false) {
                override fun onLayoutCompleted(state: RecyclerView.State) {
                    super.onLayoutCompleted(state)
                    // The HUD is dismissed only after a layout pass completes, so it stays up
                    // until rows have been laid out.
                    Theme.hudDismiss(hud)
                }
            }
            recyclerView.layoutManager = layoutManager
        } else {
            Theme.hudDismiss(hud)
            binding.contentFestivalFuelRewards.lNoRewards.visibility = View.VISIBLE
            binding.contentFestivalFuelRewards.lPointsBalance.visibility = View.GONE
            binding.contentFestivalFuelRewards.lRewardsGrid.visibility = View.GONE
        }
    }

    /**
     * Reads the reward-history configuration cached in Preferences and returns the "config" object
     * of its first item, or null when there are no items or that member is missing.
     */
    private fun getRewardsHistoryJson(): JsonObject? {
        val serviceProviderConfigurations = Preferences.getRewardHistorySpc(this)
        val items = serviceProviderConfigurations?.items
        return if (items != null && items.isNotEmpty()) {
            items[0].json
        } else {
            null
        }?.getAsJsonObject("config")
    }

    private fun getStoreCardLabelTxt(): String {
        val serviceProviderConfigurations = Preferences.getStoreCardSpc(this)
        val items = serviceProviderConfigurations?.items
        val json = if (!items.isNullOrEmpty()) items[0].json else null
        val config = json?.getAsJsonObject("config")
        val storeCardObject = config?.getAsJsonObject("store_card")
        // Any missing level in the chain falls back to "Store Card".
        return storeCardObject?.get("store_card_number_label")?.asString ?: "Store Card"
    }


    /* Toolbar Script - Start */
    private fun initToolbar() {
        setSupportActionBar(binding.toolbar)
        val actionBar = getSupportActionBar()
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(ColorDrawable(Theme.navBarColor))
            // The close icon is loaded as a LayerDrawable and tinted white with SRC_ATOP before it
            // becomes the up indicator.
            val close =
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_menu_close,
                    null
                ) as LayerDrawable?
            if (close != null) {
                close.colorFilter = BlendModeColorFilterCompat
                    .createBlendModeColorFilterCompat(
                        Theme.whiteColor,
                        BlendModeCompat.SRC_ATOP
                    )
            }
            actionBar.setHomeAsUpIndicator(close)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowTitleEnabled(false)
        }

        // From API 33 the builder is used; older versions use the constructor with no label and no
        // icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            setTaskDescription(
                ActivityManager.TaskDescription.Builder().setBackgroundColor(Color.WHITE).build()
            )
        } else {
            setTaskDescription(
                ActivityManager.TaskDescription(
                    null,
                    null,
                    Color.WHITE
                )
            )
        }

        // Change top bar color
        val decorView: View? = findViewById(android.R.id.content)
        if (decorView != null) {
            // statusBarColor takes effect only when the window draws system bar backgrounds, so
            // the flag is added first.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            getWindow().statusBarColor = Theme.navBarColor
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ph, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val i = item.itemId
        // The close button ends the screen with RESULT_CANCELED.
        if (i == android.R.id.home) {
            setResult(RESULT_CANCELED)
            super.finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    public override fun onStart() {
        super.onStart()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the pending request so its callbacks don't touch this destroyed activity's
        // views.
        if (subscriptionAlpha != null) subscriptionAlpha!!.unsubscribe()
        Theme.hudDismiss(hud)
    }

    fun init() {
        // The non-cancellable HUD stays up until the history list lays out, the list turns out
        // empty, or a history request fails.
        hud = KProgressHUD.create(this).setLabel(
            resources.getString(R.string.hud_loading_rewards)
        ).setCancellable(false)
        hud.show()

        rewardsHistory = RewardsHistory()
        val store = Preferences.getUserStore(this)
        // An empty store id is sent when no store is saved.
        val storeID = store?.id ?: ""

        // Fetch and check if pagination is enabled
        val map = HashMap<String, String>()
        // The same map is passed to both the configuration and the rewards request.
        map["service_provider_type"] = "reward_history"
        map["service_provider"] = "festival_fuel_rewards"
        map["store_id"] = storeID
        map["include_levels"] = "true"
        map["include_types"] = "true"

        val serviceProviderConfigurationsAlpha =
            VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(this, map)
        val rewardsAlpha = VelrivelServiceUsers.getRewards(this, map)


        // Both results arrive together; object1 and object2 follow the argument order,
        // configuration first and rewards second.
        subscriptionAlpha = NetworkRequest.asyncZipTaskForTwo(serviceProviderConfigurationsAlpha, rewardsAlpha,
            { result ->
                val serviceProviderConfigurations = result.object1 as ServiceProviderConfigurations
                val items = serviceProviderConfigurations.items
                if (items != null && items.isNotEmpty()) {
                    val root = items[0].json
                    if (root.has("config")) {
                        val config: JsonObject = root.getAsJsonObject("config")
                        val enablePagination: JsonElement? = config["enable_api_pagination"]
                        // A missing flag means no pagination; a missing page size keeps the
                        // current value, 24 at first, or the last configured size, since refresh
                        // doesn't reset it.
                        isPaginationEnabled = enablePagination?.asBoolean ?: false
                        val pageSizeElement: JsonElement? = config["pagination_page_size"]
                        pageSize = pageSizeElement?.asInt ?: pageSize
                    }
                }
                rewards = result.object2 as Rewards
                prepareViewTheme()
                loadRewardsHistory() // Load first page of data
            },
            { throwable: Throwable ->
                val responseError = AlertDialogs.throwableToResponseError(throwable)
                // After the error dialog the screen still fills the header and loads history,
                // keeping whatever pagination settings were already set.
                handleAlertDialog(responseError, BaseActivity.ErrorDisplayType.DIALOG)
                prepareViewTheme()
                loadRewardsHistory()
            })
    }


    private fun loadRewardsHistory() {
        // Drops scroll-triggered calls while a request is pending or after the last short page.
        if (isLoading || reachedEndOfData)
            return // Avoid multiple simultaneous requests

        isLoading = true
        binding.contentFestivalFuelRewards.idProgressBar.visibility = View.VISIBLE

        val map: MutableMap<String, String> = HashMap()

        if (isPaginationEnabled) {
            // Offset is page times page size, e.g. page 2 with pageSize 24 gives skip 48 and limit
            // 24.
            val skip = page * pageSize
            map["skip"] = skip.toString()
            map["limit"] = pageSize.toString()
        }

        val rewardsHistoryAlphaTwo =
            VelrivelServiceUsers.getRewardsHistory(this, me?.storeCardNumber, map)

        subscriptionAlpha = VelrivelService.service(
            rewardsHistoryAlphaTwo,
            { rewardsHistory ->
                // Check if this request returned less than pageSize items
                reachedEndOfData = rewardsHistory.items.size < pageSize

                // New items are appended to the container created by init, so the adapter built
                // next shows every page so far.
                this.rewardsHistory?.appendItems(rewardsHistory) // Append new transactions to existing list
                page++ // Increment page for the next load

                prepareHistoryView()
                isLoading = false
                binding.contentFestivalFuelRewards.idProgressBar.visibility = View.GONE
            },
            { throwable ->
                hud.dismiss()
                val responseError = AlertDialogs.throwableToResponseError(throwable)
                handleAlertDialog(responseError, BaseActivity.ErrorDisplayType.DIALOG)
                binding.contentFestivalFuelRewards.idProgressBar.visibility = View.GONE
                isLoading = false
            })
    }

    override fun onRefresh() {
        // The swipe spinner stops at once; the HUD shown by init reports progress instead.
        binding.contentFestivalFuelRewards.swipeContainer.isRefreshing = false
        // Reset all data for pull-to-refresh
        rewardsHistory = RewardsHistory()
        page = 0
        skip = 0
        reachedEndOfData = false
        // The in-flight request is cancelled before the reset so a late response cannot append to
        // the new list; isLoading is cleared by hand because that request will no longer clear it.
        subscriptionAlpha?.unsubscribe()
        isLoading = false
        // Refetches configuration and rewards, then loads page 0 again.
        init()
    }
}
