/*
 * Shows a list of filter tags of one type and sends the selected list back to the caller. onCreate
 * reads the type, source, preselected tags, department, store and search query from the launching
 * intent. It then checks the stored store configuration's products or circular module for a
 * showTags flag, and only when that flag is set does it replace the placeholder observable with a
 * tag request. prepareViewTheme runs that observable when a store id is present and takes the
 * array stored under the type key from the response. loadTags then places any non-empty array in a
 * fragment, and pressing home returns the selected list with RESULT_OK.
 */
package com.velrivel.android.consumer

import android.app.ActivityManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager

import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts
import com.velrivel.android.consumer.databinding.ActivityFilterTagsBinding
import com.velrivel.android.consumer.fragments.filters.FilterTagsFragment
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.utils.ParamsKt
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.ViewTheme
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import rx.Observable

class FilterTagsActivity : BaseActivity(), ViewTheme {

    /**
     * Used three ways: as the suffix of the include_ request parameter, as the key read from the
     * tag response, and for the toolbar title.
     */
    private var type: String? = null
    private var selected: ArrayList<String>? = null
    private var tags: JsonArray? = null
    /**
     * 1 selects the products module and any other value selects the circular module; it stays 1
     * when the intent carries no filter.source extra.
     */
    private var source: Int = 1
    private var departmentId: String? = null
    private var storeId: String? = null
    private var searchText: String? = null

    private lateinit var binding: ActivityFilterTagsBinding

    /**
     * Placeholder that emits a single null until onCreate swaps in a real request. When showTags
     * is off or the module is absent, prepareViewTheme still subscribes to it, its success
     * callback receives null, and tags stays null.
     */
    private var productTagsObservable: Observable<JsonObject> =
        Observable.just(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityFilterTagsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The HUD is shown before anything loads; both branches of prepareViewTheme and both of
        // its callbacks dismiss it.
        hud.setLabel(getString(R.string.hud_loading_more))
        hud.show()

        // The extras must be read before the configuration block below, which uses source,
        // departmentId, searchText, storeId and type.
        intent?.run {
            this@FilterTagsActivity.type = getStringExtra("filter.type")
            source = getIntExtra(
                "filter.source",
                1
            )
            selected = getStringArrayListExtra("filter.tags")
            departmentId = getStringExtra("velrivel.department.id")
            storeId = getStringExtra("store.id")
            searchText = getStringExtra("velrivel.search.query")
        }

        val configuration = Preferences.getStoreConfiguration(this)

        configuration?.json?.run {
            getAsJsonObject("modules")?.run {
                // Source 1 reads the products module, any other the circular module
                val sourceName = if (source ==
                    1
                ) {
                    "products"
                } else {
                    "circular"
                }

                get(sourceName)?.run {
                    // A module given as an array contributes only its first entry, while a module
                    // given as an object is used as it is.
                    if (isJsonArray) {
                        asJsonArray.get(0)
                    } else {
                        this
                    }
                }?.asJsonObject?.run {
                    // The chain continues only when showTags is present and true; otherwise it
                    // yields null and no request is built.
                    if (has("showTags") && get("showTags").asBoolean) {
                        this
                    } else {
                        null
                    }
                }?.run {
                    val getProductTagsParams = ParamsKt().params

                    departmentId?.run {
                        getProductTagsParams["department_id"] = this
                    }

                    searchText?.run {
                        getProductTagsParams["q"] = this
                    }

                    // storeId.toString() turns a null id into the text "null" rather than leaving
                    // the key out.
                    getProductTagsParams["store_id"] =
                        storeId.toString()

                    // For example, type "brands" adds include_brands=true; a null type adds
                    // nothing.
                    addType(getProductTagsParams, type)

                    productTagsObservable = VelrivelServiceProducts
                        .getTags(this@FilterTagsActivity, getProductTagsParams)
                }
            }
        }

        initToolbar()
        prepareViewTheme()
    }

    private fun addType(
        getProductTagsParams: HashMap<String, String>,
        type: String?
    ) {
        type?.run {
            getProductTagsParams["include_$type"] = "true"
        }
    }

    override fun prepareViewTheme() {
        // When DataHelper reports no store id, no request is made, and the tags passed here are
        // still null, so loadTags adds no fragment.
        if (DataHelper.isNullOrEmpty(storeId)) {
            Theme.hudDismiss(hud)
            loadTags(tags)
        } else {
            VelrivelService
                .service(productTagsObservable, {
                    // Tags are set only when the response holds an array under the type key. For
                    // example, type "brands" with {"brands":[...]} sets tags, while a missing key
                    // or a non-array value leaves them unchanged.
                    it?.run {
                        if (has(type) &&
                            get(type).isJsonArray
                        ) {
                            this
                        } else {
                            null
                        }
                    }?.run {
                        tags = get(type).asJsonArray
                    }

                    Theme.hudDismiss(hud)

                    loadTags(tags)
                }) {
                    Theme.hudDismiss(hud)

                    loadTags(tags)
                }
        }
    }

    /**
     * Null or empty arrays add nothing and leave the container as it is. A non-empty array
     * replaces whatever sits in l_tags_container, and commitAllowingStateLoss lets that commit go
     * through even if the response arrives after the state has been saved.
     */
    private fun loadTags(tags: JsonArray?) {
        tags?.run {
            if (size() > 0) {
                tags
            } else {
                null
            }
        }?.run {
            val filterTagsFragment = FilterTagsFragment
                .newInstance(
                    type,
                    this,
                    selected,
                    null,
                    false,
                    source,
                    departmentId,
                    storeId,
                    searchText
                )

            supportFragmentManager
                .beginTransaction()
                .replace(
                    R.id.l_tags_container,
                    filterTagsFragment
                ).commitAllowingStateLoss()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home arrow returns the selected list under filter.tags with RESULT_OK, and a null
        // list is put as it is.
        return if (item.itemId == android.R.id.home) {
            Intent().run {
                putStringArrayListExtra(
                    "filter.tags", selected
                )
                setResult(RESULT_OK, this)
            }

            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun initToolbar() {
        binding.toolbarTitle.text = DataHelper.getTagTitle(type)

        setSupportActionBar(binding.toolbar)

        supportActionBar?.run {
            setBackgroundDrawable(
                ColorDrawable(
                    Theme.navBarColor
                )
            )

            // The back icon is cast to LayerDrawable and tinted with the theme's white colour
            // using SRC_ATOP, so ic_menu_back must be a layer list.
            ResourcesCompat.getDrawable(
                resources, R.drawable.ic_menu_back, null
            ).let {
                val result = (it as LayerDrawable)

                result.colorFilter =
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        Theme.whiteColor,
                        BlendModeCompat.SRC_ATOP
                    )

                setHomeAsUpIndicator(result)
            }

            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }

        // From API 33 the builder is used and below it the deprecated constructor; both set only a
        // white background colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            setTaskDescription(
                ActivityManager.TaskDescription.Builder()
                    .setBackgroundColor(Color.WHITE)
                    .build()
            )
        } else {
            @Suppress("DEPRECATION")
            setTaskDescription(
                ActivityManager.TaskDescription(
                    null,
                    null,
                    Color.WHITE
                )
            )
        }

        // The status bar takes the navigation bar colour once the content view exists.
        if (findViewById<View>(android.R.id.content) != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Theme.navBarColor
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Preferences.setStringValue(this, null)
    }
}
