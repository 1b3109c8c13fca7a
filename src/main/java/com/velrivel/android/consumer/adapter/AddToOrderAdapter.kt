/*
 * Binds a list of products to rows where the user can add each product to an order and change its
 * quantity. A row's quantity is looked up in the shared OrderItems through Product.getQuantity.
 * When add, update or delete changes that list, every row is redrawn. Taps are sent to the
 * OnItemClickListener as an action string ("add", "addmore", "subtract", "remove" or
 * "description") plus the position, and the listener makes the order change. Only one row's
 * quantity menu is open at a time, tracked by selectedPosition. Image URLs are joined from the CDN
 * prefix and medium suffix in ImageConfig.
 */
package com.velrivel.android.consumer.adapter

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL
import com.velrivel.android.consumer.R
import com.velrivel.android.consumer.databinding.ProductListItemOrderBinding
import com.velrivel.android.consumer.helper.DataHelper.formatDouble
import com.velrivel.android.consumer.helper.DataHelper.getDateFormat
import com.velrivel.android.consumer.helper.DataHelper.isNullOrEmpty
import com.velrivel.android.consumer.helper.DataHelper.markdownToHtml
import com.velrivel.android.consumer.helper.DataHelper.saleDateWithFormat
import com.velrivel.android.consumer.model.orders.OrderItem
import com.velrivel.android.consumer.model.orders.OrderItems
import com.velrivel.android.consumer.model.products.Product
import com.velrivel.android.consumer.model.products.Products
import com.velrivel.android.consumer.model.store.ImageConfig
import com.velrivel.android.consumer.utils.Preferences.getCurrencyConfig
import com.velrivel.android.consumer.utils.Theme.setRoundBackgroundForText

import java.lang.ref.WeakReference
import java.text.ParseException
import kotlin.math.abs

/**
 * Row count and row content follow products. orderItems only supplies the quantity per row, so the
 * two lists can differ in length and order.
 */
