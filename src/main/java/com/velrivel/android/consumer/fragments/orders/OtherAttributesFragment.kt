/*
 * Builds a form of text, dropdown and checkbox inputs from field definitions in a service provider
 * configuration, then reads the user's answers back out. onCreateView gathers every entry in each
 * item's "config.fields" array into `fields`, and setUpView inflates one input per entry into
 * lOtherAttributeFields. Each input is stored in `tuples` alongside its field JSON. validateInputs
 * and addParams later walk `tuples` to check and collect the values, so both depend on
 * onCreateView having run. Text edits and dropdown picks notify the OtherAttributesListener.
 */
package com.velrivel.android.consumer.fragments.orders

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.velrivel.android.consumer.R
import com.velrivel.android.consumer.databinding.CustomCheckboxBinding
import com.velrivel.android.consumer.databinding.FieldDropdownBinding
import com.velrivel.android.consumer.databinding.FieldTextBinding
import com.velrivel.android.consumer.databinding.FragmentOtherAttributesBinding
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.helper.fragments.OtherAttributesDropdownFragment
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.ref.WeakReference
import java.util.AbstractMap

/**
 * Also serves as the click callback for OtherAttributesDropdownFragment, which passes back the
 * dropdown TextView and the option the user chose.
 */
class OtherAttributesFragment : Fragment(), OtherAttributesDropdownFragment.OnItemClickListener {

    companion object {
        /**
         * Returns a new instance of this fragment for the given parameters.
         */
        @JvmStatic
        fun newInstance(
            spcOrderOtherAttributes: ServiceProviderConfigurations?,
            listener: OtherAttributesListener?
        ): OtherAttributesFragment {
            // The configuration and listener are stored directly on the instance; onCreateView
            // reads the configuration when the view is built.
            val fragment = OtherAttributesFragment()
            fragment.spcOrderOtherAttributes = spcOrderOtherAttributes
            fragment.listener = listener
            return fragment
        }
    }

    /**
     * Called after any text edit or dropdown pick, so the host can re-check the form, for example
     * by calling validateInputs.
     */
    interface OtherAttributesListener {
        fun onOtherAttributesFieldUpdated()
    }

    private lateinit var binding: FragmentOtherAttributesBinding

    private var context: WeakReference<Context>? = null
    private var spcOrderOtherAttributes: ServiceProviderConfigurations? = null
    private var listener: OtherAttributesListener? = null

    /**
     * Raw field definitions gathered from all configuration items, kept in item order.
     */
    private val fields = JsonArray()
    /**
     * Pairs each rendered field's JSON with its input view, in display order. The field's "type"
     * decides the view's class: EditText for text types, TextView for dropdowns, CheckBox for
     * checkboxes.
     */
    private val tuples: MutableList<Map.Entry<JsonObject, View>> = mutableListOf()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        context = WeakReference(activity)
        binding = FragmentOtherAttributesBinding.inflate(inflater, container, false)
        // Start from an empty form each time the view is created.
        fields.asList().clear()
        // Clearing both collections keeps a recreated view from showing duplicate inputs or
        // holding views from the previous layout.
        tuples.clear()

        // An item counts only if its JSON has a "config" object that holds a "fields" array; all
        // other items are skipped.
        spcOrderOtherAttributes?.items?.forEach {
            it?.json?.let{jsonParent ->
                // parent
                val json = if (jsonParent.has("config") && jsonParent.get("config").isJsonObject) {
                    jsonParent
                } else {
                    null
                }
            json?.let{ jsonParent ->
                // config
                val config = jsonParent.getAsJsonObject("config")
                val jsonConfig = if (config != null && config.has("fields") && config.get("fields").isJsonArray) {
                    config
                } else {
                    null
                }
                jsonConfig?.let { json ->
                    // fields array
                    val fieldsArray = json.getAsJsonArray("fields")
                    fieldsArray.forEach{jsonElement ->
                        fields.add(jsonElement)
                    }
                }}
            }
        }

        // Must run after `fields` is filled, because setUpView reads only `fields`.
        setUpView()

