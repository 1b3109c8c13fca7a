/*
 * Shows a list of filter checkboxes that come from a JSON array: tag entries with "id" and "name",
 * or, when type is "ranges", a fixed set of price ranges. newInstance packs the inputs into
 * arguments, and onCreateView unpacks them before calling prepareViewTheme, which wires the search
 * box and calls loadTags. loadTags rebuilds the lTags layout from scratch in three cases: on
 * creation, on every search edit, and after FilterTagsActivity returns. Tag choices are kept in
 * `selected` as ids and changed in place. At most one price range is kept in `selectedRange`, and
 * onCheckedChanged enforces that single choice.
 */
package com.velrivel.android.consumer.fragments.filters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.velrivel.android.consumer.FilterTagsActivity
import com.velrivel.android.consumer.R
import com.velrivel.android.consumer.databinding.FragmentFilterTagsBinding
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.ViewTheme
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * The fragment itself is the checked-change listener only for range checkboxes; tag checkboxes get
 * their own lambdas in loadTags.
 */
class FilterTagsFragment : Fragment(), ViewTheme, CompoundButton.OnCheckedChangeListener {
    var type: String? = null
        private set
    private var searchText: String? = null
    private var storeId: String? = null
    private var departmentId: String? = null
    private var context: WeakReference<Context?>? = null
    private var tags: JsonArray? = null

    /**
     * The list from the arguments is mutated in place by tag checkbox listeners; when it is null,
     * toggles are not recorded anywhere.
     */
    var selected: ArrayList<String>? = null
        private set

    /**
     * Holds the one chosen range object; ranges are compared by their "id".
     */
    var selectedRange: JsonObject? = null
        private set
    
    private lateinit var binding: FragmentFilterTagsBinding

    /**
     * The field defaults to true, but onCreateView reads the argument with a false default, so a
     * null showMore passed to newInstance ends up false.
     */
    private var showMore = true

    private var source = 1

    /**
     * On RESULT_OK the returned "filter.tags" list, when present, replaces `selected` and the list
     * is redrawn; on any other result nothing changes.
     */
    private val activityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            if (result.data!=null && result.data!!.hasExtra("filter.tags")) {
                selected = result.data!!.getStringArrayListExtra("filter.tags")
            }
            loadTags()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        context = WeakReference<Context?>(activity)
        binding = FragmentFilterTagsBinding.inflate(inflater, container, false)

        arguments?.apply {
            type = getString("filter.type")
            source = getInt("filter.source", 1)
            departmentId = getString("velrivel.department.id")
            storeId = getString("store.id")
            selected = getStringArrayList("filter.tags")
            showMore = getBoolean("filter.show_more")
            searchText = getString("velrivel.search.query")

            // The JSON string form survives recreation; when present it replaces whatever
            // newInstance assigned to the field.
            val tagsValue = getString("filter.tags_json")
            if (!DataHelper.isNullOrEmpty(tagsValue)) {
                tags = JsonParser.parseString(tagsValue).asJsonArray
            }

            val selectedRangeValue = getString("filter.range")
            if (!DataHelper.isNullOrEmpty(selectedRangeValue)) {
                selectedRange = JsonParser.parseString(selectedRangeValue).asJsonObject
            }
        }

        prepareViewTheme()

