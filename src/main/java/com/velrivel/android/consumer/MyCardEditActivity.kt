package com.velrivel.android.consumer

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.velrivel.android.consumer.databinding.ActivityMyCardEditBinding
import com.velrivel.android.consumer.fragments.mycard.MyCardEditFragment
import com.velrivel.android.consumer.helper.AlertDialogs
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.ViewTheme

/**
 * Adds, changes or deletes the user's store card number (MyCardEditFragment), with the extras that
 * BarcodeFragment sends: store_card_spc, mycard, id, pin, verifyStoreCard and invalid_number.
 */
class MyCardEditActivity : BaseActivity(), ViewTheme {

    private lateinit var binding: ActivityMyCardEditBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMyCardEditBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initToolbar()
        if (savedInstanceState == null) {
            prepareViewTheme()
            // The card number on file could not be drawn as a barcode.
            if (intent.getBooleanExtra("invalid_number", false)) {
                AlertDialogs.simpleErrorDialog(this, getString(R.string.err_invalid_card_number)).show()
            }
        }
    }

    private fun initToolbar() {
        binding.toolbarTitle.text = getString(R.string.menu_my_card)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.let { actionBar ->
            actionBar.setBackgroundDrawable(ColorDrawable(Theme.navBarColor))
            val upArrow = ResourcesCompat.getDrawable(resources, R.mipmap.fp_icon_arrow_left, null) as BitmapDrawable?
            upArrow?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Theme.whiteColor, BlendModeCompat.SRC_ATOP)
            actionBar.setHomeAsUpIndicator(upArrow)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowTitleEnabled(false)
        }
        window.statusBarColor = Theme.navBarColor
    }

    override fun prepareViewTheme() {
        val fragment = MyCardEditFragment.newInstance(
            intent.getStringExtra("mycard"),
            intent.getStringExtra("id"),
            intent.getBooleanExtra("pin", false),
            intent.getStringExtra("store_card_spc")?.takeIf { it.isNotEmpty() },
            intent.getBooleanExtra("verifyStoreCard", false)
        )
        supportFragmentManager.beginTransaction().replace(R.id.main, fragment).commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            setResult(RESULT_CANCELED)
            super.finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The fragment finishes this screen once the card is saved or deleted; the caller then reloads
     * the card.
     */
    override fun finish() {
        setResult(RESULT_OK)
        super.finish()
    }
}
