/*
 * Builds the sort radio group and the flag check boxes from the launching intent. For non-coupon
 * sources whose store module has showTags, it fetches the tag types and adds one
 * FilterTagsFragment per non-empty type, each in its own container. Apply reads the checked radio
 * button, the checked boxes and each fragment's selection to build the result. The sorts, tags and
 * tagFragments fields carry state from setup and loading into apply. Sorts must be filled before
 * prepareViewTheme runs, because both prepareViewTheme and apply fall back to its first key.
 */
package com.velrivel.android.consumer

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.RadioButton
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts
import com.velrivel.android.consumer.databinding.ActivityFiltersBinding
import com.velrivel.android.consumer.fragments.filters.FilterTagsFragment
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.utils.Params
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.ViewTheme

/**
 * Filter and sort of a product, circular or coupon list ("filter.source" 1, 2 or 3), opened on the current
 * choices. Returns RESULT_OK with "filter.sort", a true "filter.<flag>" per chosen flag, "filter.<tag type>" with the
 * chosen tag ids of each type ("filter.shelf_tags", "filter.brands", ...; "filter.tags" with those of all types
 * other than shelf tags), "filter.range" with the chosen price range as JSON, and "filters.names.list" with the
 * names of what was chosen. Clear returns no choices.
 */