        return binding.root
    }

    /**
     * When showMore is true the title is shown and the search box hidden; otherwise the reverse.
     */
    override fun prepareViewTheme() {
        binding.lblTitle.text = DataHelper.getTagTitle(type)
        binding.lblTitle.visibility = if (showMore) View.VISIBLE else View.GONE
        binding.txtSearch.visibility = if (showMore) View.GONE else View.VISIBLE

        val hintTemp = resources.getString(R.string.search_hint_tags)
        val tagLabel = DataHelper.getTagTitle(type)

        // The label replaces the "|tag|" placeholder in the hint resource.
        binding.txtSearch.hint = hintTemp.replace("|tag|", tagLabel)
        binding.txtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Every edit redraws the whole list, so filtering stays in step with the text.
                loadTags()
            }
        })

        loadTags()

    }

    //region HELPERS
    private fun loadTags() {
        // Clearing first keeps repeated calls from stacking duplicate checkboxes.
        binding.lTags.removeAllViews()

        if (type == "ranges") {
            // An empty array stops here; a null array stops at the null check below.
            if(tags != null && tags!!.size() == 0) return
            var rangeJson = tags?.get(0)?.asJsonObject
            if(rangeJson == null){
                return
            }
            // Only the first element is read, and it needs both bounds; otherwise no range is
            // drawn.
            if (rangeJson.has("unit_price_minimum") && rangeJson.has("unit_price_maximum")) {
                val mStart = rangeJson.get("unit_price_minimum").asFloat
                val mEnd = rangeJson.get("unit_price_maximum").asFloat
                val allRanges = getPriceRanges()

                val filteredRanges = JsonArray()

                // Finds the first predefined range whose inclusive min..max holds the minimum. For
                // example, min 12.5 and max 41 give startIdx 1 and endIdx 4, so ranges with ids 2
                // through 5 are shown. A value that falls in a cent gap, such as 9.995, matches
                // nothing and gives -1.
                var startIdx = allRanges.indexOfFirst { jsonElement ->
                    val rangeObj = jsonElement.asJsonObject
                    val minPrice = rangeObj.get("min").asFloat
                    val maxPrice = rangeObj.get("max").asFloat

                    mStart >= minPrice && mStart <= maxPrice
                }

                val endIdx = allRanges.indexOfFirst { jsonElement ->
                    val rangeObj = jsonElement.asJsonObject
                    val minPrice = rangeObj.get("min").asFloat
                    val maxPrice = rangeObj.get("max").asFloat

                    mEnd >= minPrice && mEnd <= maxPrice
                }

                // This needs both indices to be found and start not to be after end; otherwise no
                // range checkbox is added.
                if (startIdx in 0..endIdx) {
                    for (i in startIdx..endIdx) {
                        filteredRanges.add(allRanges[i])
                    }
                }

                for (i in 0 until filteredRanges.size()) {
                    val rangeObj = filteredRanges[i].asJsonObject

                    val checkbox = CheckBox(requireContext())
                    checkbox.tag = rangeObj
                    checkbox.text = rangeObj.get("label").asString
                    checkbox.isChecked = selectedRange?.get("id") != null && selectedRange?.get("id")?.asInt == rangeObj.get("id").asInt
                    // Routes to onCheckedChanged, which keeps only one range checked.
                    checkbox.setOnCheckedChangeListener(this)
                    binding.lTags.addView(checkbox)
                }
            }
            return
        }

        if (tags == null) return

        for (i in 0 until tags!!.size()) {
            // With showMore, only indices 0 to 9 are drawn; without it, every tag is drawn.
            if (i <= 9 || !showMore) {
                val tag = tags!!.get(i).asJsonObject
                if (tag.has("name")) {
                    val tagName = tag.get("name").asString
                    // This is a case-insensitive substring match in the default locale, so "mil"
                    // keeps "Milk".
                    var searchTerm = binding.txtSearch.text.toString()
                    if (!DataHelper.isNullOrEmpty(searchTerm)) {
                        if (!tagName.lowercase(Locale.getDefault())
                                .contains(searchTerm.lowercase(Locale.getDefault()))
                        ) {
                            continue
                        }
                    }

                    // Tags that lack a name or an id are skipped silently.
                    if (tag.has("id")) {
                        val tagId = tag.get("id").asString
                        val checkbox = CheckBox(requireContext())
                        checkbox.text = tagName
                        checkbox.isChecked = selected != null && selected!!.contains(tagId)
                        // The lambda captures tagId, so each checkbox edits only its own id in the
                        // shared list that is later sent to FilterTagsActivity.
                        checkbox.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
                            if (isChecked) {
                                selected?.add(tagId)
                            } else {
                                selected?.remove(tagId)
                            }
                        }

                        binding.lTags.addView(checkbox)

                        // The label is set only when the tag at index 9 is actually drawn. With 25
                        // tags, count = 25 - 10 = 15, giving "View 15 More"; with exactly 10 tags,
                        // count is 0 and the label is hidden.
                        if (i == 9 && showMore) {
                            binding.lblMore.visibility = View.VISIBLE
                            val count = tags!!.size() - (i + 1)
                            binding.lblMore.text =
                                String.format(Locale.getDefault(), "View %d More", count)

                            if (count <= 0) {
                                binding.lblMore.visibility = View.GONE
                            }

                            binding.lblMore.setOnClickListener { _: View? ->
                                Preferences.setStringValue(requireContext(), tags.toString())
                                val i = Intent(
                                    this.activity,
                                    FilterTagsActivity::class.java
                                )
                                i.putExtra("filter.type", type)
                                i.putExtra("filter.source", source)
                                i.putExtra("velrivel.department.id", departmentId)
                                i.putExtra("store.id", storeId)
                                i.putStringArrayListExtra("filter.tags", selected)

                                if (!DataHelper.isNullOrEmpty(searchText)) {
                                    i.putExtra("velrivel.search.query", searchText)
                                }

                                // The result comes back through activityResultLauncher, which
                                // refreshes `selected` and redraws.
                                activityResultLauncher.launch(i)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the six fixed ranges fresh on each call. Bounds are inclusive and separated by
     * one-cent gaps, and the last range is capped at 9999999.0.
     */
    private fun getPriceRanges(): JsonArray {
        val ranges = JsonArray()

        listOf(
            Triple(1, "Under \$10", 0.0 to 9.99),
            Triple(2, "$10.00 - $19.99", 10.0 to 19.99),
            Triple(3, "$20.00 - $29.99", 20.0 to 29.99),
            Triple(4, "$30.00 - $39.99", 30.0 to 39.99),
            Triple(5, "$40.00 - $49.99", 40.0 to 49.99),
            Triple(6, "$50.00 - and above", 50.0 to 9999999.0)
        ).forEach { (id, label, rangeValues) ->
            JsonObject().run {
                addProperty("id", id)
                addProperty("label", label)
                addProperty("min", rangeValues.first)
                addProperty("max", rangeValues.second)

                ranges.add(this)
            }
        }

        return ranges
    }


    //endregion

    override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            // Only range checkboxes use this listener, and loadTags stored each one's range object
            // in `tag`, so the cast holds.
            val rangeJson = compoundButton.tag as JsonObject
            selectedRange = rangeJson

            // Unchecks every other range. Each listener is detached during this step because a
            // re-entrant unchecked callback would set selectedRange back to null.
            for (i in 0 until binding.lTags.childCount) {
                val checkbox = binding.lTags.getChildAt(i) as CheckBox
                val checkboxTagJson = checkbox.tag as JsonObject

                selectedRange?.let {
                    if (checkboxTagJson.get("id").asInt != it.get("id").asInt) {
                        checkbox.setOnCheckedChangeListener(null)
                        checkbox.isChecked = false
                        checkbox.setOnCheckedChangeListener(this)
                    }
                }
            }
        } else {
            // This runs only when the user unchecks the chosen range, since programmatic unchecks
            // happen with the listener detached.
            selectedRange = null
        }
    }

    companion object {
        /**
         * Strings, ints and lists go straight into the arguments. range and tags are stored as
         * JSON text, and keys for null range or tags are left out.
         */
        fun newInstance(
            type: String?,
            tags: JsonArray?,
            selected: ArrayList<String>?,
            range: JsonObject?,
            showMore: Boolean?,
            source: Int,
            departmentId: String?,
            storeId: String?,
            searchText: String?
        ): FilterTagsFragment {
            val fragment = FilterTagsFragment()
            val args = Bundle()
            args.putString("filter.type", type)
            args.putInt("filter.source", source)
            args.putString("velrivel.department.id", departmentId)
            args.putString("store.id", storeId)
            args.putStringArrayList("filter.tags", selected)

            if (showMore != null) {
                args.putBoolean("filter.show_more", showMore)
            }

            args.putString("velrivel.search.query", searchText)
            if (range != null) {
                args.putString("filter.range", range.toString())
            }

            // tags is also put in the arguments as a JSON string so it survives the fragment being
            // recreated.
            if (tags != null) {
                args.putString("filter.tags_json", tags.toString())
            }
            // This direct assignment covers the first creation; after recreation, tags come only
            // from "filter.tags_json".
            fragment.tags = tags
            fragment.arguments = args
            return fragment
        }
    }
}
