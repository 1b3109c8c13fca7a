/*
 * Shows reward items as rows of name and description, backed by the list passed to the
 * constructor. updateDataSet refills that same list in place and redraws every row, so anything
 * else holding the list sees the change too.
 */
package com.velrivel.android.consumer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrivel.android.consumer.R
import com.velrivel.android.consumer.model.rewards.RewardItem

/** The rewards chosen for redemption on an order, one row each. */
class RewardsRedeemedAdapter(private val context: Context, val items: ArrayList<RewardItem>) :
    RecyclerView.Adapter<RewardsRedeemedAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! makes a layout that lacks either id fail as soon as the row is created.
         */
        val name: TextView = view.findViewById(R.id.name)!!
        val description: TextView = view.findViewById(R.id.description)!!
    }

    /**
     * A null argument empties the list rather than keeping the old rows.
     */
    fun updateDataSet(rewards: List<RewardItem>?) {
        items.clear()
        rewards?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.reward_redeemed_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name.text = items[position].name
        holder.description.text = items[position].description
    }

    override fun getItemCount() = items.size
}