class AddToOrderAdapter(
    context: Context?,
    imageConfig: ImageConfig?,
    products: Products?,
    orderItems: OrderItems,
    listener: OnItemClickListener
) : RecyclerView.Adapter<AddToOrderAdapter.CustomViewHolder>() {
    private val products: Products?
    private val orderItems: OrderItems
    private val listener: OnItemClickListener

    // Position whose quantity menu is open, -1 if none
    private var selectedPosition = -1
    /**
     * Held weakly so the adapter does not keep the context alive. It is read at bind time for the
     * currency config and for Glide, and the image load is skipped once the context has been
     * cleared.
     */
    private val context: WeakReference<Context?>
    /**
     * Stays null when ImageConfig or its prefix is missing. String concatenation at bind time then
     * inserts the text "null" into the URL, and the same happens for the suffix.
     */
    private val imageUrl: String?
    private val imageSuffixMedium: String?

    init {
        this.context = WeakReference(context)
        this.products = products
        this.orderItems = orderItems
        this.listener = listener
        var cdnUrl: String? = null
        if (imageConfig != null && imageConfig.prefix != null) {
            cdnUrl = imageConfig.prefix
        }
        imageUrl = cdnUrl
        var suffixMedium: String? = null
        if (imageConfig != null && imageConfig.suffixes != null) {
            suffixMedium = imageConfig.suffixes!!.medium
        }
        imageSuffixMedium = suffixMedium
    }

    /**
     * Linear search by id. Returns the index of the first match or -1, so update and delete ignore
     * an item whose id is not in the list.
     */
    private fun getPosition(orderItem: OrderItem): Int {
        val items: List<OrderItem> = orderItems.items
        for (index in items.indices) {
            if (items[index].id == orderItem.id) {
                return index
            }
        }
        return -1
    }

    fun add(orderItem: OrderItem?) {
        // Appends without checking for duplicates. If the id already exists, getPosition only ever
        // finds the earlier entry.
        orderItems.items.add(orderItem)
        // A full refresh is needed because row positions follow products, not orderItems, so the
        // changed row cannot be addressed by index here.
        notifyDataSetChanged()
    }

    fun update(orderItem: OrderItem) {
        val items = orderItems.items
        val index = getPosition(orderItem)
        if (index == -1) {
            return
        }
        // Replaces the entry in place. The assignment below writes the same list back to
        // orderItems.
        items[index] = orderItem
        orderItems.items = items
        notifyDataSetChanged()
    }

    fun delete(orderItem: OrderItem) {
        var items = orderItems.items
        val index = getPosition(orderItem)
        if (index == -1) {
            return
        }
         items.removeAt(index)
        orderItems.items = items
        // Sets total to the remaining count, so deleting one of 3 items leaves total 2.
        orderItems.total = items.size
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        return CustomViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.product_list_item_order, parent, false)
        )
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        if (products != null && products.getItems() != null) {
            // When the entry at this position is null, the holder is not rebound and keeps
            // whatever a recycled row showed before.
            products.getItems()?.get(position)?.let { holder.bind(holder, it!!, position, listener) }
        }
    }

    override fun getItemCount(): Int {
        return if (products != null && products.getItems() != null) {
            // Returns 0 when products or its item list is null.
            products.getItems()?.size!!
        } else 0
    }

    inner class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Created once per holder and reused on every bind. Each bind must therefore reset every
         * view it may have changed on an earlier row.
         */
        private var binding: ProductListItemOrderBinding = ProductListItemOrderBinding.bind(itemView)
        fun bind(
            holder: CustomViewHolder,
            product: Product,
            position: Int,
            listener: OnItemClickListener
        ) {
            binding.name.setText(product.name)
            // Without a sale price only the plain price shows. The strike-through is cleared
            // because the holder may be recycled from a sale row.
            if (isNullOrEmpty(product.salePrice)) {
                binding.salePrice.setVisibility(View.GONE)
                binding.price.setVisibility(View.VISIBLE)
                binding.price.setText(product.price)
                binding.price.setPaintFlags(binding.price.getPaintFlags() and Paint.STRIKE_THRU_TEXT_FLAG.inv())
            } else {
                // Sale text is chosen in this order: markdown sale text, then bold price with a
                // date range, then bold price alone. A non-empty disclaimer adds "*".
                binding.lSalePrice.setVisibility(View.VISIBLE)
                binding.salePrice.setVisibility(View.VISIBLE)
                if (!isNullOrEmpty(product.salePriceMd)) {
                    var salePriceMD: String? = markdownToHtml(product.salePriceMd).toString()
                    if (product.salePriceDisclaimer != null && product.salePriceDisclaimer!!.length != 0) {
                        salePriceMD = salePriceMD + "*"
                    }
                    binding.salePrice.setText(salePriceMD)
                } else if (!isNullOrEmpty(product.saleStartDate) && !isNullOrEmpty(product.saleFinishDate)) {
                    try {
                        // Produces for example "<b>4.99*</b> (start-finish)", with both dates
                        // formatted by the currency config's date format. On ParseException the
                        // sale text keeps its previous contents.
                        val currencyConfig = getCurrencyConfig(context.get())
                        binding.salePrice.setText(
                            HtmlCompat.fromHtml(
                                "<b>" + product.salePrice + (if (isNullOrEmpty(product.salePriceDisclaimer)) "" else "*") + "</b>" + " (" + saleDateWithFormat(
                                    product.saleStartDate, getDateFormat(currencyConfig)
                                ) + "-" + saleDateWithFormat(
                                    product.saleFinishDate, getDateFormat(currencyConfig)
                                ) + ")",
                                HtmlCompat.FROM_HTML_MODE_LEGACY
                            )
                        )
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                } else {
                    binding.salePrice.setText(HtmlCompat.fromHtml("<b>" + product.salePrice + "</b>", HtmlCompat.FROM_HTML_MODE_LEGACY))
                }
                // When the sale price equals the regular price, the old price is hidden. Otherwise
                // it is shown struck through.
                if (product.price == product.salePrice) {
                    binding.price.setVisibility(View.GONE)
                } else {
                    binding.price.setVisibility(View.VISIBLE)
                    binding.price.setText(product.price)
                    binding.price.setPaintFlags(binding.price.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG)
                }
            }
            binding.size.setText(product.size)
            // The splitter appears only when the size and the price are both visible and
            // non-empty.
            if (binding.size.getVisibility() == View.VISIBLE && !isNullOrEmpty(
                    binding.size.getText().toString()
                ) && binding.price
                    .getVisibility() == View.VISIBLE && !isNullOrEmpty(binding.price.getText().toString())
            ) {
                binding.splitter.setVisibility(View.VISIBLE)
            } else {
                binding.splitter.setVisibility(View.GONE)
            }

            // Loads at original size, fitted inside the view with centerInside, without an
            // animation.
            val requestOptions =
                RequestOptions().dontAnimate().centerInside().encodeQuality(50)
                    .override(SIZE_ORIGINAL, SIZE_ORIGINAL)
            // URL is prefix, then cover image, then medium suffix, joined with no separator.
            val imageUrlString = imageUrl + product.coverImage + imageSuffixMedium
            val safeContext = context.get()
            if (safeContext != null)
            Glide.with(safeContext)
                .load(imageUrlString)
                .apply(requestOptions)
                .into(binding.image)
            val quantity =
                product.getQuantity(orderItems)
            // A positive quantity swaps the add button for the quantity controls.
            if (quantity > 0) {
                binding.lQty.setVisibility(View.VISIBLE)
                binding.lAdd.setVisibility(View.GONE)
                // The step defaults to 1.0, and its absolute value is used. With step 0.5, a
                // quantity of 0.5 shows remove, while 1.0 shows subtract, because one more step
                // down would empty the item.
                val increment =
                    if (product.quantityStep != null) abs(product.quantityStep!!) else 1.0
                binding.quantity.setText(formatDouble(quantity))
                binding.quantityLabel.setText(formatDouble(quantity))
                if (quantity == increment) {
                    binding.lRemove.setVisibility(View.VISIBLE)
                    binding.lSubtract.setVisibility(View.GONE)
                } else {
                    binding.lRemove.setVisibility(View.GONE)
                    binding.lSubtract.setVisibility(View.VISIBLE)
                }
            } else {
                binding.lAdd.setVisibility(View.VISIBLE)
                binding.lQty.setVisibility(View.GONE)
            }
            // Receives the quantity, including 0, so the background also updates for rows that are
            // not in the order.
            setRoundBackgroundForText(binding.lQuantity, quantity)
            // The menu shows only on the selected row, so rebinding any other row closes it.
            binding.lMenu.setVisibility(if (selectedPosition == position) View.VISIBLE else View.GONE)
            // Label fallback: quantityLabel, then the singular label when the quantity is at most
            // 1, then size, else the label is hidden and emptied.
            if (!isNullOrEmpty(product.quantityLabel)) {
                binding.qtySize.setText(product.quantityLabel)
                binding.qtySize.setVisibility(View.VISIBLE)
            } else if (quantity <= 1 && !isNullOrEmpty(product.quantityLabelSingular)) {
                binding.qtySize.setText(product.quantityLabelSingular)
                binding.qtySize.setVisibility(View.VISIBLE)
            } else if (!isNullOrEmpty(product.size)) {
                binding.qtySize.setText(product.size)
                binding.qtySize.setVisibility(View.VISIBLE)
            } else {
                binding.qtySize.setText("")
                binding.qtySize.setVisibility(View.GONE)
            }
            // Products with varieties open the description instead. Otherwise the previously
            // selected row is rebound so its menu closes, and this row's menu is shown directly
            // without a rebind.
            binding.lItemQuantity.setOnClickListener { view ->
                if (product.hasVarieties()) {
                    listener.onItemClick(holder, product, "description", position)
                } else {
                    if (selectedPosition >= 0) {
                        notifyItemChanged(selectedPosition)
                    }
                    selectedPosition = position
                    binding.lMenu.setVisibility(View.VISIBLE)
                }
            }
            // Products with varieties cannot be added from the list and are routed to
            // "description".
            binding.lAdd.setOnClickListener { view ->
                if (product.hasVarieties()) {
                    listener.onItemClick(holder, product, "description", position)
                } else {
                    listener.onItemClick(holder, product, "add", position)
                }
            }
            binding.lAddMore.setOnClickListener { view -> listener.onItemClick(holder, product, "addmore", position) }
            binding.lRemove.setOnClickListener { view -> listener.onItemClick(holder, product, "remove", position) }
            binding.lSubtract.setOnClickListener { view ->
                listener.onItemClick(holder, product, "subtract", position)
            }
            binding.lImage.setOnClickListener { view ->
                listener.onItemClick(holder, product, "description", position)
            }
        }
    }

    /**
     * The type argument is one of "add", "addmore", "subtract", "remove" or "description". The
     * position is the adapter position at bind time.
     */
    interface OnItemClickListener {
        fun onItemClick(holder: CustomViewHolder, item: Product, type: String, position: Int)
    }
}
