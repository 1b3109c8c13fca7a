/*
 * Loads the user's shopping lists for the current store behind a progress HUD, then fills the
 * screen in one of two ways. In deeplink mode it fetches the department named by the intent and
 * shows a product showcase for it. Otherwise it turns the recommendation JSON from the intent into
 * groups of special departments, shown as one carousel fragment or as tabbed pages. onCreate sets
 * up the toolbar, reads the intent extras and calls init, whose service callback stores
 * shoppingLists and calls prepareViewTheme. The cart menu icon carries a badge that
 * prepareViewTheme and updateShoppingLists keep in step with the first list's checkout quantity.
 */
package com.velrivel.android.consumer

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceDepartments
import com.velrivel.android.consumer.api.services.VelrivelServiceLists
import com.velrivel.android.consumer.databinding.ActivityCarouselsBinding
import com.velrivel.android.consumer.fragments.products.CarouselsFragment
import com.velrivel.android.consumer.fragments.products.ProductShowcaseFragment
import com.velrivel.android.consumer.helper.AlertDialogs
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.helper.DeepLinkHandler
import com.velrivel.android.consumer.helper.AldabexEventManager
import com.velrivel.android.consumer.model.departments.Department
import com.velrivel.android.consumer.model.shopping.ShoppingList
import com.velrivel.android.consumer.model.shopping.ShoppingLists
import com.velrivel.android.consumer.model.user.me.Me
import com.velrivel.android.consumer.utils.ParamsKt
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.ViewTheme
import com.velrivel.android.consumer.utils.kprogresshud.KProgressHUD
import com.google.android.material.tabs.TabLayout
import org.json.JSONException
import org.json.JSONObject
import rx.Subscription

class FragmentHolderActivity : BaseActivity(), ViewTheme {
    /**
     * The one outstanding service request; init and prepareViewTheme replace it, and onDestroy
     * unsubscribes it.
     */
    private var subscriptionCall: Subscription? = null
    /**
     * Only the first item is used, for the badge, the cart screen and the fragments;
     * updateShoppingLists stores null here instead of an empty result.
     */
    private var shoppingLists: ShoppingLists? = null
    /**
     * Null until onCreateOptionsMenu runs, so badge updates made before the menu exists pass null
     * to Theme.setBadgeCount.
     */
    private var icon: LayerDrawable? = null
    private var isDeeplink = false
    private var departmentId: String? = null
    private var deeplinkParams: String? = null
    /**
     * Rebuilt for each carousel during parsing; each group in departmentsGroup gets its own list
     * instance.
     */
    private var specialDepartments: ArrayList<Department> = ArrayList()
    /**
     * Maps a carousel identifier to its special departments, but a HashMap keeps no order, so
     * departmentsGroupIdentifier keeps the order for tabs.
     */
    private var departmentsGroup: HashMap<String, ArrayList<Department>> = HashMap()
    /**
     * Identifiers in the order of the JSON group array; a tab's position indexes this list for
     * both page content and toolbar title.
     */
    private var departmentsGroupIdentifier: ArrayList<String> = ArrayList()
    private var carousels: JSONObject? = null
    private var carouselGroupsNames: JSONObject? = null
    private var carouselGroupsFragmentsAdapter: CarouselGroupsFragmentsAdapter? = null
    /**
     * Compared against "aldabex" when the cart item is tapped.
     */
    private var identifierAldabex = ""

    private lateinit var binding: ActivityCarouselsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCarouselsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initToolbar()

        val me = Preferences.getUserMeSessions(this)
        val store = Preferences.getUserStore(this)
        // With no stored store, the lists are requested with an empty store id.
        val storeId = store?.id ?: ""

