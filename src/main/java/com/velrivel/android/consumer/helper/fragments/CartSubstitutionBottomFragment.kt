/*
 * Lists each substitution type as a row in a bottom sheet and routes the chosen one to whichever
 * screen opened it. newInstance stores the opening Context and the types in private fields.
 * onCreateView inflates one row per type into the items container, and each row's click handler
 * closes the sheet, then checks the stored Context to decide who receives the type.
 */
package com.velrivel.android.consumer.helper.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.velrivel.android.consumer.OrderItemsActivity
import com.velrivel.android.consumer.R
import com.velrivel.android.consumer.fragments.lists.ListDetailsFragment
import com.velrivel.android.consumer.model.substitutiontypes.SubstitutionTypes

/**
 * The substitution preferences an item can take (what the shopper does when it is out of stock); the chosen one goes
 * back to the placed order's items screen, or to the shopping list shown by the screen that opened the sheet.
 */
class CartSubstitutionBottomFragment : BottomSheetDialogFragment() {
    private var owner: Context? = null
    private var substitutionTypes: SubstitutionTypes? = null

    /**
     * Builds and fills a fresh fragment rather than the instance it is called on, so callers must
     * show the returned one.
     */
    fun newInstance(context: Context, substitutionTypes: SubstitutionTypes): CartSubstitutionBottomFragment {
        val fragment = CartSubstitutionBottomFragment()
        fragment.owner = context
        fragment.substitutionTypes = substitutionTypes
        return fragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_bottom_list, container, false)
        view.findViewById<TextView>(R.id.title)!!.setText(R.string.list_substitution_title)
        val items = view.findViewById<LinearLayout>(R.id.items)!!
        substitutionTypes?.items?.forEach { type ->
            val row = inflater.inflate(R.layout.item_bottom_list, items, false) as TextView
            row.text = type.name
            row.setOnClickListener {
                dismiss()
                val screen = owner
                // An OrderItemsActivity gets the type directly. Any other FragmentActivity is
                // searched only among the top-level fragments of its supportFragmentManager. When
                // no ListDetailsFragment is there, or the owner is null, the tap just closes the
                // sheet.
                if (screen is OrderItemsActivity) screen.setSubstitution(type)
                else (screen as? FragmentActivity)?.supportFragmentManager?.fragments
                    ?.filterIsInstance<ListDetailsFragment>()?.firstOrNull()?.setSubstitution(type)
            }
            items.addView(row)
        }
        return view
    }
}
