/*
 * Binds a day's time slots to one-label rows, one of them highlighted. updateList starts the
 * highlight at the first slot flagged selectedSlot, or at none. A tap moves the highlight to that
 * slot, redraws every row and reports the view, position and slot to the listener.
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
import com.velrivel.android.consumer.model.store.slot.StoreSlot
import com.velrivel.android.consumer.utils.Theme

/**
 * The times of the chosen day in the slot picker. A tap marks the row and reports the slot; the
 * slot's own selectedSlot flag is left to the picker.
 */
class SlotsTimeSelectorAdapter(private val context: Context?, private val listener: RecyclerOnItemClickListener) :
    RecyclerView.Adapter<SlotsTimeSelectorAdapter.ViewHolder>() {

    private var items: List<StoreSlot> = emptyList()
    /**
     * Only decides the highlight; it is never written back to the slots.
     */
    private var tapped: StoreSlot? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.label)!!
    }

    fun updateList(slots: List<StoreSlot>) {
        items = slots
        // selectedSlot is nullable, so == true passes over both false and null; with no flagged
        // slot nothing is highlighted.
        tapped = slots.firstOrNull { it.selectedSlot == true }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context ?: parent.context).inflate(R.layout.slot_time_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val slot = items[position]
        // timeLabel is shown when present, label only when timeLabel is null.
        holder.label.text = slot.timeLabel ?: slot.label
        val isSelected = slot == tapped
        holder.label.setBackgroundColor(if (isSelected) Theme.primaryColor else Color.TRANSPARENT)
        holder.label.setTextColor(if (isSelected) Color.WHITE else Color.BLACK)
        holder.itemView.setOnClickListener {
            tapped = slot
            notifyDataSetChanged()
            listener.onClick(it, holder.adapterPosition, slot)
        }
    }

    override fun getItemCount() = items.size
}