        // Every extra falls back to false or an empty string, so the fields are never null after
        // onCreate.
        isDeeplink = intent?.getBooleanExtra("velrivel.is.deeplink", false) ?: false
        departmentId = intent?.getStringExtra("velrivel.department.id") ?: ""
        deeplinkParams = intent?.getStringExtra("velrivel.deeplink.params") ?: ""
        identifierAldabex = Preferences.getFraudPreventionIdentifier(this)
        init(storeId, me!!)
    }

    private fun init(storeId: String, me: Me) {
        // The HUD cannot be cancelled and is not shown if the activity is already finishing.
        hud = KProgressHUD.create(this).setLabel(resources.getString(R.string.hud_loading_list)).setCancellable(false)
        if (!isFinishing) hud.show()
        // With a remembered list id, only that list is fetched; otherwise all lists for the store
        // are fetched. Both calls give the same ShoppingLists result.
        val observable = if (!DataHelper.isNullOrEmpty(me.lastUsedShoppingListId)) {
            VelrivelServiceLists.getShoppingList(this, storeId, me.lastUsedShoppingListId)
        } else {
            VelrivelServiceLists.getShoppingLists(this, storeId)
        }
        // Drops any earlier request so that only one success callback can reach prepareViewTheme.
        subscriptionCall?.unsubscribe()
        subscriptionCall = VelrivelService.service(observable, { shoppingLists ->
            if (!isDeeplink) {
                Theme.hudDismiss(hud)
            }
            this.shoppingLists = shoppingLists
            prepareViewTheme()
        }, { error ->
            Theme.hudDismiss(hud)
            handleAlertDialog(AlertDialogs.throwableToResponseError(error))
        })
    }

    fun initToolbar() {
        setSupportActionBar(binding.toolbar)

        val ab = supportActionBar
        if (ab != null) {
            ab.setBackgroundDrawable(ColorDrawable(Theme.navBarColor))
            // The back icon gets a white SRC_ATOP filter so it shows against the nav bar color.
            val back =
                ResourcesCompat.getDrawable(resources, R.drawable.ic_menu_back, null) as LayerDrawable?
            if (back != null) {
                back.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    Theme.whiteColor, BlendModeCompat.SRC_ATOP
                )
            }
            ab.setHomeAsUpIndicator(back)
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setDisplayShowTitleEnabled(false)
        }
        // The builder is used from API 33 and the constructor below that; both pass the same
        // background color value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            setTaskDescription(ActivityManager.TaskDescription.Builder().setBackgroundColor(-1).build())
        } else {
            // set on backward compatibility
            setTaskDescription(
                ActivityManager.TaskDescription(
                    null,
                    null,
                    -1
                )
            )
        }
        // The status bar takes the same color as the action bar background.
        if (findViewById<View?>(android.R.id.content) != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.setStatusBarColor(Theme.navBarColor)
        }
    }

    override fun prepareViewTheme() {
        // The badge shows the first list's totalCheckoutItemQuantity; while icon is still null
        // this runs with a null icon.
        if (shoppingLists != null && !shoppingLists!!.items.isNullOrEmpty()) {
            Theme.setBadgeCount(this, icon, shoppingLists!!.items[0].totalCheckoutItemQuantity.toString())
        }
        if (isDeeplink) {
            // Request params hold the department id, merged with any extra deeplink parameters.
            var params = ParamsKt().params
            params["id"] = departmentId ?: ""
            params = DeepLinkHandler.deeplinkAddParams(params, deeplinkParams)
            val observable = VelrivelServiceDepartments.getDepartmentsWithIds(this, params)
            subscriptionCall = VelrivelService.service(observable, { departments ->
                Theme.hudDismiss(hud)
                // Only the first returned department is shown; an empty or missing result closes
                // the activity.
                if (!(departments?.items).isNullOrEmpty()) {
                    val department = departments!!.items[0]
                    supportFragmentManager.beginTransaction()
                        .add(R.id.main, ProductShowcaseFragment.newInstance(shoppingLists, department, isDeeplink, true))
                        .commit()
                } else {
                    finish()
                }
            }, { error ->
                Theme.hudDismiss(hud)
                handleAlertDialog(AlertDialogs.throwableToResponseError(error))
            })
        } else {
            // The HUD can close now, since the non-deeplink path needs no further request.
            Theme.hudDismiss(hud)

            val productRecommendation = intent.getStringExtra("productRecommendation") ?: ""
            val identifier = intent.getStringExtra("identifier") ?: ""
            // Example: with config.carousel_groups[identifier] = ["a"] and
            // carousels.a.display_order.known_user = ["x","y"], a signed-in user gets group "a"
            // holding two departments tagged x and y. Their names come from
            // carousels.a.display_name.x and .y.
            if (productRecommendation.isNotEmpty()) {
                try {
                    val jsonObject = JSONObject(productRecommendation)
                    val config = jsonObject.optJSONObject("config")
                    carousels = config?.optJSONObject("carousels")
                    carouselGroupsNames = config?.optJSONObject("carousel_groups_names")
                    if (config != null) {
                        val carouselGroups = config.optJSONObject("carousel_groups")
                        if (carouselGroups != null) {
                            // A missing group array returns from prepareViewTheme, so neither the
                            // single fragment nor the tabs are set up.
                            val departmentsIdentifiers = carouselGroups.optJSONArray(identifier) ?: return
                            departmentsGroup = HashMap()
                            departmentsGroupIdentifier = ArrayList()
                            // An identifier with no matching carousel object is skipped, so there
                            // can be fewer groups than identifiers.
                            for (l in 0 until departmentsIdentifiers.length()) {
                                val carouselsIdentifier: Any = departmentsIdentifiers.getString(l)
                                val carouselsObject = config.optJSONObject("carousels")
                                if (carouselsObject != null) {
                                    val carousel = carouselsObject.optJSONObject(carouselsIdentifier.toString())
                                    if (carousel != null) {
                                        val displayName = carousel.optJSONObject("display_name")
                                        specialDepartments = ArrayList()
                                        val displayOrder = carousel.optJSONObject("display_order")
                                        // Guest logins read the unknown_user order and all others
                                        // read known_user.
                                        val identify =
                                            if (Preferences.getGuestLogin(this@FragmentHolderActivity)) "unknown_user" else "known_user"
                                        if (displayOrder != null) {
                                            val identifiers = displayOrder.optJSONArray(identify)
                                            if (identifiers != null) {
                                                var index = 0
                                                while (index < identifiers.length()) {
                                                    val departmentTag = identifiers.getString(index)
                                                    val specialDepartment = Department()
                                                    specialDepartment.isSpecialDept = true
                                                    // A missing display_name object or tag gives an
                                                    // empty name.
                                                    specialDepartment.name = displayName?.optString(departmentTag) ?: ""
                                                    specialDepartment.limit =
                                                        resources.getString(R.string.special_dept_pr_limit)
                                                    specialDepartment.tag = departmentTag
                                                    specialDepartments.add(specialDepartment)
                                                    index++
                                                }
                                            }
                                        }
                                        // A repeated identifier overwrites its map entry but is
                                        // added to the list again, so the map can end up smaller
                                        // than the list.
                                        departmentsGroup[carouselsIdentifier.toString()] = specialDepartments
                                        departmentsGroupIdentifier.add(carouselsIdentifier.toString())
                                    }
                                }
                            }
                        }
                    }
                } catch (e: JSONException) {
                    // A parse error is only logged; groups built before it are kept and shown
                    // below.
                    e.printStackTrace()
                }
            }

            // With exactly one group, the single fragment is used and the tabs are hidden. Zero
            // groups, for example with no recommendation extra, goes to the tab branch with an
            // adapter of count zero.
            if (departmentsGroup.size == 1) {
                val (identifier, value) = departmentsGroup.entries.iterator().next()
                specialDepartments = value
                binding.lTabs.visibility = View.GONE
                binding.main.visibility = View.VISIBLE
                supportFragmentManager.beginTransaction()
                    .add(R.id.main, CarouselsFragment.newInstance(shoppingLists, specialDepartments, identifier)).commit()
            } else {
                binding.main.visibility = View.GONE
                binding.lTabs.visibility = View.VISIBLE
                binding.viewpager.setOffscreenPageLimit(3)
                // The adapter gets the same identifier list instance used by the tab listener, so
                // positions match.
                carouselGroupsFragmentsAdapter = CarouselGroupsFragmentsAdapter(supportFragmentManager, 1, departmentsGroupIdentifier, departmentsGroup, carousels)
                binding.viewpager.setAdapter(carouselGroupsFragmentsAdapter)
                binding.tabs.tabGravity = TabLayout.GRAVITY_FILL
                binding.tabs.setupWithViewPager(binding.viewpager)
                binding.tabs.setSelectedTabIndicatorColor(Theme.getPrimaryDarkColor())
                binding.tabs.setTabTextColors(Theme.getGrayColor(), Theme.getPrimaryDarkColor())
                binding.tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab) {
                        // The toolbar title comes from carousel_groups_names under the selected
                        // tab's identifier, or is empty if that object is missing.
                        val title = carouselGroupsNames?.optString(departmentsGroupIdentifier[tab.position]) ?: ""
                        binding.toolbarTitle.setText(title)
                        binding.tabs.setSelectedTabIndicatorColor(Theme.getPrimaryDarkColor())
                        binding.tabs.setTabTextColors(Theme.getGrayColor(), Theme.getPrimaryDarkColor())
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab) {}

                    override fun onTabReselected(tab: TabLayout.Tab) {}
                })
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_showcase_activity, menu)
        // The cart icon is kept so later badge updates can reach it; it starts at "0" until a list
        // arrives.
        icon = menu.findItem(R.id.action_cart).icon as LayerDrawable?
        Theme.setBadgeCount(this, icon, "0")
        icon?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            Theme.whiteColor, BlendModeCompat.SRC_ATOP
        )
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        return if (id == android.R.id.home) {
            // The home arrow acts like the system back action.
            onBackPressedDispatcher.onBackPressed()
            true
        } else if (id == R.id.action_cart) {
            // The navigation event is only sent when the fraud-prevention identifier equals
            // "aldabex" and a first list exists.
            if (identifierAldabex == "aldabex") {
                val listId = shoppingLists?.items?.firstOrNull()?.id
                listId?.let {
                    AldabexEventManager.shared.ftrSDKNavigationTypeCart(this, it)
                }
            }
            // The first list goes along as a Parcelable "list" extra; with no list, the details
            // screen starts without it.
            val intent = Intent(this, ListDetailsActivity::class.java)
            shoppingLists?.items?.firstOrNull()?.let {
                intent.putExtra("list", it as Parcelable)
            }
            startActivity(intent)
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribing stops callbacks from touching views after the activity is destroyed.
        subscriptionCall?.unsubscribe()
    }

    fun updateShoppingLists(shoppingLists: ShoppingLists?) {
        // An empty result is stored as null, so later first-item lookups simply find nothing.
        this.shoppingLists = if (shoppingLists?.items.isNullOrEmpty()) {
            null
        } else {
            shoppingLists
        }
        val list = this.shoppingLists?.items?.firstOrNull()
        if (list != null) {
            // The first list becomes the active list and is saved as lastUsedShoppingListId, so
            // the next init fetches it directly.
            Preferences.setActiveListId(this, list.id)
            val me = Preferences.getUserMeSessions(this)
            if (me != null) {
                me.lastUsedShoppingListId = list.id
                Preferences.setUserMeSessions(this, me)
            }
            Theme.setBadgeCount(this, icon, list.totalCheckoutItemQuantity.toString())
        } else {
            // With no list, the badge is reset to "0".
            Theme.setBadgeCount(this, icon, "0")
        }
    }

    /**
     * Pages one CarouselsFragment per group; the shoppingLists each page gets is read from the
     * activity when the page is created.
     */
    private inner class CarouselGroupsFragmentsAdapter(
        fm: FragmentManager,
        behavior: Int,
        private val departmentsGroupIdentifiers: ArrayList<String>,
        private val departmentsGroup: Map<String, ArrayList<Department>>?,
        private val carousels: JSONObject?
    ) : FragmentStatePagerAdapter(fm, behavior) {
        /**
         * Every page must be a CarouselsFragment or the cast throws. Calling update refreshes the
         * existing page on notifyDataSetChanged, and the base result keeps it in place rather than
         * recreating it.
         */
        override fun getItemPosition(`object`: Any): Int {
            (`object` as CarouselsFragment)
            `object`.update()
            return super.getItemPosition(`object`)
        }

        override fun getItem(position: Int): Fragment {
            val departmentsGroupIdentifier = departmentsGroupIdentifiers[position]
            val departments = departmentsGroup?.get(departmentsGroupIdentifier)
            return CarouselsFragment.newInstance(shoppingLists, departments, departmentsGroupIdentifier)
        }

        override fun getCount(): Int {
            // The count comes from the map, not the identifier list, so the two can differ when
            // identifiers repeat.
            return departmentsGroup?.size ?: 0
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return try {
                // The title is carousels[identifier].options.label; it is null when the carousel
                // or options object is missing, and empty when only the label is missing.
                val carouselsObject = carousels?.optJSONObject(departmentsGroupIdentifiers[position])
                val option = carouselsObject?.optJSONObject("options")
                option?.optString("label", "")
            } catch (e: JSONException) {
                e.printStackTrace()
                ""
            }
        }
    }
}
