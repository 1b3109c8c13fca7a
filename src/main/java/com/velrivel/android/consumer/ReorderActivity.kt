/*
 * Shows the reorder screen as a ViewPager2 with three tabs: recent products, past orders and
 * shopping lists. ReorderTabsAdapter builds each tab's fragment by position, and TabLayoutMediator
 * labels it. onCreate sets the layout and loads the user's store from Preferences before it styles
 * the toolbar and builds the tabs. The store must be loaded first because prepareViewTheme reads
 * its fulfillment types to show or hide the no-checkout warning. The home button cancels and
 * finishes the activity.
 */
package com.velrivel.android.consumer

import android.app.ActivityManager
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
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.velrivel.android.consumer.databinding.ActivityReorderBinding
import com.velrivel.android.consumer.fragments.lists.ListsFragment
import com.velrivel.android.consumer.fragments.orders.PastOrdersFragment
import com.velrivel.android.consumer.fragments.user.UserProductsFragment
import com.velrivel.android.consumer.model.store.Store
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.ViewTheme
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * [BaseActivity] implementation
 * [ViewTheme] implementation
 */
class ReorderActivity : BaseActivity(), ViewTheme {

    /**
     * Nullable; it is assigned in onCreate before any other method reads it.
     */
    private var binding: ActivityReorderBinding? = null
    private var store: Store? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityReorderBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        store = Preferences.getUserStore(this)

        initToolbar()
        prepareViewTheme()
    }

    private fun initToolbar() {
        binding?.toolbarTitle?.text = getString(R.string.lbl_reorder)
        setSupportActionBar(binding?.toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(ColorDrawable(Theme.navBarColor))
            // The close drawable must be a LayerDrawable, because this non-null cast throws for
            // any other type.
            val upArrow = ResourcesCompat.getDrawable(
                resources,
                R.drawable.ic_menu_close,
                null
            ) as LayerDrawable
            upArrow.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                Theme.whiteColor,
                BlendModeCompat.SRC_ATOP
            )
            actionBar.setHomeAsUpIndicator(upArrow)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowTitleEnabled(false)
        }

        // Sets a white recents background on API 33 and up; before that, white goes in as the
        // primary colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            setTaskDescription(
                ActivityManager.TaskDescription.Builder()
                    .setBackgroundColor(Color.WHITE)
                    .build()
            )
        } else {
            setTaskDescription(ActivityManager.TaskDescription(null, null, Color.WHITE))
        }
        if (findViewById<View>(android.R.id.content) != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Theme.navBarColor
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_ph, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Home finishes with RESULT_CANCELED, so a caller waiting for a result receives a
            // cancel.
            android.R.id.home -> {
                setResult(RESULT_CANCELED)
                super.finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun prepareViewTheme() {
        val fulfillmentTypes = store?.fulfillmentTypes

        binding?.let { binding ->
            binding.contentReorder.let { content ->
                content.tabLayout.tabGravity = TabLayout.GRAVITY_FILL
                content.viewPager2.adapter = ReorderTabsAdapter(this)
                // The listener returns false, so drag events are not consumed here.
                content.viewPager2.setOnDragListener { _, _ -> false }
                content.viewPager2.currentItem = 0
                // A limit of 2 keeps the pages on either side of the current one alive; with three
                // pages, that keeps all of them created.
                content.viewPager2.offscreenPageLimit = 2

                // The banner is hidden only when the store lists at least one fulfillment type; a
                // missing store or an empty list shows it on the warning colour.
                if (fulfillmentTypes?.isNotEmpty() == true) {
                    content.noCheckout.visibility = View.GONE
                } else {
                    content.noCheckout.setBackgroundColor(Theme.warningColor)
                    content.noCheckout.visibility = View.VISIBLE
                }

                // Positions 0 to 2 follow the same order as the adapter's fragments; any other
                // position gets no text.
                TabLayoutMediator(content.tabLayout, content.viewPager2) { tab, position ->
                    tab.text = when (position) {
                        0 -> resources.getString(R.string.lbl_reorder_recent_products)
                        1 -> resources.getString(R.string.lbl_reorder_past_orders)
                        2 -> resources.getString(R.string.lbl_reorder_shopping_lists)
                        else -> null
                    }
                }.attach()
            }
        }
    }

    /**
     * A [FragmentStateAdapter] that returns either [UserProductsFragment],
     * [PastOrdersFragment], or [ListsFragment] instance
     * on call to [createFragment]
     */
    private inner class ReorderTabsAdapter(fragmentActivity: FragmentActivity) :
        FragmentStateAdapter(fragmentActivity) {

        /**
         * Position 0 builds UserProductsFragment with 1, position 1 builds PastOrdersFragment, and
         * position 2 builds ListsFragment. Any other position throws, and getItemCount returning 3
         * keeps ViewPager2 from asking for one.
         */
        override fun createFragment(position: Int): Fragment {
            var fragment: Fragment? = null
            when (position) {
                0 -> fragment = UserProductsFragment.newInstance(1)
                1 -> fragment = PastOrdersFragment.newInstance(true)
                2 -> fragment = ListsFragment.newInstance(true, false, null)
                else -> throw IllegalStateException("Invalid adapter position")
            }
            return fragment
        }

        /**
         * This count must match the three positions handled in createFragment and the three tab
         * titles.
         */
        override fun getItemCount(): Int {
            return 3
        }
    }

}
