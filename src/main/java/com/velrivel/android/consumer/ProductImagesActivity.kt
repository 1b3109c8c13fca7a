/*
 * Shows a product's images full screen in a swipeable pager with a page indicator, a close button
 * and the product name as title. onCreate loads the store's image configuration from preferences
 * and the product from the intent; prepareViewTheme then builds one URL per image from the
 * configured prefix, the image identifier and the large suffix, and passes the list to
 * ProductImagesAdapter. Both values must be loaded before prepareViewTheme runs.
 */
package com.velrivel.android.consumer

import android.app.ActivityManager
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager

import com.velrivel.android.consumer.adapter.ProductImagesAdapter
import com.velrivel.android.consumer.databinding.ActivityProductImagesBinding
import com.velrivel.android.consumer.model.products.Product
import com.velrivel.android.consumer.model.store.ImageConfig
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.ViewTheme

class ProductImagesActivity : BaseActivity(), ViewTheme {
    private var binding: ActivityProductImagesBinding? = null
    /**
     * This field shadows the activity's own intent property; it is set from getIntent() in
     * onCreate.
     */
    private var intent: Intent? = null
    private var product: Product? = null
    private var imageConfig: ImageConfig? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityProductImagesBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        intent = getIntent()
        val store = Preferences.getUserStore(this)
        // Stays null when no store is saved in preferences.
        imageConfig = store?.imageConfig
        product = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent?.getParcelableExtra("product", Product::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent?.getParcelableExtra("product")
        }
        prepareViewTheme()
        initToolbar()
    }

    public override fun onStart() {
        super.onStart()
    }

    public override fun onResume() {
        super.onResume()
    }

    public override fun onDestroy() {
        super.onDestroy()
    }

    fun initToolbar() {
        setSupportActionBar(binding!!.toolbar)
        // An absent product leaves the title empty.
        binding!!.toolbarTitle.text = product?.name ?: ""
        // The close button behaves like the system back action.
        binding!!.close.setOnClickListener { onBackPressed() }
        supportActionBar?.setDisplayShowTitleEnabled(false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            setTaskDescription(
                ActivityManager.TaskDescription.Builder().setBackgroundColor(Color.WHITE).build()
            )
        } else {
            @Suppress("DEPRECATION")
            setTaskDescription(ActivityManager.TaskDescription(null, null, Color.WHITE))
        }
        val contentView = findViewById<View>(android.R.id.content)
        if (contentView != null) {
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Theme.navBarColor
        }
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun prepareViewTheme() {
        val prefix = imageConfig?.prefix
        val suffix = imageConfig?.suffixes?.large
        val images: ArrayList<String> = ArrayList()
        product?.apply {
            // A product with no gallery images falls back to its cover image, giving a one-entry
            // list; for example cover "abc" yields prefix + "abc" + suffix. A null product leaves
            // the list empty.
            if (this.images.isNotEmpty()) {
                for (image in this.images) {
                    val url = prefix + image.identifier + suffix
                    images.add(url)
                }
            } else {
                val url = prefix + this.coverImage + suffix
                images.add(url)
            }
        }
        binding!!.contentProductImages.viewPager.adapter = ProductImagesAdapter(this, images)
        binding!!.contentProductImages.indicator.setViewPager(binding!!.contentProductImages.viewPager)
        // The indicator is hidden only for exactly one image; an empty list keeps it visible.
        if (images.size == 1) {
            binding!!.contentProductImages.indicator.visibility = View.GONE
        }
    }
}
