/*
 * Shows a store-search filter screen where the user picks a distance and turns pickup, delivery
 * and drop-off on or off, then returns those choices to the caller as result extras. onCreate
 * fills the views from the launching intent's extras and styles the toggles. init then asks the
 * stores service for the store's fulfillment_type tags to decide which toggle rows appear. The
 * distance arrives through saveDistance, while the toggles are read only when saveFilter runs. The
 * save button, the clear action, home and back all call saveFilter, which sets the saveFilter flag
 * so that finish attaches the extras under result code 11.
 */
package com.velrivel.android.consumer

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceStores
import com.velrivel.android.consumer.databinding.ActivityStoreSearchFilterDialogBinding
import com.velrivel.android.consumer.databinding.ContentActivityStoreSearchFilterBinding
import com.velrivel.android.consumer.helper.fragments.StoresSearchDistanceBottomFragment
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import rx.Subscription

class StoreSearchFilterDialogActivity : BaseActivity() {

    /**
     * Holds the pending tags request so init can cancel an earlier one and onDestroy can cancel it
     * when the screen goes away.
     */
    private var subscriptionCall: Subscription? = null
    /**
     * Sent back as a String extra, so it is kept as text; it stays "10" unless the intent carries
     * a numeric distance or saveDistance runs.
     */
    private var filterDistance: String = "10"
    private var filterPickUp: Boolean = false
    private var filterDelivery: Boolean = false
    private var filterDropOff: Boolean = false
    /**
     * Decides which result finish sends; only saveFilter sets it to true.
     */
    private var saveFilter: Boolean = false
    /**
     * When null, labels fall back to the mile or miles resource depending on the count.
     */
    private var distanceUnit: String? = null
    private lateinit var binding: ActivityStoreSearchFilterDialogBinding
    private lateinit var contentBinding: ContentActivityStoreSearchFilterBinding

    companion object {
        /**
         * Differs from RESULT_OK, so the caller can tell a saved filter from a plain close.
         */
        private const val RESULT_SAVE = 11
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStoreSearchFilterDialogBinding.inflate(layoutInflater)
        contentBinding = binding.contentActivityStoreSearchFilter
        setContentView(binding.root)
        initToolbar()
        prepareViewTheme()

        // Both extras must be present; with only a distance extra, the label and filterDistance
        // keep their defaults.
        if (intent.hasExtra("store.filter.distance") && intent.hasExtra("distance_unit")) {
            val distanceExtra = intent.getStringExtra("store.filter.distance")
            // A missing or non-numeric distance shows as 0 here and leaves filterDistance at "10";
            // a numeric distance is kept so saving without picking a distance returns it.
            val distance = distanceExtra?.toIntOrNull() ?: 0
            distanceExtra?.toIntOrNull()?.let { filterDistance = it.toString() }
            distanceUnit = intent.getStringExtra("distance_unit")
            // Falls back only when the unit extra is present but null: for example, "1" gives the
            // mile label, while "5" or an unparsable value (shown as 0) gives miles.
            val unit = distanceUnit ?: run {
                if (distance == 1) resources.getString(R.string.lbl_mile)
                else resources.getString(R.string.lbl_miles)
            }
            contentBinding.selectDistance.text =
                String.format("%s %s %s", resources.getString(R.string.lbl_within), distance, unit)
        }
        // Toggles are only ever switched on here; a missing or false extra leaves the layout's own
        // checked state.
        if (intent.getBooleanExtra("store.filter.pick_up", false)) {
            contentBinding.pickUpToggle.isChecked = true
        }
        if (intent.getBooleanExtra("store.filter.delivery", false)) {
            contentBinding.deliveryToggle.isChecked = true
        }
        if (intent.getBooleanExtra("store.filter.drop_off", false)) {
            contentBinding.dropOffToggle.isChecked = true
        }
        // Runs after the toggles are seeded, so rows revealed by the tag response already show the
        // caller's choices.
        init()
    }

