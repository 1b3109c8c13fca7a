/*
 * Presents the options of one JSON dropdown field in a bottom sheet and reports the tapped option,
 * together with the text view that opened the sheet, to a listener. newInstance wires the
 * listener, view and field into private properties. onCreateView reads the field's label and
 * options array and builds one row per option.
 */
package com.velrivel.android.consumer.helper.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.JsonObject
import com.velrivel.android.consumer.R

/** The options of one dropdown field of the order's other attributes; the chosen option goes back with its field view. */
class OtherAttributesDropdownFragment : BottomSheetDialogFragment() {

    interface OnItemClickListener {
        fun onItemClick(textView: TextView, option: JsonObject)
    }

    private var listener: OnItemClickListener? = null
    private var textView: TextView? = null
    private var field: JsonObject? = null

    companion object {
        /**
         * JvmStatic lets Java callers call OtherAttributesDropdownFragment.newInstance directly
         * instead of going through Companion.
         */
        @JvmStatic
        fun newInstance(listener: OnItemClickListener, textView: TextView, field: JsonObject) =
            OtherAttributesDropdownFragment().also {
                it.listener = listener
                it.textView = textView
                it.field = field
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_bottom_list, container, false)
        view.findViewById<TextView>(R.id.title)!!.text = field?.get("label")?.asString ?: ""
        val items = view.findViewById<LinearLayout>(R.id.items)!!
        // A missing options key gives no rows. Each element must be a JSON object, and an option
        // without a label shows empty text.
        field?.getAsJsonArray("options")?.forEach { element ->
            val option = element.asJsonObject
            val row = inflater.inflate(R.layout.item_bottom_list, items, false) as TextView
            row.text = option.get("label")?.asString ?: ""
            row.setOnClickListener {
                dismiss()
                // The listener is called only when a text view was given, so the chosen option
                // always arrives paired with the view it belongs to.
                textView?.let { listener?.onItemClick(it, option) }
            }
            items.addView(row)
        }
        return view
    }
}
