/*
 * Shows the signed-in user's store card balances and rewards history. onCreate reads the store
 * configuration and user session from Preferences and starts refresh, which fetches the user's
 * store cards and rewards history as one combined request tracked in subscriptionAlpha, with a
 * progress HUD shown until it finishes. The success and error callbacks both call
 * prepareViewTheme, which rebuilds the balance rows and list from whatever data the fields hold.
 * Pull-to-refresh reruns refresh, and onDestroy unsubscribes the pending request and dismisses the
 * HUD.
 */
package com.velrivel.android.consumer

import android.app.Activity
import android.app.ActivityManager
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.velrivel.android.consumer.adapter.RewardsHistoryAdapter
import com.velrivel.android.consumer.api.NetworkRequest
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers
import com.velrivel.android.consumer.databinding.ActivityRewardsHistoryBinding
import com.velrivel.android.consumer.databinding.BalanceItemBinding
import com.velrivel.android.consumer.helper.AlertDialogs
import com.velrivel.android.consumer.model.store.configuration.Configuration
import com.velrivel.android.consumer.model.user.me.Me
import com.velrivel.android.consumer.model.userstorecards.RewardsHistory
import com.velrivel.android.consumer.model.userstorecards.UserStoreCards
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.ViewTheme
import com.velrivel.android.consumer.utils.kprogresshud.KProgressHUD

import java.lang.ref.WeakReference

import rx.Subscription

class RewardsHistoryActivity : BaseActivity(), ViewTheme, SwipeRefreshLayout.OnRefreshListener {

    private var binding: ActivityRewardsHistoryBinding? = null