        return binding.root
    }

    private fun setUpView() {
        fields.takeIf { it.size() > 0 }?.let { fieldsArray ->
            // display fields
            for (i in 0 until fieldsArray.size()) {
                // An element that is itself an array uses only its first entry as the field
                // definition.
                fieldsArray.get(i)?.let { jsonElement ->
                    val field = if (jsonElement.isJsonArray) {
                        // nested arrays: use the first element
                        jsonElement.asJsonArray[0].asJsonObject
                    } else {
                        jsonElement.asJsonObject
                    }
                    field?.let { json ->
                        val isRequired = json.get("is_required")?.asBoolean
                            ?: false
                        val label = json.get("label")?.asString ?: ""
                        // A missing "type" becomes an empty string, so the field is logged and
                        // gets no view.
                        when (val type = json.get("type")?.asString ?: "") {
                            "text", "text_multiline" -> {
                                addText(json, label, isRequired, type == "text_multiline")
                            }
                            "option", "dropdown" -> {
                                addDropdown(json, label, isRequired)
                            }
                            "checkbox" -> {
                                addCheckBox(json, label)
                            }
                            else -> {
                                Log.d("OtherAttributesFragment", "Unhandled type: $type")
                            }
                        }
                    }
                }
            }
        }
    }

    private fun addLabel(label: String, isRequired: Boolean) {
        // Required fields get a separate label layout. The label goes into the container just
        // before the input that addText or addDropdown adds next.
        val view = layoutInflater.inflate(if (isRequired) R.layout.field_label_required else R.layout.field_label, null)

        // label
        val tvLabel = view.findViewById<TextView>(R.id.label)
        tvLabel?.text = label

        binding.lOtherAttributeFields.addView(view)
    }

    private fun addText(field: JsonObject, label: String, isRequired: Boolean, multiLine: Boolean) {
        addLabel(label, isRequired)

        val bind = FieldTextBinding.inflate(layoutInflater, null, false)
        // edit text
        if (multiLine) {
            // Multiline fields are shown at a height of four lines; the "text" and
            // "text_multiline" types differ only here.
            bind.editText.setLines(4)
        }
        bind.editText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(p0: Editable?) {
                // Runs after every character change, so the listener hears about each keystroke.
                listener?.onOtherAttributesFieldUpdated()
            }
        })

        binding.lOtherAttributeFields.addView(bind.root)

        tuples.add(AbstractMap.SimpleEntry(field, bind.editText))
    }

    private fun addDropdown(field: JsonObject, label: String, isRequired: Boolean) {
        addLabel(label, isRequired)

        // The dropdown's text holds the label the user sees, and its tag holds the value that
        // addParams submits.
        val bind = FieldDropdownBinding.inflate(layoutInflater, null, false)
        // default option
        field.getAsJsonArray("options")?.forEach { jsonElement ->
            jsonElement.asJsonObject?.let { option ->
                option.has("is_default").takeIf { it && option.get("is_default").asBoolean }?.let{
                    // Every option with "is_default" true overwrites the previous one. With
                    // options A (default) and B (default), the dropdown shows B's label and
                    // carries B's value.
                    bind.dropdown.text = option.get("label").asString
                    bind.dropdown.tag = option.get("value").asString
                }
            }
        }
        // options dialog fragment
        bind.dropdown.setOnClickListener {
            // The dialog receives this fragment as its click listener along with the target
            // TextView, and its choice comes back through onItemClick.
            val fragment = OtherAttributesDropdownFragment.newInstance(
                this,
                bind.dropdown,
                field
            )
            fragment.show(parentFragmentManager, fragment.tag)
        }

        binding.lOtherAttributeFields.addView(bind.root)

        tuples.add(AbstractMap.SimpleEntry(field, bind.dropdown))
    }

    /**
     * Checkboxes get no label row from addLabel and no change listener, so ticking one does not
     * notify the listener.
     */
    private fun addCheckBox(field: JsonObject, label: String) {
        val bind = CustomCheckboxBinding.inflate(layoutInflater, null, false)

        val checkbox = bind.checkbox
        // Turning off focus on the box itself lets the row's own label take the text through
        // bind.tv.
        checkbox.isFocusable = false
        checkbox.isFocusableInTouchMode = false

        if (!DataHelper.isNullOrEmpty(label)) {
            bind.tv.text = label
        }
        binding.lOtherAttributeFields.addView(bind.root)

        tuples.add(AbstractMap.SimpleEntry(field, bind.checkbox))
    }

    /**
     * Validate required fields
     */
    fun validateInputs(): List<String> {
        // Returns readable messages, one per failed rule in field order; an empty list means the
        // form passes.
        val errors = mutableListOf<String>()

        tuples.takeIf { it.isNotEmpty() }?.forEach { tuple ->
            val field = tuple.key
            val view = tuple.value

            val type = field.get("type")?.asString ?: ""
            val label = field.get("label")?.asString ?: ""
            val isRequired = field.get("is_required")?.asBoolean
                ?: false
            if (isRequired) {
                when (type) {
                    "text", "text_multiline" -> {
                        if (DataHelper.isNullOrEmpty((view as EditText).text.toString())) {
                            errors.add("$label is required")
                        }
                    }
                    "option", "dropdown" -> {
                        // The required check for a dropdown reads its shown text, not the tag
                        // value that addParams submits.
                        if (DataHelper.isNullOrEmpty((view as TextView).text.toString())) {
                            errors.add("$label is required")
                        }
                    }
                    "checkbox" -> {
                        if (!(view as CheckBox).isChecked) {
                            errors.add("$label is required")
                        }
                    }
                    else -> {}
                }
            }

            // text fields: check min and max length
            if (type == "text" || type == "text_multiline") {
                // The length rules apply to every text field, required or not, and only when some
                // text has been typed.
                val tvInput = view as EditText
                val input = tvInput.text.toString()
                if (!DataHelper.isNullOrEmpty(input)) {
                    // Reads the "minlength" key. For example, with minlength 3, the input "ab"
                    // adds "Label minimum length is 3".
                    val maxlength = field.get("minlength")?.asInt
                    if (maxlength != null) {
                        if (input.length < maxlength) {
                            errors.add("$label minimum length is $maxlength")
                        }
                    }
                    // Reads the "maxlength" key. For example, with maxlength 5, the input "abcdef"
                    // adds "Label maximum length is 5".
                    val minlength = field.get("maxlength")?.asInt
                    if (minlength != null) {
                        if (input.length > minlength) {
                            errors.add("$label maximum length is $minlength")
                        }
                    }
                }
            }
        }

        return errors
    }

    /**
     * Writes one entry per rendered field into the caller's map, keyed by the field's
     * "identifier". A field that shares an identifier with an earlier one overwrites that earlier
     * value.
     */
    fun addParams(params: HashMap<String, Any>) {
        tuples.takeIf { it.isNotEmpty() }?.forEach { tuple ->
            val field = tuple.key
            val view = tuple.value

            val identifier = field.get("identifier")?.asString ?: ""
            val type = field.get("type")?.asString ?: ""
            when (type) {
                "text", "text_multiline" -> {
                    val tvInput = view as EditText
                    val input = tvInput.text?.toString() ?: ""

                    params[identifier] = input
                }
                "option", "dropdown" -> {
                    val tvInput = view as TextView
                    // Submits the chosen option's value from the tag. A dropdown with no default
                    // and no pick has a null tag and so sends an empty string.
                    val input = tvInput.tag ?: ""

                    params[identifier] = input
                }
                "checkbox" -> {
                    val checkbox = view as CheckBox
                    // The checkbox state is sent as the string "true" or "false", not as a
                    // Boolean.
                    params[identifier] = checkbox.isChecked.toString()
                }
                else -> {
                    Log.d("OtherAttributesFragment", "Unhandled type: $type")
                }
            }
        }
    }

    /**
     * OtherAttributesDropdownFragment.OnItemClickListener
     */
    override fun onItemClick(textView: TextView, option: JsonObject) {
        // Mirrors the default-option setup in addDropdown: the label goes to the text and the
        // value to the tag, so validateInputs and addParams see the new choice.
        textView.text = option.get("label")?.asString ?: ""
        textView.tag = option.get("value")?.asString ?: ""

        listener?.onOtherAttributesFieldUpdated()
    }

}
