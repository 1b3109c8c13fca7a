/*
 * Shows a list of Recipe entries in a RecyclerView as two kinds of row: an empty placeholder row
 * for entries flagged isPlaceholder, and a card for every other entry. A card shows the name, a
 * cooking time when it is not zero, a cover image loaded through Glide, and a favourite button
 * that is hidden for guest logins. Taps on the card or on the favourite button go to
 * OnItemClickListener with the tag "description" or "favorite". The adapter keeps the caller's
 * list by reference, so addItems and addRemoveEmpty change that list in place and then send
 * matching insert or remove notifications.
 */
package com.velrivel.android.consumer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.velrivel.android.consumer.R
import com.velrivel.android.consumer.SharedHelper
import com.velrivel.android.consumer.databinding.RecipeItemCarouselBinding
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.model.recipes.Recipe
import com.velrivel.android.consumer.model.store.ImageConfig
import com.velrivel.android.consumer.utils.Preferences
import java.lang.ref.WeakReference

class RecipesGridAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held weakly; once the Context is cleared, the cover image is not loaded for any row bound
     * after that.
     */
    private var context: WeakReference<Context?>? = null
    private var productsItemList: MutableList<Recipe?>?=null
    private var imageUrl:String?=null
    private var imageSuffixMedium:String?=null
    private val listener: OnItemClickListener?

    companion object {
        private const val TYPE_ITEM = 1
        private const val TYPE_EMPTY = 2
    }

    fun updateDataSet() {
        notifyDataSetChanged()
    }

    fun updateItemAtPosition(position: Int) {
        notifyItemChanged(position)
    }

    /**
     * Replaces the entry and then redraws every row, not only the changed one.
     */
    fun updateItemAtPosition(position: Int, recipe: Recipe?) {
        productsItemList?.set(position, recipe)
        notifyItemChanged(position)
        notifyDataSetChanged()
    }

    /**
     * The size is read before the list changes, so the same number serves both cases: with 5
     * entries, adding inserts the placeholder at index 5 and removing takes out index 4.
     */
    fun addRemoveEmpty(add: Boolean) {
        val size: Int = productsItemList?.size ?: 0
        if (add) {
            val recipe = Recipe()
            recipe.isPlaceholder = true
            productsItemList?.add(recipe)
        } else {
            // The placeholder is the last entry
            productsItemList?.removeAt(size - 1)
        }
        if (add) notifyItemInserted(size) else notifyItemRemoved(size - 1)
    }

    fun addItems(productsItemList: List<Recipe?>?) {
        // The new rows are inserted after the old end: with 4 items, they start at index 4.
        var i1:Int = this.productsItemList?.size ?: 0
        productsItemList?.let { this.productsItemList?.addAll(it) }
        // The count is the new size minus the old one, so a null argument notifies a range of 0
        // rows.
        notifyItemRangeInserted(i1, (this.productsItemList?.size ?: 0) - i1)
    }

    /**
     * With no list, getItemCount returns 0, and clicks have no listener to reach.
     */
    constructor() {
        listener = null
    }

    constructor(
        context: Context?,
        imageConfig: ImageConfig?,
        productsItemList: MutableList<Recipe?>?,
        listener: OnItemClickListener
    ) {
        this.context = WeakReference(context)
        this.imageUrl = imageConfig?.prefix
        this.imageSuffixMedium = imageConfig?.suffixes?.medium
        this.productsItemList = productsItemList
        this.listener = listener
    }

    override fun getItemViewType(position: Int): Int {
        // getOrNull makes a position outside the list fall back to a normal card instead of
        // throwing.
        return if (productsItemList?.getOrNull(position)?.isPlaceholder == true) TYPE_EMPTY else TYPE_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView: View
        return if (viewType == TYPE_EMPTY) {
            itemView =
                LayoutInflater.from(parent.context).inflate(R.layout.recipe_item_empty, parent, false)
            PlaceholderViewHolder(itemView)
        } else {
            itemView =
                LayoutInflater.from(parent.context).inflate(R.layout.recipe_item_carousel, parent, false)
            CustomViewHolder(itemView)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = holder.itemViewType
        // Placeholder rows need no data, so nothing is bound for them.
        if (viewType != TYPE_EMPTY) {
            val customHolder = holder as CustomViewHolder
            val product: Recipe? = productsItemList?.get(position)
            customHolder.name.text = product?.name

            // Visibility is set in every branch because recycled holders keep their old state.
            // Only a non-empty value that is not "0" after trimming is shown: " 0 " hides the row,
            // and "15" shows "15 min.".
            if (!DataHelper.isNullOrEmpty(product?.cooking_minutes)){
                if (product?.cooking_minutes?.trim{it<=' '} != "0") {
                    customHolder.cooktimelayout.visibility = View.VISIBLE
                    customHolder.timetomake.text = String.format("%s min.", product?.cooking_minutes)
                }else{
                    customHolder.cooktimelayout.visibility = View.GONE
                }
            }else{
                customHolder.cooktimelayout.visibility = View.GONE

            }


            // A missing cover identifier becomes an empty string; a null prefix or suffix is
            // joined in as the text "null" by Kotlin string templates.
            val imagePath = imageUrl+(product?.coverImage?.get("identifier")?.asString?:"")+imageSuffixMedium

            // Glide caches both the source and the transformed image on disk and loads without a
            // fade.
            val options =
                RequestOptions()
                    .dontAnimate()
                    .encodeQuality(50)
                    .centerInside()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
            context?.get()?.let {
                Glide.with(it)
                    .load(imagePath)
                    .apply(options)
                    .into(customHolder.productImage)
            }
            // The name and the favourites label are joined with no separator between them.
            customHolder.favorite.contentDescription=
                product?.name + context?.get()?.getString(R.string.lbl_favorites)
            context?.let {
                if (!Preferences.getGuestLogin(it.get())) {
                    customHolder.favorite.visibility = View.VISIBLE
                    SharedHelper.themeFavoriteButton(
                        product?.is_Favorite ?: false,
                        context?.get(),
                        customHolder.favorite
                    )
                    // Hides the highlight strip before passing the favourite tap, along with the
                    // position it had at bind time, to the listener.
                    customHolder.favorite.setOnClickListener {
                        customHolder.highlight.visibility = View.GONE
                        listener?.onItemClick(
                            productsItemList,
                            product,
                            customHolder,
                            "favorite",
                            position
                        )
                    }
                } else {
                    customHolder.favorite.visibility = View.GONE
                }
            }
            customHolder.itemView.setOnClickListener {
                listener?.onItemClick(
                    productsItemList,
                    product,
                    customHolder,
                    "description",
                    position
                )
            }
        }
    }

    /**
     * Receives the whole list, the tapped item, its holder, an action tag and its position, so the
     * caller can update the item and then call updateItemAtPosition.
     */
    interface OnItemClickListener {
        fun onItemClick(
            itemList: List<Recipe?>?, item: Recipe?, holder: CustomViewHolder,
            type: String, position: Int
        )
    }

    override fun getItemCount(): Int {
        return productsItemList?.size ?: 0
    }

    class PlaceholderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Binds RecipeItemCarouselBinding once per holder and exposes its views for onBindViewHolder
     * and for the listener.
     */
    inner class CustomViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
            private var binding:RecipeItemCarouselBinding = RecipeItemCarouselBinding.bind(itemView)

        var name: TextView = binding.name
        var productImage: ImageView = binding.image
        var favorite: AppCompatImageView =binding.favorite
        var highlight: LinearLayout = binding.highlight
        var cooktimelayout: LinearLayout =binding.cooktimelayout
        var timetomake: TextView =binding.timetomake
    }
}
