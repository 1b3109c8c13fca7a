/*
 * Hosts the account screen. onCreate inflates the layout, styles the toolbar, status bar and
 * recents entry, and swaps an AccountFragment into the content area. The fragment transaction is
 * committed before the layout becomes the content view. commit() only schedules the transaction,
 * so it runs after setContentView has attached the container. The home button closes the screen
 * with RESULT_CANCELED.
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
import android.view.WindowManager
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.velrivel.android.consumer.databinding.ActivityAccountBinding
import com.velrivel.android.consumer.databinding.ContentAccountBinding
import com.velrivel.android.consumer.fragments.user.AccountFragment
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.ViewTheme

class AccountActivity : BaseActivity(), ViewTheme {

    private lateinit var contentAccountBinding: ContentAccountBinding
    private lateinit var binding: ActivityAccountBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAccountBinding.inflate(layoutInflater)
        // Binds the content layout through its swipeContainer view so that lAccount, the fragment
        // container, can be reached as a typed field.
        contentAccountBinding = ContentAccountBinding.bind(binding.contentAccount.swipeContainer)
        initToolbar()
        prepareViewTheme()
        setContentView(binding.root)
    }

    private fun initToolbar() {
        setSupportActionBar(binding.toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(ColorDrawable(Theme.navBarColor))
            val color: Int = Theme.whiteColor
            // The safe cast gives null if the drawable is not a BitmapDrawable. The tint step is
            // then skipped, and setHomeAsUpIndicator(null) falls back to the theme's default
            // indicator.
            val upArrow: BitmapDrawable? = ResourcesCompat.getDrawable(
                resources,
                R.mipmap.fp_icon_arrow_left, null
            ) as? BitmapDrawable
            // SRC_ATOP keeps the icon's shape and alpha but paints it in Theme.whiteColor.
            upArrow?.colorFilter = BlendModeColorFilterCompat
                .createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP)
            actionBar.setHomeAsUpIndicator(upArrow)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowTitleEnabled(false)
        }

        binding.toolbarTitle.text = getString(R.string.lbl_my_account_txt)

        // API 33 and up use the builder. Older versions use the constructor with no label or icon,
        // only a white background colour for the recents entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            setTaskDescription(
                ActivityManager.TaskDescription.Builder()
                    .setBackgroundColor(Color.WHITE).build()
            )
        } else
            setTaskDescription(
                ActivityManager.TaskDescription(
                    null, null, Color.WHITE
                )
            )

        val window = window
        // The window must draw system bar backgrounds, or the status bar colour set on the next
        // line has no effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Theme.navBarColor

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_ph, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Up navigation reports a cancelled result to the caller and returns true to consume
            // the event.
            android.R.id.home -> {
                setResult(RESULT_CANCELED)
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


    override fun onStart() {
        super.onStart()

    }

    override fun prepareViewTheme() {
        val accountFragment = AccountFragment()

        val fm = supportFragmentManager
        val ft = fm.beginTransaction()

        ft.replace(contentAccountBinding.lAccount.id, accountFragment)
        ft.commit()
    }
}