class FiltersActivity : BaseActivity(), ViewTheme {
    private lateinit var binding: ActivityFiltersBinding
    /**
     * Defaults to 1, the product list, when the intent carries no source.
     */
    private var source = 1
    /**
     * Must hold at least one key, because prepareViewTheme and apply call keys.first() as the
     * fallback sort.
     */
    private var sorts: Map<String, String> = emptyMap()
    /**
     * The tag response is kept so that apply can turn the chosen ids back into display names.
     */
    private var tags: JsonObject? = null
    /**
     * Kept in the order the fragments were added, which is the fixed type order used in loadTags.
     */
    private val tagFragments = ArrayList<FilterTagsFragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFiltersBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        binding.toolbarTitle.setText(R.string.lbl_filter_sort)
        source = intent.getIntExtra("filter.source", 1)
        sorts = DataHelper.sortFilters(this, source, intent.getBooleanExtra("filter.search", false))
        binding.apply.setOnClickListener { apply() }
        binding.clear.setOnClickListener {
            setResult(RESULT_OK, Intent())
            finish()
        }
        prepareViewTheme()
        loadTags()
    }

    override fun prepareViewTheme() {
        // A sort from the intent is kept only if it is one of the offered keys. An unknown or
        // missing sort falls back to the first key.
        val sort = intent.getStringExtra("filter.sort")?.takeIf { sorts.containsKey(it) } ?: sorts.keys.first()
        for ((key, label) in sorts) {
            val button = RadioButton(this)
            // A generated id is needed because RadioGroup.check selects by view id.
            button.id = View.generateViewId()
            button.text = label
            // The view tag holds the sort key, which apply reads back from the checked button.
            button.tag = key
            binding.sortGroup.addView(button)
            if (key == sort) binding.sortGroup.check(button.id)
        }
        for ((flag, label) in flags()) {
            val box = CheckBox(this)
            box.text = getString(label)
            box.tag = flag
            // Each box is restored from its own "filter.<flag>" extra, and a missing extra means
            // unchecked.
            box.isChecked = intent.getBooleanExtra("filter.$flag", false)
            binding.lFlags.addView(box)
        }
        binding.apply.setBackgroundColor(Theme.primaryColor)
    }

    /**
     * Coupons (source 3) get three flags; product and circular lists get only on_sale.
     */
    private fun flags(): List<Pair<String, Int>> = if (source == 3) listOf(
        "available_unclipped" to R.string.filter_available_unclipped,
        "my_digital_coupons" to R.string.filter_my_digital_coupons,
        "redeemed_by_me" to R.string.filter_redeemed_by_me
    ) else listOf("on_sale" to R.string.filter_on_sale)

    /** The tag types of the products in view (shelf tags, custom filters, brands, price ranges), when the store shows tags. */
    private fun loadTags() {
        // Any source other than 1 reads the circular module's configuration.
        val module = if (source == 1) "products" else "circular"
        val config = Preferences.getStoreConfiguration(this)?.getModule(module)
        // No HUD is shown and no fragments are added for coupons, or when showTags is absent or
        // false.
        if (source == 3 || config?.get("showTags")?.asBoolean != true) return
        val storeId = Preferences.getUserStore(this)?.id ?: ""
        val params = Params<String, String>(this)
        params["store_id"] = storeId
        params["include_shelf_tags"] = "true"
        params["include_custom_filters"] = "true"
        // A department narrows the tags to that department, with cascade on.
        intent.getStringExtra("department")?.let { params["department_id"] = it; params["department_id_cascade"] = "true" }
        intent.getStringExtra("velrivel.search.query")?.let { params["q"] = it }
        hud.show()
        VelrivelService.service(VelrivelServiceProducts.getTags(this, params), { json ->
            if (isFinishing || isDestroyed) return@service
            Theme.hudDismiss(hud)
            tags = json
            // The previously chosen price range arrives as a JSON string and is parsed once, then
            // handed to every fragment.
            val range = intent.getStringExtra("filter.range")?.let { JsonParser.parseString(it).asJsonObject }
            val transaction = supportFragmentManager.beginTransaction()
            for (type in listOf("shelf_tags", "custom_filters", "brands", "ranges")) {
                // A type that is missing or empty in the response is skipped, so it gets no
                // container.
                val values = json?.getAsJsonArray(type)?.takeIf { it.size() > 0 } ?: continue
                // Ids saved for this type win. Otherwise the combined "filter.tags" list is used.
                val chosen = intent.getStringArrayListExtra("filter.$type") ?: intent.getStringArrayListExtra("filter.tags") ?: arrayListOf()
                // Only ids present in this type's values are kept, which splits a combined list by
                // type. For example, ["7","9"] where only 9 is a brand gives brands ["9"].
                val selected = ArrayList(chosen.filter { id -> values.any { it.asJsonObject.get("id")?.asString == id } })
                val fragment = FilterTagsFragment.newInstance(type, values, selected, range, true,
                    source, intent.getStringExtra("department"), storeId, intent.getStringExtra("velrivel.search.query"))
                // Each fragment needs its own container with a unique id to be added to.
                val container = FrameLayout(this)
                container.id = View.generateViewId()
                binding.lTagsContainer.addView(container)
                transaction.add(container.id, fragment)
                tagFragments.add(fragment)
            }
            // State loss is allowed because this callback can arrive after the activity has saved
            // its state.
            transaction.commitAllowingStateLoss()
        }, {
            if (isFinishing || isDestroyed) return@service
            Theme.hudDismiss(hud)
            handleAlertDialog(it)
        })
    }

    private fun apply() {
        val result = Intent()
        val names = ArrayList<String>()
        // With nothing checked, the id is -1, the lookup returns null, and the first sort key is
        // used.
        val sort = binding.root.findViewById<RadioButton>(binding.sortGroup.checkedRadioButtonId)
        result.putExtra("filter.sort", sort?.tag as String? ?: sorts.keys.first())
        for (i in 0 until binding.lFlags.childCount) {
            val box = binding.lFlags.getChildAt(i) as CheckBox
            if (!box.isChecked) continue
            // Only checked flags are written. An unchecked flag is simply absent, and is read as
            // false on the return.
            result.putExtra("filter.${box.tag}", true)
            names.add(box.text.toString())
        }
        val allTags = ArrayList<String>()
        for (fragment in tagFragments) {
            val type = fragment.type ?: continue
            // The range fragment contributes a JSON object and its label rather than a list of
            // ids.
            if (type == "ranges") {
                fragment.selectedRange?.let {
                    result.putExtra("filter.range", it.toString())
                    names.add(it.get("label").asString)
                }
                continue
            }
            // A fragment with a null or empty selection adds nothing to the result.
            val ids = fragment.selected?.takeIf { it.isNotEmpty() } ?: continue
            result.putStringArrayListExtra("filter.$type", ArrayList(ids))
            if (type != "shelf_tags") allTags.addAll(ids)
            // Names are taken from the loaded tags in response order, for each id the user chose.
            tags?.getAsJsonArray(type)?.forEach { tag ->
                if (ids.contains(tag.asJsonObject.get("id").asString)) names.add(tag.asJsonObject.get("name").asString)
            }
        }
        // The combined list is written only when at least one non-shelf id was chosen.
        if (allTags.isNotEmpty()) result.putStringArrayListExtra("filter.tags", allTags)
        // The names list is always written, even when it is empty.
        result.putStringArrayListExtra("filters.names.list", names)
        setResult(RESULT_OK, result)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
