/*
 * Feeds a ViewPager one inflated ImagesImagesSliderBinding page per image address. Each page is
 * added to the container, gets its image from Glide when the weakly held context is alive, and
 * reports taps with its position. Pages are their own key objects, so isViewFromObject compares by
 * identity and destroyItem removes the object as a view.
 */
package com.velrivel.android.consumer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.velrivel.android.consumer.databinding.ImagesImagesSliderBinding

import java.lang.ref.WeakReference

/**
 * Pager of a product's (or recipe's) pictures on its detail screen; tapping a page reports its position.
 */
class ProductDetailImagesAdapter(
    context: Context?,
    private val images: ArrayList<String>,
    private val onClick: (Int) -> Unit
) : PagerAdapter() {
    private val context = WeakReference(context)

    override fun getCount(): Int = images.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val binding = ImagesImagesSliderBinding.inflate(LayoutInflater.from(container.context), container, false)
        container.addView(binding.root)
        context.get()?.let { Glide.with(it).load(images[position]).into(binding.image) }
        binding.root.setOnClickListener { onClick(position) }
        return binding.root
    }
}
