/*
 * Shows the user's saved addresses in a swipe-to-refresh list loaded from the address service.
 * setUpView starts the request and shows a progress HUD. The success callback stores the response,
 * and setUpRecyclerViewGrid builds a new adapter from it. Tapping an address either returns it to
 * the caller, when the launching intent asked for a selectable list, or opens AddAddressActivity
 * with it; whatever that screen returns, the list is reloaded. Loaded addresses survive recreation
 * under the "offers" key, and the one live subscription is cancelled before each reload and in
 * onDestroy.
 */
package com.velrivel.android.consumer

import android.app.ActivityManager
import android.content.Intent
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
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velrivel.android.consumer.adapter.AddressAdapter
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceAddress
import com.velrivel.android.consumer.databinding.ActivityAddressBinding
import com.velrivel.android.consumer.databinding.ContentAddressBinding
import com.velrivel.android.consumer.helper.AlertDialogs
import com.velrivel.android.consumer.model.useraddress.UserAddresses
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.color.AssetColorDrawable
import com.velrivel.android.consumer.utils.getParams
import com.velrivel.android.consumer.utils.kprogresshud.KProgressHUD
import java.lang.ref.WeakReference
import rx.Observable
import rx.Subscription

class AddressActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {
    private lateinit var contentAddressBinding: ContentAddressBinding
    private lateinit var binding: ActivityAddressBinding
    /**
     * The in-flight address request. It is replaced on every reload and cancelled in onDestroy.
     */
    private var subscriptionAlpha: Subscription? = null
    /**
     * Last loaded response. It stays null until a load succeeds or a saved instance restores it.
     */
    private var addresses: UserAddresses? = null
    private var addressAdapter: WeakReference<AddressAdapter>? = null // RecyclerView adapter reference
    private var intent: Intent? = null
    /**
     * True only when the launching intent carries this boolean extra set to true. It decides what
     * a tap on an address does.
     */
    private var isSelectableAddress = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddressBinding.inflate(layoutInflater)
        contentAddressBinding = binding.contentAddress
        setContentView(binding.root)
        intent = getIntent()
        isSelectableAddress =
            intent != null && intent!!.hasExtra("velrivel.com.user.addresses") && intent!!.getBooleanExtra(
                "velrivel.com.user.addresses", false
            )
        initToolbar()
        contentAddressBinding.swipeContainer.setOnRefreshListener(this)
        if (savedInstanceState != null) {
            // API 33 and up use the typed overload. Both branches read the value written in
            // onSaveInstanceState.
            addresses = if (Build.VERSION.SDK_INT >= 33)
                savedInstanceState.getParcelable("offers", UserAddresses::class.java)
            else
                savedInstanceState.getParcelable<UserAddresses>("offers")

            // A restored instance reuses the saved addresses and skips the network reload; if none
            // were saved, the list is loaded again.
            if (addresses != null) setUpRecyclerViewGrid() else setUpView()
        } else {
            setUpView()
        }
        AssetColorDrawable.setButtonBackgroundDrawable(
            contentAddressBinding.addAddress, Theme.primaryColor, Theme.primaryDarkColor
        )
    }

    /**
     * Initialised as a property, so it is registered during construction, before the activity
     * starts, as the Activity Result API requires. The result code and data are ignored, and any
     * return from AddAddressActivity triggers a fresh load.
     */
    private var activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult<Intent, ActivityResult>(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult? -> setUpView() }

    fun initToolbar() {
        binding.toolbarTitle.text = resources.getString(R.string.lbl_address_title)
        setSupportActionBar(binding.toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(ColorDrawable(Theme.navBarColor))
            val color = Theme.whiteColor
            // When getDrawable returns null, the tint is skipped and setHomeAsUpIndicator(null)
            // uses the theme default.
            val upArrow =
                ResourcesCompat.getDrawable(resources, R.drawable.ic_menu_back, null) as LayerDrawable?
            if (upArrow != null) {
                upArrow.colorFilter = BlendModeColorFilterCompat
                    .createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP)
            }
            actionBar.setHomeAsUpIndicator(upArrow)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowTitleEnabled(false)
        }

        if (Build.VERSION.SDK_INT >= 33) {
            setTaskDescription(
                ActivityManager.TaskDescription.Builder().setBackgroundColor(Color.WHITE).build()
            )
        } else
            setTaskDescription(
                ActivityManager.TaskDescription(
                    null, null, Color.WHITE
                )
            )

        // The flag lets the status bar show Theme.navBarColor. Both window changes are applied
        // only when the content view is found.
        if (findViewById<View?>(android.R.id.content) != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            getWindow().setStatusBarColor(Theme.navBarColor)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_payment_methods, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> {
                setResult(RESULT_CANCELED)
                finish()
                return true
            }

            // The add action goes through addAddress, which blocks guest users.
            R.id.action_add -> {
                addAddress()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }


    override fun onStart() {
        super.onStart()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This may store null if nothing has loaded yet. onCreate then falls back to a network
        // load.
        outState.putParcelable("offers", addresses)
    }


    private fun setUpView() {
        // hud is inherited state. The error callback, setUpRecyclerViewGrid and onDestroy all pass
        // it to Theme.hudDismiss.
        hud = KProgressHUD.create(this)
            .setLabel(resources.getString(R.string.hud_loading_address))
        // The HUD is not shown for a finishing activity, but the request is still sent.
        if (!this.isFinishing()) {
            hud!!.show()
        }
        val params = com.velrivel.android.consumer.utils.getParams()
        // The sort keys are listed in priority order starting with is_primary, and the two
        // direction params below set both date keys to descending.
        params["sort"] = "is_primary,updated_at!,created_at!"
        params["updated_at_sort"] = "desc"
        params["created_at_sort"] = "desc"
        // Cancelling the earlier request keeps a slow old response from replacing the result of a
        // newer refresh.
        if (subscriptionAlpha != null) {
            subscriptionAlpha!!.unsubscribe()
        }
        val observable: Observable<UserAddresses> =
            VelrivelServiceAddress.getAddress(this@AddressActivity, params)
        // Success goes to setResponse. Failure dismisses the HUD and shows the error converted by
        // AlertDialogs.throwableToResponseError.
        subscriptionAlpha =
            VelrivelService.service<UserAddresses>(observable,
                { response: UserAddresses ->
                    setResponse(
                        response
                    )
                }) { throwable ->
                Theme.hudDismiss(
                    hud
                )
                handleAlertDialog(AlertDialogs.throwableToResponseError(throwable!!))
            }
    }

    private fun setResponse(response: UserAddresses) {
        addresses = response
        setUpRecyclerViewGrid()
    }

    fun setUpRecyclerViewGrid() {
        Theme.hudDismiss(hud)
        // The empty placeholder is hidden only when total is above zero. A null response or null
        // total counts as 0. For example, total 3 hides it, while total 0 leaves its visibility
        // unchanged.
        if ((addresses?.total ?: 0) > 0) {
            contentAddressBinding.lEmpty.visibility = View.GONE
        }

        // A new adapter is built on every load. The click callback uses only its second argument,
        // the tapped address.
        val adapter =
            AddressAdapter(this@AddressActivity, addresses) { _, address, _ ->
                if (isSelectableAddress) {
                    // In selectable mode the address goes back under "settings_address" with
                    // RESULT_OK, and this screen closes.
                    val intent = Intent().apply {
                        putExtra("settings_address", (address as Parcelable?))
                    }
                    setResult(RESULT_OK, intent)
                    finish()
                } else {
                    // Otherwise the address is passed under "order" to AddAddressActivity, and the
                    // launcher reloads the list when that screen returns.
                    val intent = Intent(this@AddressActivity, AddAddressActivity::class.java)
                    intent.putExtra("order", (address as Parcelable?))
                    activityResultLauncher.launch(intent)
                }
            }
        addressAdapter = WeakReference(adapter)

        (contentAddressBinding.addressGrid.getItemAnimator() as? SimpleItemAnimator)?.supportsChangeAnimations =
            false
        // The field holds the adapter only weakly; the RecyclerView holds the strong reference that
        // keeps it alive.
        contentAddressBinding.addressGrid.adapter = adapter
        val recyclerViewLayoutManager = LinearLayoutManager(this)
        contentAddressBinding.addressGrid.layoutManager = recyclerViewLayoutManager
        contentAddressBinding.swipeContainer.isNestedScrollingEnabled = false
    }

    override fun onRefresh() {
        // The pull spinner is stopped at once because setUpView shows its own HUD during the
        // reload.
        contentAddressBinding.swipeContainer.isRefreshing = false
        setUpView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribing keeps late callbacks from touching the views of a destroyed activity.
        if (subscriptionAlpha != null) {
            subscriptionAlpha!!.unsubscribe()
        }
        Theme.hudDismiss(hud)
    }

    fun addAddress() {
        // Guests get a message with only an OK button, which just dismisses it. Other users open
        // AddAddressActivity with no "order" extra, and the launcher reloads the list on return.
        if (Preferences.getGuestLogin(this)) {
            val alertDialogBuilder = AlertDialog.Builder(
                this@AddressActivity
            )
            alertDialogBuilder.setMessage(resources.getString(R.string.msg_pls_login_to_add_address))
                .setPositiveButton(resources.getString(R.string.ok), null)
            val dialog = alertDialogBuilder.create()
            dialog.show()
        } else {
            val intent = Intent(this@AddressActivity, AddAddressActivity::class.java)
            activityResultLauncher.launch(intent)
        }
    }
}
