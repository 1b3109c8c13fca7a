/*
 * Shows each entry of a RewardsHistory's items list as a row, copying seven text fields of a
 * RewardHistory into a RewardListItemBinding. The row count and the bound data both read
 * rewardsHistory.items directly, so the list given at construction is what appears on screen.
 */
package com.velrivel.android.consumer.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velrivel.android.consumer.databinding.RewardListItemBinding
import com.velrivel.android.consumer.model.userstorecards.RewardHistory
import com.velrivel.android.consumer.model.userstorecards.RewardsHistory

class RewardsHistoryAdapter(private val rewardsHistory: RewardsHistory): RecyclerView.Adapter<RewardsHistoryAdapter.CustomViewHolder>() {
    /**
     * Overwritten on every inflate; each holder keeps its own binding, so this field only refers
     * to the last one created.
     */
    private lateinit var binding:RewardListItemBinding

    inner class CustomViewHolder(private val binding:RewardListItemBinding): RecyclerView.ViewHolder(binding.root) {
        fun bind(rewardHistory: RewardHistory){
            binding.date.text=rewardHistory.date
            binding.earned.text=rewardHistory.earned
            binding.expirationDate.text=rewardHistory.expirationDate
            binding.orderTotal.text=rewardHistory.orderTotal
            binding.redeemed.text=rewardHistory.redeemed
            binding.status.text=rewardHistory.status
            binding.store.text=rewardHistory.store
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        binding=RewardListItemBinding.inflate(LayoutInflater.from(parent.context),parent,false)
        return CustomViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        // The list is indexed directly, so the position must be below items.size, which
        // getItemCount ensures.
        val variable=rewardsHistory.items[position]
        holder.bind(variable)

    }

    override fun getItemCount(): Int {
        return rewardsHistory.items.size
    }
}
