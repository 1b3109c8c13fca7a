/*
 * Hosts the card barcode screen. It titles the toolbar from the store configuration, styles the
 * bars and recents entry, and places a BarcodeFragment in the main container. The fragment is
 * replaced with a new instance in onCreate and again on every onResume, so each return to the
 * screen rebuilds it. finish is overridden to report RESULT_OK, while the up button calls the
 * superclass directly so that RESULT_CANCELED stands.
 */
package com.velrivel.android.consumer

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
import com.velrivel.android.consumer.databinding.ActivityBarcodeBinding
import com.velrivel.android.consumer.fragments.rewards.BarcodeFragment
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.ViewTheme

class BarcodeActivity : BaseActivity(), ViewTheme {

    private lateinit var binding: ActivityBarcodeBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBarcodeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initToolbar()
        prepareViewTheme()
    }

    private fun initToolbar() {
        // Set toolbar title
        val myCard = Preferences.getStoreConfiguration(this@BarcodeActivity)
            .friendlyNameFromConfig("cardCode")?.let {
                if (DataHelper.isNullOrEmpty(it))
                    null
                else
                    it
            } ?: getString(R.string.menu_my_card)

        binding.toolbarTitle.text = myCard

        setSupportActionBar(binding.toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(ColorDrawable(Theme.navBarColor))
            val color = Theme.whiteColor
            // The drawable is cast straight to BitmapDrawable, so the resource is expected to be a
            // bitmap. The tint paints it in Theme.whiteColor.
            val upArrow = ResourcesCompat.getDrawable(
                resources, R.mipmap.fp_icon_arrow_left, null
            ) as BitmapDrawable?
            upArrow?.colorFilter =
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color,
                    BlendModeCompat.SRC_ATOP)
            actionBar.setHomeAsUpIndicator(upArrow)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowTitleEnabled(false)
        }

        // API 33 and up use the builder. Older versions pass no label or icon, only the white
        // background colour.
        if (Build.VERSION.SDK_INT >= 33) {
            setTaskDescription(ActivityManager.TaskDescription.Builder()
                .setBackgroundColor(Color.WHITE).build())
        } else
            setTaskDescription(ActivityManager.TaskDescription(null,
                null,
                Color.WHITE))

        // The window changes apply only when the content view is found. The flag is what lets the
        // status bar colour take effect.
        if (findViewById<View?>(android.R.id.content) != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Theme.navBarColor
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_ph, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                setResult(RESULT_CANCELED)
                // Calling super.finish() skips this class's finish override, which would otherwise
                // replace RESULT_CANCELED with RESULT_OK.
                super.finish()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs in addition to the call in onCreate. The first launch therefore commits two
        // replace transactions, and each resume swaps in a new fragment.
        prepareViewTheme()
    }

    override fun onStart() {
        super.onStart()

    }

    override fun prepareViewTheme() {
        val barcodeFragment = BarcodeFragment()

        val fm = supportFragmentManager
        val ft = fm.beginTransaction()

        ft.replace(R.id.main, barcodeFragment)
        ft.commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        // hud is inherited from BaseActivity. It is passed to Theme.hudDismiss so no progress
        // dialog is left with the destroyed activity.
        Theme.hudDismiss(hud)
    }

    override fun finish() {
        // Any call to finish() on this activity, except the up button path that calls
        // super.finish(), reports RESULT_OK to the caller.
        setResult(RESULT_OK)
        super.finish()
    }
}
