/*
 * Shows a rewards screen whose content comes entirely from its layout, adding only the toolbar and
 * window styling that RewardsHistoryActivity also applies. onCreate inflates the binding and then
 * runs initToolbar, and the Up button closes the screen.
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

import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import com.velrivel.android.consumer.databinding.ActivityRewardsTabBinding
import com.velrivel.android.consumer.utils.Theme

class RewardsTabActivity : BaseActivity() {

    /**
     * lateinit because it is assigned in onCreate; any access before that throws.
     */
    private lateinit var binding: ActivityRewardsTabBinding

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRewardsTabBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Runs after setContentView, because initToolbar reads the toolbar and the content view
        // from the inflated layout.
        initToolbar()
    }

    private fun initToolbar() {
        binding.toolbarTitle.text = resources.getString(R.string.lbl_rewards)
        setSupportActionBar(binding.toolbar)
        // Get a support ActionBar corresponding to this toolbar and enable the Up button
        val ab = supportActionBar
        if (null != ab) {
            ab.setBackgroundDrawable(ColorDrawable(Theme.navBarColor))
            val upArrow =
                ResourcesCompat.getDrawable(resources, R.mipmap.fp_icon_arrow_left, null) as BitmapDrawable
            // The cast throws if the arrow resource is not a bitmap; SRC_ATOP tinting keeps the
            // arrow's shape and paints it white.
            upArrow.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                Theme.whiteColor,
                BlendModeCompat.SRC_ATOP
            )
            ab.setHomeAsUpIndicator(upArrow)
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setDisplayShowTitleEnabled(false)
        }
        // Android 13 and up use the TaskDescription builder, older versions the deprecated
        // constructor; both set a white recents background.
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
        // Up finishes with RESULT_CANCELED, so a caller waiting for a result receives no data.
        return if (id == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED)
            super@RewardsTabActivity.finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    public override fun onStart() {
        super.onStart()
    }

}