    /**
     * Holds the pending combined request; refresh unsubscribes it before starting a new one, and
     * onDestroy does the same, so an older request's callbacks are not delivered after it is
     * replaced or the screen is closed.
     */
    private var subscriptionAlpha: Subscription? = null
    private var rewardsHistory: RewardsHistory? = null
    private var rewardsHistoryAdapter: WeakReference<RewardsHistoryAdapter>? = null
    private var me: Me? = null
    private var storeConfiguration: Configuration? = null
    private var userStoreCards: UserStoreCards? = null
    /**
     * Taken from the "selectedstoreid" intent extra, falling back to an empty string when the
     * intent or extra is absent.
     */
    private var storeId: String = ""

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRewardsHistoryBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        // The activity itself is the refresh listener, so a swipe lands in onRefresh.
        binding?.contentActivityRewardsHistory?.swipeContainer?.setOnRefreshListener(this)
        storeConfiguration = Preferences.getStoreConfiguration(this)
        storeId = this.intent?.getStringExtra("selectedstoreid") ?: ""
        me = Preferences.getUserMeSessions(this)
        // The request runs asynchronously, so the prepareViewTheme call that follows draws with
        // userStoreCards and rewardsHistory still null: only the configured card row appears until
        // a callback redraws the screen.
        refresh()
        prepareViewTheme()
        initToolbar()
    }

    override fun onRefresh() {
        // The swipe spinner is cleared at once, because the HUD created by refresh shows the
        // loading state instead.
        binding?.contentActivityRewardsHistory?.swipeContainer?.isRefreshing = false
        storeId = this.intent?.getStringExtra("selectedstoreid") ?: ""
        refresh()
    }

    public override fun onDestroy() {
        super.onDestroy()
        if (subscriptionAlpha != null)
            subscriptionAlpha!!.unsubscribe()
        Theme.hudDismiss(hud)
    }

    fun refresh() {
        // A new HUD replaces hud on each call; it is not cancellable, so it stays up until one of
        // the callbacks dismisses it.
        hud = KProgressHUD.create(this)
            .setLabel(resources.getString(R.string.hud_loading_rewards))
            .setCancellable(false)

        hud.show()

        if (subscriptionAlpha != null)
            subscriptionAlpha!!.unsubscribe()

        // Both requests use the session's store card number; me!! throws if Preferences returned
        // no stored session.
        val o1 = VelrivelServiceUsers.getUserStoreCards(
            this@RewardsHistoryActivity,
            me!!.storeCardNumber
        )

        val o2 = VelrivelServiceUsers.getRewardsHistory(
            this@RewardsHistoryActivity,
            me!!.storeCardNumber
        )

        // The response's object1 and object2 are read back in the same order in which o1 and o2
        // are passed here.
        subscriptionAlpha = NetworkRequest.asyncZipTaskForTwo(
            o1, o2,
            { response ->
                Theme.hudDismiss(hud)
                // With as?, a response of another type leaves the field null, and prepareViewTheme
                // then skips that section.
                userStoreCards = response.`object1` as? UserStoreCards
                rewardsHistory = response.`object2` as? RewardsHistory
                prepareViewTheme()
            },
            { t ->
                Theme.hudDismiss(hud)
                handleAlertDialog(AlertDialogs.throwableToResponseError(t))
                // The error path still redraws; since the fields are not cleared, data from an
                // earlier successful load stays on screen.
                prepareViewTheme()
            }
        )
    }

    /**
     * lBalance is cleared first on every call, so repeated refreshes rebuild the rows instead of
     * stacking duplicates.
     */
    override fun prepareViewTheme() {
        this@RewardsHistoryActivity.binding?.contentActivityRewardsHistory?.lBalance?.removeAllViews()
        if (storeConfiguration != null) {
            if (storeConfiguration!!.storeCard != null) {
                // The first row pairs the configured card title with the user's card number, and
                // is added only when the configuration defines a storeCard.
                val balanceItem =
                    BalanceItemBinding
                        .inflate(
                            this@RewardsHistoryActivity.layoutInflater,
                            this@RewardsHistoryActivity.binding?.contentActivityRewardsHistory?.lBalance, false
                        )
                balanceItem.balanceName.text = storeConfiguration!!.storeCard?.profileCardTitle
                balanceItem.balance.text = me?.storeCardNumber?:""
                this@RewardsHistoryActivity.binding?.contentActivityRewardsHistory?.lBalance?.addView(balanceItem.root)
            }
        }
        if (userStoreCards?.items?.isNotEmpty() == true) {
            // Only the first card's balances are shown; entries whose name or balance is null or
            // blank are skipped.
            val userStoreCard = userStoreCards!!.items?.first()
            userStoreCard?.balance?.let { bs ->
                if (!bs.isNullOrEmpty()) {
                    bs.forEach { b ->
                            if (!b.name.isNullOrBlank() && !b.balance.isNullOrBlank()) {
                                val balanceItem =
                                    BalanceItemBinding
                                        .inflate(
                                            this@RewardsHistoryActivity.layoutInflater
                                        )
                                balanceItem.balanceName.text = b.name
                                balanceItem.balance.text = b.balance
                                this@RewardsHistoryActivity.binding?.contentActivityRewardsHistory?.lBalance?.addView(balanceItem.root)
                            }
                    }
                }
            }

        }

        // When rewardsHistory is null (not loaded yet, or the load failed) the list and the
        // no-rewards view are left as they were.
        if (rewardsHistory != null) {
            if (rewardsHistory?.items?.isNotEmpty() == true) {
                this@RewardsHistoryActivity.binding?.contentActivityRewardsHistory?.lNoRewards?.visibility = View.GONE
                // Each successful load attaches a fresh adapter built from the new history.
                val adapter = RewardsHistoryAdapter(rewardsHistory!!)
                rewardsHistoryAdapter = WeakReference(adapter)
                this@RewardsHistoryActivity.binding?.contentActivityRewardsHistory?.rewardsGrid?.adapter = adapter
                // Change animations are turned off only when the grid's animator is a
                // SimpleItemAnimator, the type that exposes this switch.
                if (this@RewardsHistoryActivity.binding?.contentActivityRewardsHistory?.rewardsGrid?.itemAnimator is SimpleItemAnimator) {
                    (this@RewardsHistoryActivity.binding?.contentActivityRewardsHistory?.rewardsGrid?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
                        false
                }
            } else {
                this@RewardsHistoryActivity.binding?.contentActivityRewardsHistory?.lNoRewards?.visibility = View.VISIBLE
            }
        }
    }

    private fun initToolbar() {

        binding?.toolbarTitle?.text = getString(R.string.lbl_rewards_history)
        setSupportActionBar(binding?.toolbar)
        // Get a support ActionBar corresponding to this toolbar and enable the Up button
        val ab = supportActionBar
        if (null != ab) {
            ab.setBackgroundDrawable(ColorDrawable(Theme.navBarColor))
            val upArrow =
                ResourcesCompat.getDrawable(resources, R.mipmap.fp_icon_arrow_left, null) as BitmapDrawable
            upArrow.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                Theme.whiteColor,
                BlendModeCompat.SRC_ATOP
            );
            ab.setHomeAsUpIndicator(upArrow)
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setDisplayShowTitleEnabled(false)
        }
        // Android 13 and up use the TaskDescription builder, older versions the deprecated
        // constructor; both set a white background for the task's entry in recents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // for Android 13 and up
            setTaskDescription(
                ActivityManager.TaskDescription.Builder()
                    .setBackgroundColor(Color.WHITE)
                    .build()
            )
        } else {
            @Suppress("DEPRECATION")
            setTaskDescription(ActivityManager.TaskDescription(null, null, Color.WHITE))
        }

        // Change status bar color
        val contentView = this.findViewById<View>(android.R.id.content)
        if (contentView != null) {
            // This flag lets the window draw the status bar background, which statusBarColor needs
            // in order to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Theme.navBarColor
        }
    }

    // Inflate toolbar menu
    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_ph, menu)
        return true
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle menu item action, defaulting to super behavior
        val id = item.itemId
        // Up closes the screen with RESULT_CANCELED, so a caller waiting for a result receives no
        // data.
        return if (id == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED)
            super@RewardsHistoryActivity.finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    public override fun onStart() {
        super.onStart()
    }

}
