/*
 * Lists a product's size variants, with each card showing a size and a price, and highlights the
 * card equal to currentProduct. Tapping a card that is not highlighted passes its product to
 * OnItemClickListener; tapping the highlighted card does nothing.
 */
package com.velrivel.android.consumer.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrivel.android.consumer.R
import com.velrivel.android.consumer.databinding.ProductSizeBinding
import com.velrivel.android.consumer.model.products.Product
import com.velrivel.android.consumer.utils.Theme
import com.google.android.material.card.MaterialCardView

class DifferentProductSizesAdapter(
    private val products: List<Product?>?,
    private val currentProduct: Product?,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<DifferentProductSizesAdapter.SelectionViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectionViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.product_size, parent, false)
        return SelectionViewHolder(v)
    }

    override fun onBindViewHolder(holder: SelectionViewHolder, position: Int) {
        val product = products?.get(position)
        holder.size?.text = product?.size
        // Shows the sale price, or the regular price when the sale price is null or empty.
        holder.price?.text =
            (product?.salePrice?.ifEmpty { product.price } ?: product?.price)
        holder.itemView.setOnClickListener {
            if (!holder.isSelected) listener.onItemClick(
                product
            )
        }
        // Selection is worked out on every bind by equality with currentProduct. Both branches set
        // isSelected and the card colour because a recycled holder may still carry the state of
        // another row.
        if (currentProduct == product) {
            holder.isSelected = true
            holder.cardView?.setCardBackgroundColor(
                Theme.checkoutBannerBg
            )
        } else {
            holder.cardView?.setCardBackgroundColor(Theme.whiteColor)
            holder.isSelected = false
        }
    }

    override fun getItemCount(): Int {
        return products?.size ?: 0
    }

    interface OnItemClickListener {
        fun onItemClick(product: Product?)
    }

    inner class SelectionViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val binding = ProductSizeBinding.bind(itemView)
        var size: TextView? = binding.tvSize
        var price: TextView? = binding.tvPrice
        var cardView: MaterialCardView? = binding.cardView
        var isSelected: Boolean = false
    }
}
