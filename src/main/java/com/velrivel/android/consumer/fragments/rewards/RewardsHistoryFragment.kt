/*
 * Loads and shows the user's reward balances, the store's configured reward items and the rewards
 * history, and reloads them on each pull. onCreateView binds the layout, registers the fragment as
 * the swipe listener and calls onRefresh once for the first load. onRefresh draws the reward items
 * from the stored configuration at once, then requests the user's rewards with levels and types
 * and passes the answer to showRewards. The binding, the single live request and the progress HUD
 * are shared by these methods and released in onDestroyView. Each method that writes views stops
 * early once the binding is gone.
 */
package com.velrivel.android.consumer.fragments.rewards

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.velrivel.android.consumer.R
import com.velrivel.android.consumer.RewardDetailsActivity
import com.velrivel.android.consumer.adapter.RewardsHistoryAdapter
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers
import com.velrivel.android.consumer.databinding.BalanceItemBinding
import com.velrivel.android.consumer.databinding.FragmentRewardsHistoryBinding
import com.velrivel.android.consumer.helper.AlertDialogs
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.model.error.ResponseError
import com.velrivel.android.consumer.model.rewards.RewardItem
import com.velrivel.android.consumer.model.rewards.Rewards
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations
import com.velrivel.android.consumer.utils.ParamsKt
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.kprogresshud.KProgressHUD
import rx.Subscription

/**
 * The rewards tab (RewardsTabActivity's layout): the user's reward balances, the store's rewards
 * (each opens RewardDetailsActivity) and recent rewards history; pull to refresh.
 */
class RewardsHistoryFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set only between onCreateView and onDestroyView, so late request callbacks find it null and
     * draw nothing.
     */
    private var binding: FragmentRewardsHistoryBinding? = null
    /**
     * Holds only the latest rewards request, so a refresh can cancel the one before it.
     */
    private var subscription: Subscription? = null
    private var hud: KProgressHUD? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val b = FragmentRewardsHistoryBinding.inflate(inflater, container, false)
        binding = b
        b.swipeContainer.setOnRefreshListener(this)
        b.contentRewardsHistory.rewardsGrid.layoutManager = LinearLayoutManager(requireContext())
        // The first load runs here, after the binding is stored, so onRefresh's view writes have a
        // target.
        onRefresh()
        return b.root
    }

    override fun onRefresh() {
        // The swipe spinner is turned off at once and the HUD shows progress instead; nothing else
        // in this class resets it.
        binding?.swipeContainer?.isRefreshing = false
        hud = KProgressHUD.create(requireContext()).setLabel(getString(R.string.hud_loading_rewards)).show()
        val params = ParamsKt().params
        params["include_levels"] = "true"
        params["include_types"] = "true"
        // The reward items come from preferences rather than the network, so they are drawn before
        // the request and do not wait for it.
        showRewardItems(Preferences.getRewardsSpc(requireContext()))
        // Cancelling the previous request keeps two overlapping pulls from both drawing their
        // answers.
        subscription?.unsubscribe()
        subscription = VelrivelService.service(VelrivelServiceUsers.getRewards(requireContext(), params),
            { rewards: Rewards ->
                Theme.hudDismiss(hud)
                showRewards(rewards)
            },
            { error: ResponseError? ->
                Theme.hudDismiss(hud)
                // A null error only dismisses the HUD and shows no dialog.
                error?.let { AlertDialogs.simpleErrorDialog(requireContext(), it.errorMessage).show() }
            })
    }

    /** The store's rewards, from the stored rewards configuration's config.rewards. */
    private fun showRewardItems(spc: ServiceProviderConfigurations?) {
        // Finds the rows container inside the included content layout; with no view or no such id,
        // nothing is drawn.
        val rows = binding?.contentRewardsHistory?.root?.findViewById<LinearLayout>(R.id.l_reward_items) ?: return
        // Clears the rows of an earlier refresh so items are not added twice.
        rows.removeAllViews()
        // Only the first configuration item is read; a missing items list, "config" object or
        // "rewards" array leaves the list empty.
        spc?.items?.firstOrNull()?.json?.getAsJsonObject("config")?.getAsJsonArray("rewards")?.forEach {
            // Each array element becomes a RewardItem, and that same object is the "reward_item"
            // extra its row opens.
            val reward = Gson().fromJson(it, RewardItem::class.java)
            val row = layoutInflater.inflate(R.layout.reward_redeemed_item, rows, false)
            row.findViewById<TextView>(R.id.name).text = reward.name
            row.findViewById<TextView>(R.id.description).text = reward.description
            row.setOnClickListener { startActivity(Intent(requireContext(), RewardDetailsActivity::class.java).putExtra("reward_item", reward)) }
            rows.addView(row)
        }
    }

    private fun showRewards(rewards: Rewards) {
        val content = binding?.contentRewardsHistory ?: return
        // Cleared so each refresh replaces the balances instead of adding to them.
        content.lBalance.removeAllViews()
        for (balance in rewards.balances) {
            // A balance with an empty name or amount gets no row; for example, a named balance
            // with a blank amount is skipped.
            if (DataHelper.isNullOrEmpty(balance.name) || DataHelper.isNullOrEmpty(balance.balance)) continue
            val row = BalanceItemBinding.inflate(layoutInflater, content.lBalance, false)
            row.balanceName.text = balance.name
            row.balance.text = balance.balance
            content.lBalance.addView(row.root)
        }
        val history = rewards.rewardsHistory
        // With no history or an empty one, the no-rewards view is shown and the adapter is removed
        // so old rows disappear.
        if (history != null && history.items.isNotEmpty()) {
            content.lNoRewards.visibility = View.GONE
            content.rewardsGrid.adapter = RewardsHistoryAdapter(history)
        } else {
            content.lNoRewards.visibility = View.VISIBLE
            content.rewardsGrid.adapter = null
        }
    }

    /**
     * The request is cancelled and the HUD dismissed before the binding is dropped, so a late
     * answer finds no view to write to.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        subscription?.unsubscribe()
        Theme.hudDismiss(hud)
        binding = null
    }
}
