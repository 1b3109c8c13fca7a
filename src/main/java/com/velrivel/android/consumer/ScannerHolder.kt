/*
 * Hosts the barcode scanner screen and carries a ShoppingLists value in and out of it. On a fresh
 * start the lists come from the launching intent and the camera permission is checked. The result
 * is either DividedScannerFragment being added at once or a permission request, whose answer picks
 * between that fragment and NoResultsFragment. Fragments can replace the lists through
 * setShoppingLists, and the lists survive recreation through the saved state bundle. finish
 * returns them to the caller under the "lists" extra.
 */
package com.velrivel.android.consumer

import android.Manifest
import android.app.ActivityManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.databinding.ActivityScannerHolderBinding
import com.velrivel.android.consumer.fragments.noresults.NoResultsFragment
import com.velrivel.android.consumer.fragments.other.DividedScannerFragment
import com.velrivel.android.consumer.helper.AlertDialogs
import com.velrivel.android.consumer.model.shopping.ShoppingLists
import com.velrivel.android.consumer.utils.Theme

class ScannerHolder : AppCompatActivity() {

    /**
     * Current shopping lists, read from the intent or saved state, replaced by setShoppingLists
     * and sent back in finish. Stays null when the caller passed none.
     */
    private var shoppingLists: ShoppingLists? = null

    private lateinit var binding: ActivityScannerHolderBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityScannerHolderBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initToolbar()

        // Only a fresh start reads the intent and adds a fragment, because after recreation the
        // fragment manager restores the fragment it already holds, so adding again here would
        // stack a second one.
        if (savedInstanceState == null) {
            shoppingLists = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra("fragment.shopping.lists", ShoppingLists::class.java)
            } else {
                @Suppress("DEPRECATION") intent.getParcelableExtra("fragment.shopping.lists")
            }

            if (!VelrivelService.checkCameraPermission(this)) {
                showPermissionDialog()
            } else {
                setUpView()
            }
        } else {
            // Restored from the key written in onSaveInstanceState, which differs from the intent
            // key read above.
            shoppingLists = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getParcelable("scanner.shopping.lists", ShoppingLists::class.java)
            } else {
                @Suppress("DEPRECATION") savedInstanceState.getParcelable("scanner.shopping.lists")
            }
        }
    }

    fun setUpView() {
        // Passes the current lists into the scanner fragment, so shoppingLists must be set before
        // this runs; add places it on top of anything already in R.id.main.
        supportFragmentManager.beginTransaction().add(R.id.main, DividedScannerFragment.newInstance(true, false, shoppingLists)).commit()
    }

    private fun showPermissionDialog() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), PERMISSION_CAMERA_REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Empty arrays mean the request ended with no answer, so the empty screen is shown, and
        // the grantResults check below then skips the rest.
        if (permissions.isEmpty() || grantResults.isEmpty()) {
            noResultsView()
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == PERMISSION_CAMERA_REQUEST_CODE && grantResults.isNotEmpty()) {
            // Only the first result is read, since the request asked for the camera permission
            // alone.
            when (grantResults[0]) {
                PackageManager.PERMISSION_GRANTED -> setUpView()
                PackageManager.PERMISSION_DENIED -> {
                    AlertDialogs.simpleErrorDialog(this, resources.getString(R.string.permission_camera_needs_to_be_granted)).show()
                    noResultsView()
                }
                else -> {
                    // Skips the dialog when the activity is already finishing, but the empty
                    // screen is still added.
                    if (!isFinishing) {
                        AlertDialogs.simpleErrorDialog(this, resources.getString(R.string.permission_camera_needs_to_be_granted)).show()
                    }
                    noResultsView()
                }
            }
        }
    }

    private fun noResultsView() {
        supportFragmentManager.beginTransaction().add(
            R.id.main, NoResultsFragment.newInstance(
                "App Settings",
                resources.getString(R.string.msg_camera_usage_denied),
                resources.getString(R.string.msg_app_settings_permissions),
                R.mipmap.fp_icon_camera,
                null,
                true,
                false,
                false,
                Theme.primaryColor
            )
        ).commit()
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

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_ph, menu)
        return true
    }

    fun setShoppingLists(shoppingLists: ShoppingLists?) {
        this.shoppingLists = shoppingLists
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Same key that onCreate reads back on recreation.
        outState.putParcelable("scanner.shopping.lists", shoppingLists as Parcelable?)
    }

    fun initToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.let {
            it.setBackgroundDrawable(ColorDrawable(Theme.navBarColor))
            // The drawable must be a layer-list or absent; a non-null drawable of any other type
            // makes this cast throw.
            val upArrow =
                ResourcesCompat.getDrawable(resources, R.drawable.ic_menu_back, null) as LayerDrawable?
            upArrow?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Theme.whiteColor, BlendModeCompat.SRC_ATOP)
            it.setHomeAsUpIndicator(upArrow)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowTitleEnabled(false)
        }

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
            // The window has to draw system bar backgrounds for the statusBarColor below to take
            // effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Theme.navBarColor
        }
    }

    override fun finish() {
        val intent = Intent()
        // Returns RESULT_OK with the latest lists, also when the user leaves through the home
        // button, since that path calls finish too.
        intent.putExtra("lists", shoppingLists as Parcelable?)
        setResult(RESULT_OK, intent)
        super.finish()
    }

    companion object {
        /**
         * Matches the request made in showPermissionDialog so onRequestPermissionsResult can pick
         * out its answer.
         */
        private const val PERMISSION_CAMERA_REQUEST_CODE = 2
    }
}
