/*
 * Binds day entries to one-label rows and tracks which date is highlighted. updateList swaps in
 * the entries and the selection together and redraws. A tap on a date entry moves the highlight
 * and redraws. Every tap, including one on the calendar entry, then goes to the listener with the
 * view, position and entry.
 */
package com.velrivel.android.consumer.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrivel.android.consumer.R
import com.velrivel.android.consumer.helper.interfaces.RecyclerOnItemClickListener
import com.velrivel.android.consumer.model.store.slot.DaySlots
import com.velrivel.android.consumer.utils.Theme
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The row of days in the slot picker: one entry a date (view type 2), and the calendar entry
 * "add" (view type 1) that opens the date picker. The chosen day is drawn in the primary colour.
 */
class SlotsDaySelectorAdapter(private val context: Context, private val listener: RecyclerOnItemClickListener) :
    RecyclerView.Adapter<SlotsDaySelectorAdapter.ViewHolder>() {

    private var items: List<DaySlots> = emptyList()
    /**
     * Matched against rows with equals, so it highlights a row only while an equal entry is in the
     * current list.
     */
    private var selected: DaySlots? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.label)!!
    }

    fun updateList(days: List<DaySlots>, selected: DaySlots?) {
        items = days
        this.selected = selected
        notifyDataSetChanged()
    }

    /**
     * The type only separates recycling pools, because onCreateViewHolder ignores it and inflates
     * one layout for both kinds.
     */
    override fun getItemViewType(position: Int) = items[position].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.slot_day_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val day = items[position]
        holder.label.text = if (day.viewType == 1) context.getString(R.string.lbl_more_dates) else display(day.daySlot)
        // The viewType check keeps the calendar entry plain even if it equals the stored
        // selection.
        val isSelected = day == selected && day.viewType == 2
        holder.label.setBackgroundColor(if (isSelected) Theme.primaryColor else Color.TRANSPARENT)
        holder.label.setTextColor(if (isSelected) Color.WHITE else Color.BLACK)
        holder.itemView.setOnClickListener {
            // Only date entries move the highlight; tapping the calendar entry leaves the chosen
            // day as it was.
            if (day.viewType == 2) {
                selected = day
                notifyDataSetChanged()
            }
            listener.onClick(it, holder.adapterPosition, day)
        }
    }

    override fun getItemCount() = items.size

    /**
     * Parses with Locale.US so yyyy-MM-dd digits read alike on every device, then formats the
     * short weekday over the short month and day in the device locale; null, empty or unparsable
     * input shows the raw text, or nothing for null.
     */
    private fun display(date: String?): String {
        return try {
            val d = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date ?: "")
            SimpleDateFormat("EEE\nMMM d", Locale.getDefault()).format(d!!)
        } catch (e: Exception) {
            date ?: ""
        }
    }
}
