/*
 * Shows a rewards screen whose code here only sets up a themed toolbar with a back arrow. onCreate
 * inflates the view binding, then prepareViewTheme runs initToolbar, which sets the title, tints
 * the back icon white and colours the action bar, the task description and the status bar. The up
 * arrow returns RESULT_CANCELED and closes the screen.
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

import com.velrivel.android.consumer.databinding.ActivityRewardsDcrPosBinding
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.ViewTheme

class RewardsDcrPosActivity : BaseActivity(), ViewTheme {
    private lateinit var binding: ActivityRewardsDcrPosBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRewardsDcrPosBinding.inflate(layoutInflater)
        setContentView(binding.root)

        prepareViewTheme()

    }

    override fun prepareViewTheme() {
        initToolbar()
    }

    private fun initToolbar() {
        binding.toolbar.title = resources.getString(R.string.lbl_rewards)

        setSupportActionBar(binding.toolbar)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(ColorDrawable(Theme.navBarColor))
            val drawable = ResourcesCompat.getDrawable(resources, R.mipmap.fp_icon_arrow_left, null)
            // The cast requires the mipmap to load as a BitmapDrawable; any other drawable type
            // throws ClassCastException here.
            val bitmapDrawable = drawable as BitmapDrawable
            bitmapDrawable.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Theme.whiteColor, BlendModeCompat.SRC_ATOP)
            actionBar.setHomeAsUpIndicator(bitmapDrawable)
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false)
        }

        // The constructor that takes a label, an icon and a colour is deprecated from API 33, so
        // the builder is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            setTaskDescription(ActivityManager.TaskDescription.Builder()
                .setBackgroundColor(Color.WHITE)
                .build())
        } else {
            setTaskDescription(ActivityManager.TaskDescription(null, null, Color.WHITE))
        }
        if (findViewById<View?>(android.R.id.content) != null) {
            // The status bar colour takes effect only while the window draws the system bar
            // backgrounds.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Theme.navBarColor
        }
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_ph, menu)
        return true
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // A caller waiting for a result sees cancellation, because the result is set before
            // the screen finishes.
            setResult(Activity.RESULT_CANCELED)
            super.finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

}
