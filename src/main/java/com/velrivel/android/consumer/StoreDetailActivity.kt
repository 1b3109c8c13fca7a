/*
 * Shows the user's saved store, with its name, address, phone, email and hours read from
 * Preferences and written into the content binding. onCreate inflates the layout and fills the
 * fields through prepareViewTheme. It then styles the toolbar, task description and status bar
 * with Theme colors. Leaving through the home button ends in finish, which reports RESULT_OK with
 * an empty intent.
 */
package com.velrivel.android.consumer

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Intent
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

import com.velrivel.android.consumer.databinding.ActivityStoreDetailBinding
import com.velrivel.android.consumer.databinding.ContentStoreDetailBinding
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.ViewTheme

import java.util.Locale

class StoreDetailActivity : BaseActivity(), ViewTheme {

    private lateinit var binding: ActivityStoreDetailBinding
    /**
     * Binding for the included content layout; prepareViewTheme writes every store field through
     * it.
     */
    private lateinit var contentBinding: ContentStoreDetailBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityStoreDetailBinding.inflate(layoutInflater)
        contentBinding = binding.contentStoreDetail
        setContentView(binding.root)

        // Runs after setContentView, since it writes into views of the inflated layout.
        prepareViewTheme()
        initToolbar()
    }

    fun initToolbar() {
        binding.toolbarTitle.text = resources.getString(R.string.lbl_store_information)
        setSupportActionBar(binding.toolbar)

        supportActionBar?.let {
            it.setBackgroundDrawable(ColorDrawable(Theme.navBarColor))

            // The mipmap must load as a bitmap drawable, or this cast throws for a non-null
            // drawable of another type.
            val upArrow =
                ResourcesCompat.getDrawable(
                    resources,
                    R.mipmap.fp_icon_arrow_left,
                    null
                ) as BitmapDrawable?
            upArrow?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Theme.whiteColor, BlendModeCompat.SRC_ATOP)
            it.setHomeAsUpIndicator(upArrow)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowTitleEnabled(false)
        }

        // Change task view background color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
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
        val content = findViewById<View>(android.R.id.content)
        if (content != null) {
            // Lets the window paint the status bar so that statusBarColor takes effect.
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
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun finish() {
        // Nothing is sent back; the result code alone tells the caller the screen closed.
        setResult(RESULT_OK, Intent())
        super.finish()
    }

    @SuppressLint("SetTextI18n")
    override fun prepareViewTheme() {
        // Without a stored user store the method returns at once and every field keeps its layout
        // text.
        val userStore = Preferences.getUserStore(this) ?: return

        contentBinding.storeName.text = userStore.name
        // Each address part carries its own trailing separator and becomes an empty string when
        // missing, so the parts join directly: city Springfield, state IL and zip 62704 give
        // "Springfield, IL 62704", and without a state they give "Springfield, 62704".
        val city = when {
            DataHelper.isNullOrEmpty(userStore.city) -> null
            else -> userStore.city
        }?.let {
            "$it, "
        } ?: ""
        val state = when {
            DataHelper.isNullOrEmpty(userStore.state) -> null
            else -> userStore.state
        }?.let {
            "$it "
        } ?: ""
        val zip = when {
            DataHelper.isNullOrEmpty(userStore.postalCode) -> null
            else -> userStore.postalCode
        } ?: ""

        // Both address lines are set only when the store reports an address; otherwise they keep
        // their layout text.
        if (userStore.hasAddress) {
            contentBinding.address1.text = userStore.address1
            contentBinding.address2.text = String.format("%s%s%s", city, state, zip)
        }

        // The label and the result of markdownToHtml are joined with a space through %s, which
        // uses that result's string form.
        contentBinding.phone.text =
            String.format(
                Locale.getDefault(),
                "%s %s",
                resources.getString(R.string.lbl_phone_alt_id),
                DataHelper.markdownToHtml(userStore.phone)
            )

        // The email row is made visible only for a non-null, non-empty address; otherwise its
        // visibility stays as the layout sets it.
        userStore.email?.let { email ->
            val emailAddress = when {
                email.isNotEmpty() -> email
                else -> null
            }

            emailAddress?.let {
                contentBinding.email.visibility = View.VISIBLE
                contentBinding.email.text =
                    String.format(
                        Locale.getDefault(),
                        "%s %s", resources.getString(R.string.txt_title_email), it
                    )
            }
        }

        contentBinding.hours.text = DataHelper.markdownToHtml(userStore.hours)
    }
}
