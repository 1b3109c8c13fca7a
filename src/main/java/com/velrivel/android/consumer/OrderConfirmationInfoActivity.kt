/*
 * Shows one of two kinds of order information, chosen by the "type" extra: the "message" extra for
 * "provisional_hold", or the user store's order instructions for "cancellations". onCreate fills
 * and reveals the matching section. initToolbar then picks a title from the same extra, falling
 * back to a general title for any other or missing type. The screen only displays data and sets no
 * result of its own.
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

import com.velrivel.android.consumer.databinding.ActivityOrderConfirmationInfoBinding
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme

class OrderConfirmationInfoActivity : BaseActivity() {

    private lateinit var binding: ActivityOrderConfirmationInfoBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOrderConfirmationInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Both sections stay hidden unless their type matches, so an unknown type shows only the
        // toolbar.
        when(intent.getStringExtra("type")) {
            "provisional_hold" -> {
                binding.contentOrderConfirmationInfo.phText.text = intent.getStringExtra("message")
                binding.contentOrderConfirmationInfo.phText.visibility = View.VISIBLE
            }

            "cancellations" -> {
                // Without a stored user store nothing is shown.
                Preferences.getUserStore(this)?.let {
                    // type_id is matched against the order-type id strings; for example a value
                    // equal to R.string.delivery_id picks deliveryOrderInstructionsMd, which is
                    // converted from markdown to HTML. An unmatched id or a null instructions
                    // value leaves the section hidden.
                    when(intent.getStringExtra("type_id")) {
                        this.resources.getString(R.string.pickup_id) -> it.pickupOrderInstructionsMd
                        this.resources.getString(R.string.delivery_id) -> it.deliveryOrderInstructionsMd
                        this.resources.getString(R.string.drop_off_id) -> it.dropOffOrderInstructionsMd
                        this.resources.getString(R.string.drop_ship_id) -> it.dropShipOrderInstructionsMd
                        this.resources.getString(R.string.quick_order_id) -> it.quickOrderOrderInstructionsMd
                        else -> null
                    }?.let { md->
                        binding.contentOrderConfirmationInfo.cancellation.text = DataHelper.markdownToHtml(md)
                        binding.contentOrderConfirmationInfo.cancellations.visibility = View.VISIBLE
                    }
                }
            }
        }

        // It reads the type extra itself, so it does not depend on which section was filled above.
        initToolbar()
    }

    public override fun onStart() {
        super<BaseActivity>.onStart()
    }

    fun initToolbar() {
        // A null type and an unrecognized one both get lbl_order_conf_info.
        this.binding.toolbarTitle.text = intent?.getStringExtra("type")?.let {type->
                    when(type) {
                    "provisional_hold" -> resources.getString(R.string.lbl_provisional_hold)
                    "cancellations" -> resources.getString(R.string.txt_order_instructions)
                    else -> resources.getString(R.string.lbl_order_conf_info)
                }
                } ?: resources.getString(R.string.lbl_order_conf_info)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.let { ab ->
            ab.setBackgroundDrawable(ColorDrawable(Theme.navBarColor))
            val mDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_menu_back, null) as LayerDrawable?
            mDrawable?.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Theme.whiteColor, BlendModeCompat.SRC_ATOP))
            ab.setHomeAsUpIndicator(mDrawable)
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setDisplayShowTitleEnabled(false)
        }

        var taskDescription: ActivityManager.TaskDescription
        // API 33 and later use the TaskDescription builder; older releases use the constructor
        // with label and icon left null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            taskDescription = ActivityManager.TaskDescription.Builder()
                .setBackgroundColor(Color.WHITE)
                .build()
        } else {
            taskDescription = ActivityManager.TaskDescription(null, null, Color.WHITE)
        }
        setTaskDescription(taskDescription)

        if (findViewById<View?>(android.R.id.content) != null) {
            // This flag is needed for the status bar color set next to be drawn.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Theme.navBarColor
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // finish is not overridden here, so the caller receives whatever result is already
            // set, which is RESULT_CANCELED by default.
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_ph, menu)
        return true
    }
}
