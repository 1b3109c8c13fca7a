/*
 * Backs a ViewPager with one page per image URL. instantiateItem inflates a slider page, adds it
 * to the container and starts a Glide bitmap load. When the load finishes, the bitmap is put on
 * the page's image and a PhotoViewAttacher is wrapped around it. The page's root LinearLayout is
 * itself the key object, so isViewFromObject compares identity and destroyItem removes that same
 * view. No pager state is saved or restored.
 */
package com.velrivel.android.consumer.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.velrivel.android.consumer.databinding.ImagesImagesSliderBinding
import com.github.chrisbanes.photoview.PhotoViewAttacher

import java.lang.ref.WeakReference

class ProductImagesAdapter(context: Context?, list: ArrayList<String>) : PagerAdapter() {
    /**
     * Replaced in init by the list passed in, so the adapter shares that list rather than holding
     * a copy.
     */
    private var images: ArrayList<String> = ArrayList()
    private val inflater: LayoutInflater
    private val context: WeakReference<Context>
    /**
     * Holds the attacher of the most recent page whose image finished loading, and is overwritten
     * by each later load.
     */
    var mAttacher: PhotoViewAttacher? = null
    public override fun getCount(): Int {
        return images.size
    }

    public override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The key must be a LinearLayout, or the cast throws ClassCastException.
        return view === `object` as LinearLayout
    }

    public override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as LinearLayout)
    }

    public override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated without a parent and then added to the container by hand.
        val binding = ImagesImagesSliderBinding.inflate(inflater)
        container.addView(binding.root)
        val options: RequestOptions = RequestOptions().centerInside()
        val url = images[position]
        // If the context has been collected, the page is added but never gets an image.
        context.get()?.let {
            Glide.with(it)
                    .asBitmap()
                    .load(url)
                    .apply(options).into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            binding.image.setImageBitmap(resource)
                            // The attacher is created only after the bitmap is set.
                            mAttacher = PhotoViewAttacher(binding.image)
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {}
                    })
        }
        return binding.root
    }

    public override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}
    /**
     * Returning null means the pager has no adapter state to restore.
     */
    public override fun saveState(): Parcelable? {
        return null
    }

    init {
        images = list
        this.context = WeakReference(context)
        inflater = LayoutInflater.from(this.context.get())
    }
}
