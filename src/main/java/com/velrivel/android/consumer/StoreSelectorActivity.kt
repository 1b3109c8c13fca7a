package com.velrivel.android.consumer

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.google.gson.Gson
import com.velrivel.android.consumer.api.utils.AppProperties
import com.velrivel.android.consumer.model.subapps.SubApp
import com.velrivel.android.consumer.utils.Preferences

/**
 * The store brands of a multi-store app (the "sub_apps" setting, a JSON list of name and asset_key): the chosen one's
 * asset key becomes the app's and the app starts again from the splash screen.
 */
class StoreSelectorActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_selector)
        setTitle(R.string.lbl_choose_store)
        val subApps = Gson().fromJson(AppProperties.getValue(this, "sub_apps") ?: "[]", Array<SubApp>::class.java)
        val list = findViewById<ListView>(R.id.sub_apps)!!
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, subApps.map { it.name })
        list.setOnItemClickListener { _, _, position, _ ->
            Preferences.setSelectedSubApp(this, subApps[position])
            Preferences.setCurrentAssetKey(this, subApps[position].assetKey)
            startActivity(Intent(this, SplashActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        }
    }
}
