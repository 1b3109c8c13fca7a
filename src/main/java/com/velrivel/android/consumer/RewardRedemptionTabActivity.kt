package com.velrivel.android.consumer

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import com.velrivel.android.consumer.model.rewards.RewardItem
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme

/**
 * Rewards to redeem on the order being checked out: the store's rewards (the rewards configuration's
 * config.rewards) in two tabs, those still available and those chosen for this order ("reward_items" in).
 * Save answers RESULT_OK with the chosen ones as "reward_items"; back leaves the choice as it was.
 */
class RewardRedemptionTabActivity : BaseActivity() {
    private val rewards = ArrayList<RewardItem>()
    private val chosen = ArrayList<RewardItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reward_redemption)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setBackgroundColor(Theme.navBarColor)
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.lbl_rewards_redeemed)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        Preferences.getRewardsSpc(this)?.items?.firstOrNull()?.json?.getAsJsonObject("config")?.getAsJsonArray("rewards")?.forEach {
            rewards.add(Gson().fromJson(it, RewardItem::class.java))
        }
        given()?.forEach { item -> rewards.firstOrNull { it.name == item.name }?.let { chosen.add(it) } ?: chosen.add(item) }

        findViewById<RadioGroup>(R.id.reward_tabs).setOnCheckedChangeListener { _, _ -> showRows() }
        findViewById<Button>(R.id.reward_done).apply {
            setBackgroundColor(Theme.primaryColor)
            setOnClickListener {
                setResult(RESULT_OK, Intent().putParcelableArrayListExtra("reward_items", ArrayList(chosen)))
                finish()
            }
        }
        showRows()
    }

    /** The rewards already chosen: a Parcelable list from checkout, a Serializable one from the order review. */
    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    private fun given(): List<RewardItem>? {
        val parcelables: ArrayList<Parcelable>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            intent.getParcelableArrayListExtra("reward_items", Parcelable::class.java) else intent.getParcelableArrayListExtra("reward_items")
        return parcelables?.filterIsInstance<RewardItem>() ?: (intent.getSerializableExtra("reward_items") as? List<*>)?.filterIsInstance<RewardItem>()
    }

    private fun showRows() {
        val redeemedTab = findViewById<RadioGroup>(R.id.reward_tabs).checkedRadioButtonId == R.id.reward_tab_redeemed
        val rows = findViewById<LinearLayout>(R.id.reward_rows)
        rows.removeAllViews()
        val shown = if (redeemedTab) chosen.toList() else rewards.filter { it !in chosen }
        for (reward in shown) {
            rows.addView(CheckBox(this).apply {
                text = listOfNotNull(reward.name, reward.description).joinToString("\n")
                isChecked = redeemedTab
                setOnCheckedChangeListener { _, checked ->
                    if (checked) chosen.add(reward) else chosen.remove(reward)
                    rows.post { showRows() }
                }
            })
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
