/*
 * Binds each Recipe to a RecipeItemCarouselBinding card with name, cooking time, cover image and,
 * for signed-in users, a favourite heart. Clicks pass the whole list, the recipe, the holder, an
 * action type and the tap-time position to the listener. The no-argument constructor leaves
 * context, list and listener null, so there are no cards until updateDataSet gives a list. Even
 * then that adapter loads no images, hides the heart and ignores clicks.
 */
package com.velrivel.android.consumer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velrivel.android.consumer.R
import com.velrivel.android.consumer.SharedHelper
import com.velrivel.android.consumer.databinding.RecipeItemCarouselBinding
import com.velrivel.android.consumer.model.recipes.Recipe
import com.velrivel.android.consumer.model.store.ImageConfig
import com.velrivel.android.consumer.utils.Preferences
import java.lang.ref.WeakReference

/**
 * One recipe department's row of recipe cards (the horizontal list in a RecipesDepartmentsAdapter
 * row). A card click reports "description", its heart "favorite".
 */
class RecipesShowcaseAdapter : RecyclerView.Adapter<RecipesShowcaseAdapter.CustomViewHolder> {
    private var context: WeakReference<Context?>? = null
    private var recipes: MutableList<Recipe?>? = null
    private var imageConfig: ImageConfig? = null
    private val listener: OnItemClickListener?

    constructor() {
        listener = null
    }

    constructor(context: Context?, imageConfig: ImageConfig?, recipes: MutableList<Recipe?>?, listener: OnItemClickListener?) {
        this.context = WeakReference(context)
        this.imageConfig = imageConfig
        this.recipes = recipes
        this.listener = listener
    }

    fun updateDataSet(recipes: MutableList<Recipe?>?) {
        this.recipes = recipes
        notifyDataSetChanged()
    }

    /** Sets the favourite flag of the recipe at position in data and redraws it when it is this adapter's. */
    fun updateItemAtPositionForFavorite(data: List<Recipe?>?, position: Int, isFavorite: Boolean) {
        // A null list or an out-of-range position is ignored by the safe calls and getOrNull.
        data?.getOrNull(position)?.is_Favorite = isFavorite
        // Lists are compared by identity, not contents. The flag is set on whatever list is
        // passed, but only the list this adapter shows triggers a redraw, and it is the same list
        // the listener received.
        if (data === recipes) notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder =
        CustomViewHolder(RecipeItemCarouselBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        val recipe = recipes?.get(position)
        val binding = holder.binding
        binding.name.text = recipe?.name
        val minutes = recipe?.cooking_minutes?.trim()
        // Minutes are trimmed first, so null, blank and "0" all hide the cook-time row; for
        // example " 0 " becomes "0" and is hidden.
        binding.cooktimelayout.visibility = if (minutes.isNullOrEmpty() || minutes == "0") View.GONE else View.VISIBLE
        binding.timetomake.text = String.format("%s min.", minutes)
        context?.get()?.let {
            // The address joins the prefix, the cover image's identifier (empty when absent) and
            // the medium suffix.
            Glide.with(it).load("${imageConfig?.prefix}${recipe?.coverImage?.get("identifier")?.asString ?: ""}${imageConfig?.suffixes?.medium}")
                .into(binding.image)
        }
        binding.favorite.contentDescription = recipe?.name + context?.get()?.getString(R.string.lbl_favorites)
        // Guests, and a context that has been collected, get no heart at all, so no favourite tap
        // can be sent.
        if (context?.get() != null && !Preferences.getGuestLogin(context?.get())) {
            binding.favorite.visibility = View.VISIBLE
            SharedHelper.themeFavoriteButton(recipe?.is_Favorite ?: false, context?.get(), binding.favorite)
            binding.favorite.setOnClickListener { listener?.onItemClick(recipes, recipe, holder, "favorite", holder.bindingAdapterPosition) }
        } else {
            binding.favorite.visibility = View.GONE
        }
        holder.itemView.setOnClickListener { listener?.onItemClick(recipes, recipe, holder, "description", holder.bindingAdapterPosition) }
    }

    override fun getItemCount(): Int = recipes?.size ?: 0

    class CustomViewHolder(val binding: RecipeItemCarouselBinding) : RecyclerView.ViewHolder(binding.root)

    interface OnItemClickListener {
        fun onItemClick(recipes: MutableList<Recipe?>?, item: Recipe?, holder: RecyclerView.ViewHolder?, type: String?, pos: Int)
    }
}
