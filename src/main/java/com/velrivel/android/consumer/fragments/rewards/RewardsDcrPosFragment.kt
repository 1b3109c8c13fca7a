/*
 * Shows the user's rewards screen. When the view is created it reads the saved session and store
 * configuration and keeps the rewards module settings. It then requests rewards, with levels and
 * types included, while a progress HUD is shown. On success the result is stored and setupView
 * fills the header from the module settings, then adds one row per point balance and one per
 * history item. The subscription and HUD are shared by init and the teardown callbacks, which
 * cancel the request and dismiss the HUD.
 */
package com.velrivel.android.consumer.fragments.rewards

import android.content.Context
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivel.android.consumer.R
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers
import com.velrivel.android.consumer.databinding.FragmentRewardsDcrPosBinding
import com.velrivel.android.consumer.databinding.RewardPointBalanceBinding
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.model.rewards.Rewards
import com.velrivel.android.consumer.model.store.configuration.Configuration
import com.velrivel.android.consumer.model.user.me.Me
import com.velrivel.android.consumer.utils.ParamsKt
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.kprogresshud.KProgressHUD
import com.google.gson.JsonObject
import java.lang.ref.WeakReference
import rx.Subscription

class RewardsDcrPosFragment  : Fragment() {

    private var mContext: WeakReference<Context>? = null
    private lateinit var binding: FragmentRewardsDcrPosBinding
    private var hud: KProgressHUD? = null
    private var subscription: Subscription? = null
    private var me: Me? = null
    private var rewards: Rewards? = null
    private var storeConfiguration: Configuration? = null
    /**
     * Stays null when the configuration has no mobileModules.rewards object. setupView then skips
     * the title image, subtitle, footnote and earned-title text.
     */
    private var rewardsModule: JsonObject? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentRewardsDcrPosBinding.inflate(inflater,container,false)
        mContext = WeakReference(activity)
        me = Preferences.getUserMeSessions(requireContext())
        storeConfiguration = Preferences.getStoreConfiguration(mContext?.get())

        // A missing mobileModules or rewards key yields null at that step, so the chain stops and
        // rewardsModule is left unchanged.
        storeConfiguration?.json?.getAsJsonObject("mobileModules")?.getAsJsonObject("rewards")?.let {
            this.rewardsModule = it
        }
        // init must run after rewardsModule is set, because its success callback calls setupView,
        // which reads that field.
        init()
        return binding.root
    }

    private fun init() {
        val getParams = ParamsKt().params.apply {
            this["include_levels"] = "true"
            this["include_types"] = "true"
        }
        hud = KProgressHUD.create(requireContext())
            .setLabel(getString(R.string.hud_loading_rewards))?.also {
                it.show()
            }

        // Cancels any earlier pending request first, so only one success callback can fill the
        // views.
        subscription?.unsubscribe()
        val rewards = VelrivelServiceUsers.getRewards(requireContext(),getParams)

        rewards.also {
            // Both callbacks dismiss the HUD. Only the success path stores the result and builds
            // the rows, so on error the layout stays without rewards data.
            subscription = VelrivelService.service(
                rewards,
                {
                    Theme.hudDismiss(hud)
                    this.rewards = it
                    setupView()
                }, {
                    Theme.hudDismiss(hud)
                })
        }
    }

    private fun setupView() {
        binding.txtFuelBalance.setBackgroundColor(Theme.primaryColor)
        binding.textActivity.setBackgroundColor(Theme.primaryColor)

        // Each of the three header values is applied only when present and non-empty, so an empty
        // string leaves the layout's default in place.
        if (rewardsModule != null) {
            rewardsModule?.get("titleImagePath")?.asString?.takeIf { it.length > 0 }?.let { url ->
                val options = RequestOptions()
                    .dontAnimate()
                    .encodeQuality(50)
                // Only load while the hosting activity is still alive
                if (activity != null && !requireActivity().isFinishing) {
                    Glide.with(requireContext())
                        .load(url)
                        .apply(options)
                        .into(binding.imgTitle)
                }
            }
            rewardsModule?.get("subTitle")?.asString?.takeIf { it.length > 0 }?.let {
                binding.txtSubTitle.text = DataHelper.markdownToHtml(it)
                binding.txtSubTitle.movementMethod = LinkMovementMethod.getInstance()
            }

            rewardsModule?.get("footnote")?.asString?.takeIf { it.length > 0 }?.let {
                binding.txtFootnote.text = it
            }
        }

        rewards?.also {
            // Only the first balance entry is shown. With an empty list, the points, earned text
            // and monthly rows are all skipped.
            it.balances.firstOrNull()?.also { balance ->
                binding.txtCurrentPoints.text = balance.balance
                // earnedTitle is used as a format string with a dollar-prefixed discount. For
                // example, "You earned %s" with fuelDiscount "2.50" gives "You earned $2.50", and
                // a null discount shows "$0".
                rewardsModule?.get("earnedTitle")?.asString?.let {
                    val fuelDiscount = balance.fuelDiscount ?: "0"
                    binding.txtFuelBalance.text = String.format(it, "$${fuelDiscount}")
                }

                balance.pointsBalance?.forEach { pointsBalance ->
                    val pointBalanceChild = RewardPointBalanceBinding.inflate(layoutInflater)
                    // The expiry value is parsed with a 12-hour time pattern and shown as
                    // month/day/year only, which drops the time of day.
                    val expiredDate = DataHelper.dateToDisplay(
                        pointsBalance.monthExpiryDate,
                        "MM/dd/yyyy HH:mm:ss a",
                        "MM/dd/yyyy"
                    )
                    // For example, monthLong "March" becomes "March Points".
                    pointBalanceChild.txtMonth.text = String.format(
                        "%s Points",
                        pointsBalance.monthLong
                    )
                    pointBalanceChild.txtExpires.text = expiredDate
                    pointBalanceChild.txtPoints.text = pointsBalance.endingBalance
                    binding.lPointsBalance.addView(pointBalanceChild.root)
                }
            }

            // The activity section is made visible only when the history has at least one item. A
            // null or empty list leaves it as the layout defines it.
            it.rewardsHistory?.items?.takeIf { it.isNotEmpty() }?.let { rewardsItems ->

                binding.lActivity.visibility = View.VISIBLE

                rewardsItems.forEach { rewardHistoryItem ->

                    val p = RewardPointBalanceBinding.inflate(layoutInflater)

                    val expiredDate = DataHelper.dateToDisplay(
                        rewardHistoryItem.date,
                        "MM/dd/yyyy HH:mm:ss a",
                        "MM/dd/yyyy"
                    )
                    // Point History
                    p.txtMonth.text = rewardHistoryItem.type
                    // The history row reuses the balance row layout: the month slot holds the item
                    // type and the expiry slot holds the item's date.
                    p.txtExpires.text = expiredDate
                    p.txtPoints.text = rewardHistoryItem.points

                    binding.lRewardsHistory.addView(p.root)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        subscription?.unsubscribe()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unsubscribing here stops the callbacks from touching the binding after the view is gone.
        // Dismissing the HUD here closes it even when no response arrived.
        subscription?.unsubscribe()
        Theme.hudDismiss(hud)
    }
}
