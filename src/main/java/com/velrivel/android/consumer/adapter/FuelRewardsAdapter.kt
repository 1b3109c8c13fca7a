/*
 * Lists a reward history, one row per entry in rewardsHistory.items, showing points, status,
 * location, date and an optional expiration date. When the history or its item list is null, the
 * list has zero rows.
 */
package com.velrivel.android.consumer.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velrivel.android.consumer.databinding.FuelRewardListItemBinding
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.model.userstorecards.RewardHistory
import com.velrivel.android.consumer.model.userstorecards.RewardsHistory
import com.velrivel.android.consumer.utils.Theme

class FuelRewardsAdapter(
    private val rewardsHistory: RewardsHistory?
) : RecyclerView.Adapter<FuelRewardsAdapter.CustomViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return CustomViewHolder(
            FuelRewardListItemBinding.inflate(layoutInflater, parent, false)
        )
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        // A null entry is skipped, so bind is not called for that row.
        rewardsHistory?.items?.get(position)?.let {
            holder.bind(it)
        }
    }

    override fun getItemCount(): Int {
        return rewardsHistory?.items?.size ?: 0
    }

    inner class CustomViewHolder(val binding: FuelRewardListItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(rewardHistory: RewardHistory) {
            binding.line.setBackgroundColor(Theme.primaryColor)
            binding.pointsBalance.text = rewardHistory.points
            binding.status.text = rewardHistory.status
            // Converts the yyyy-MM-dd'T'HH:mm:ss timestamp into month/day/year for display; the
            // expiration date below uses the same conversion.
            binding.date.text = DataHelper.dateToDisplay(
                rewardHistory.date, "yyyy-MM-dd'T'HH:mm:ss", "MM/dd/yyyy"
            )
            // The expiration row is shown only when a date is present and hidden otherwise, so a
            // recycled row never keeps another entry's expiration.
            if (!DataHelper.isNullOrEmpty(rewardHistory.expirationDate)){
                binding.expiration.text = DataHelper.dateToDisplay(
                    rewardHistory.expirationDate, "yyyy-MM-dd'T'HH:mm:ss", "MM/dd/yyyy"
                )
                binding.lExpiration.visibility = View.VISIBLE
                        } else {
                            binding.lExpiration.visibility = View.GONE
                        }
            binding.location.text = rewardHistory.location
        }

    }
}