    private fun prepareViewTheme() {
        contentBinding.save.setBackgroundColor(Theme.primaryColor)
        contentBinding.save.setOnClickListener { saveFilter() }
        contentBinding.selectDistance.setOnClickListener { selectDistance() }

        // The first matching state set wins: checked toggles take the primary color and unchecked
        // ones light gray.
        val colorStates = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
            ),
            intArrayOf(Theme.primaryColor, Theme.grayLightColor)
        )
        contentBinding.pickUpToggle.trackTintList = colorStates
        contentBinding.deliveryToggle.trackTintList = colorStates
        contentBinding.dropOffToggle.trackTintList = colorStates
        contentBinding.pickUpToggle.thumbTintList = colorStates
        contentBinding.deliveryToggle.thumbTintList = colorStates
        binding.contentActivityStoreSearchFilter.dropOffToggle.thumbTintList = colorStates
    }

    private fun init() {
        // A missing user session falls back to the guest session.
        var session = Preferences.getSession(this)
        if (session == null) {
            session = Preferences.getGuestSession(this)
        }

        val userStore = Preferences.getUserStore(this)
        // Store id resolution order: the user store, then the selected store from the user
        // sessions, then the session's store, then the guest session's store.
        val storeId: String = userStore?.id
            ?: Preferences.getUserMeSessions(this)?.selectedStoreId
            ?: session?.storeId
            ?: Preferences.getGuestSession(this)?.storeId.orEmpty()

        // Cancels any earlier request so only one tag callback can update the views.
        subscriptionCall?.unsubscribe()
        val call = VelrivelServiceStores.getTags(this, storeId, "fulfillment_type", hashMapOf<String, String>())

        subscriptionCall = VelrivelService.service(call,
            { tags ->
                val items = tags?.items?.takeIf { it.isNotEmpty() }?.also {
                    binding.contentActivityStoreSearchFilter.services.visibility = View.VISIBLE
                    it.forEach { tag ->
                        when (tag.identifier) {
                            "pickup" -> {
                                binding.contentActivityStoreSearchFilter.pickUp.visibility =
                                    View.VISIBLE
                                // Uses the tag config's "label" entry when the config has one,
                                // otherwise the tag name; the same rule applies to the other two
                                // rows.
                                binding.contentActivityStoreSearchFilter.pickUpTitle.text =
                                    tag.config?.takeIf { config -> config.has("label") }?.get("label")?.asString
                                        ?: tag.name
                            }

                            "delivery" -> {
                                binding.contentActivityStoreSearchFilter.delivery.visibility =
                                    View.VISIBLE
                                binding.contentActivityStoreSearchFilter.deliveryTitle.text =
                                    tag.config?.takeIf { config -> config.has("label") }?.get("label")?.asString
                                        ?: tag.name
                            }

                            "drop_ship" -> {
                                binding.contentActivityStoreSearchFilter.dropOff.visibility =
                                    View.VISIBLE
                                binding.contentActivityStoreSearchFilter.dropOffTitle.text =
                                    tag.config?.takeIf { config -> config.has("label") }?.get("label")?.asString
                                        ?: tag.name
                            }
                        }
                    }
                } ?: run {
                    binding.contentActivityStoreSearchFilter.services.visibility = View.GONE
                }
            },
            {
                // On failure the section is hidden and the error is passed to handleAlertDialog.
                binding.contentActivityStoreSearchFilter.services.visibility = View.GONE
                this@StoreSearchFilterDialogActivity.handleAlertDialog(it)
            }
        )
    }

    /**
     * Public so code holding this activity, such as the picker built in selectDistance, can report
     * a choice. 0 shows the any-distance label, 1 gives "within 1 mile", and 25 gives "within 25
     * miles" when distanceUnit is null. A non-null distanceUnit is used for every count.
     */
    fun saveDistance(dis: Int) {
        val distanceText = when (dis) {
            0 -> resources.getString(R.string.lbl_any_distance)
            1 -> {
                val unit = distanceUnit ?: resources.getString(R.string.lbl_mile)
                String.format("%s %s %s", resources.getString(R.string.lbl_within), dis, unit)
            }
            else -> {
                val unit = distanceUnit ?: resources.getString(R.string.lbl_miles)
                String.format("%s %s %s", resources.getString(R.string.lbl_within), dis, unit)
            }
        }
        contentBinding.selectDistance.text = distanceText
        filterDistance = "" + dis
    }

    private fun selectDistance() {
        val storesSearchDistanceBottomFragment =
            StoresSearchDistanceBottomFragment.newInstance(this)
        // Passes the intent's unit, which may be null.
        storesSearchDistanceBottomFragment.setDistanceUnit(distanceUnit)
        storesSearchDistanceBottomFragment.show(
            supportFragmentManager,
            storesSearchDistanceBottomFragment.tag
        )
    }

    /**
     * Toggle states are read only here; a toggle seeded from the intent on a row that stays hidden
     * is still returned.
     */
    private fun saveFilter() {
        filterPickUp = contentBinding.pickUpToggle.isChecked
        filterDelivery = contentBinding.deliveryToggle.isChecked
        filterDropOff = binding.contentActivityStoreSearchFilter.dropOffToggle.isChecked
        // Must be set before finish, which reads it to choose the result.
        saveFilter = true
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_ph, menu)
        return true
    }

    fun initToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setHomeAsUpIndicator(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_clear_black_24dp,
                    null
                ) as BitmapDrawable?
            )
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The clear action and home both go through saveFilter, so they return the current
            // selections with RESULT_SAVE, just like the save button.
            R.id.action_clear -> {
                saveFilter()
                return true
            }

            android.R.id.home -> {
                saveFilter()
                return true
            }

            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun finish() {
        val intent = Intent()
        // Without a save, an empty intent is returned with RESULT_OK.
        if (saveFilter) {
            intent.putExtra("store.filter.distance", filterDistance)
            intent.putExtra("store.filter.pick_up", filterPickUp)
            intent.putExtra("store.filter.delivery", filterDelivery)
            intent.putExtra("store.filter.drop_off", filterDropOff)
            setResult(RESULT_SAVE, intent)
        } else {
            setResult(RESULT_OK, intent)
        }
        super.finish()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops the tags callback from touching the bindings after the activity is destroyed.
        subscriptionCall?.unsubscribe()
    }

    override fun onBackPressed() {
        // Back also returns the current selections with RESULT_SAVE.
        saveFilter()
        super.onBackPressed()
    }

}
