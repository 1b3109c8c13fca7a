/*
 * Lists environment names as padded TextView rows and hands a tapped row's name to onSelect. A
 * null array gives zero rows, so the non-null assertion in getItem is reached only for rows that
 * exist.
 */
package com.velrivel.android.consumer.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import java.lang.ref.WeakReference

/** The server environments to switch to, one row each; a tap hands the row's name to onSelect. */
class EnvironmentsAdapter(
    private val context: WeakReference<Context>,
    private val names: Array<String>?,
    private val onSelect: (String) -> Unit
) : BaseAdapter() {

    override fun getCount(): Int = names?.size ?: 0

    override fun getItem(position: Int): String = names!![position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled TextView is reused. Otherwise the held context is used, falling back to the
        // parent's once it has been collected.
        val row = (convertView as? TextView) ?: TextView(context.get() ?: parent.context).apply {
            setPadding(40, 40, 40, 40)
            textSize = 16f
        }
        row.text = getItem(position)
        row.setOnClickListener { onSelect(getItem(position)) }
        return row
    }
}
