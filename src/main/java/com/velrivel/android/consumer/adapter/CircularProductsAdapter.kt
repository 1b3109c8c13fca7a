/*
 * Shows a shopping circular's products as cards in a RecyclerView. Each card loads a cover image
 * with Glide, formats the regular and sale prices according to the store's price mode, and shows
 * how much of the product is already on the shopping list. The adapter holds the product list and
 * the shopping list, and updateDataSet swaps in a new shopping list along with one refreshed
 * product. Every tap goes to OnItemClickListener with a type string, the holder and the position
 * the row was bound at.
 */
package com.velrivel.android.consumer.adapter

import android.content.Context
import android.graphics.Paint
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.velrivel.android.consumer.R
import com.velrivel.android.consumer.databinding.PdfCircularProductItemBinding
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.model.products.Product
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems
import com.velrivel.android.consumer.model.store.ImageConfig
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import java.lang.ref.WeakReference
import java.text.ParseException

class CircularProductsAdapter(
    context: Context?,
    private val products: MutableList<Product>?,
    private var shoppingListItems: ShoppingListItems?,
    private val listener: OnItemClickListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Held weakly so the adapter does not keep the Context alive; each use goes through get() and
     * is skipped when it returns null.
     */
    private val context: WeakReference<Context> = WeakReference(context)
    private var imageUrl: String? = null
    private var imageSuffixLarge: String? = null

    /**
     * Reads the store's image config once, when the adapter is built, so image URLs use that
     * prefix and suffix for the adapter's whole life. Both fields stay null when there is no
     * context or no store.
     */
    init {
        if (this.context.get() != null) {
            val imageConfig: ImageConfig? =
                if (Preferences.getUserStore(this.context.get()) != null) Preferences.getUserStore(
                    this.context.get()
                )?.imageConfig else null
            imageUrl = imageConfig?.prefix
            imageSuffixLarge = imageConfig?.suffixes?.medium
        }
    }

    /**
     * Puts the updated product at pos and adopts the new shopping list, so every row uses it on
     * its next bind, but only row pos is redrawn now. An empty list or an out-of-range pos skips
     * the swap, but notifyItemChanged is still called.
     */
    fun updateDataSet(
        shoppingListItems1: ShoppingListItems,
        product: Product,
        pos: Int
    ) {
        this.shoppingListItems = shoppingListItems1
        if (!products.isNullOrEmpty() && pos < products.size) {
            // Removing and then inserting keeps the list size and the indices of the other rows
            // the same.
            products.removeAt(pos)
            products.add(pos, product)
        }
        notifyItemChanged(pos)
    }

    interface OnItemClickListener {
        fun onItemClick(
            product: Product?,
            type: String?,
            itemViewHolder: CustomViewHolder?,
            position: Int
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val vh: RecyclerView.ViewHolder
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.pdf_circular_product_item, parent, false)
        vh = CustomViewHolder(v)
        return vh
    }

    /**
     * The non-null assertion holds because bind is only reached when getItemCount is above zero,
     * and that needs a non-null list.
     */
    private fun getItem(position: Int): Product {
        return products!![position]
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val product = getItem(position)
        val custom = holder as CustomViewHolder
        // Holders are recycled, so the menu, the progress bar and any size text left by another
        // product are reset first.
        custom.menu?.visibility = View.GONE
        custom.progressBar?.visibility = View.GONE
        custom.size?.text = ""

        var url: String
        // Builds the URL as prefix + cover image + medium suffix; for example, prefix "a/", cover
        // "b" and suffix "c" give "a/bc".
        url = (imageUrl + product.coverImage).toString()
        url += imageSuffixLarge


        val options = RequestOptions()
            .dontAnimate()
            .encodeQuality(50)
            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)

        context.get()?.let {
            Glide.with(it)
                .load(url)
                .apply(options)
                .into(custom.image!!)
        }
        custom.name?.text = product.name

        // Prices are drawn only when there is no store, the store has no price mode, or its mode
        // is "price_required"; in any other mode this block is skipped.
        if (Preferences.getUserStore(context.get()) == null || DataHelper.isNullOrEmpty(
                Preferences.getUserStore(
                    context.get()
                )?.priceMode
            ) || Preferences.getUserStore(context.get())?.priceMode == "price_required"
        ) {
            if (DataHelper.isNullOrEmpty(product.salePrice)) {
                custom.price?.visibility = View.VISIBLE
                custom.sale_price?.visibility = View.GONE
                custom.price?.text = product.price
                // Clears a strike-through that a sale product may have left on this recycled view.
                custom.price?.paintFlags = custom.price!!.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()

                if (!DataHelper.isNullOrEmpty(product.size)) {
                    custom.size?.text = " \u2022 ${product.size}"
                }
            } else {
                custom.sale_price?.visibility = View.VISIBLE
                custom.sale_price?.setTextColor(Theme.saleColor)
                // The sale text is chosen in this order: markdown sale text, then the bold sale
                // price with a start-end date range when both dates exist, then the bold sale
                // price alone. In the first two cases an asterisk marks a disclaimer.
                if (!DataHelper.isNullOrEmpty(product.salePriceMd)) {
                    custom.sale_price?.text =
                        "${DataHelper.markdownToHtml(product.salePriceMd)}" + if (DataHelper.isNullOrEmpty(
                                product.salePriceDisclaimer
                            )
                        ) "" else "*"
                } else if (!DataHelper.isNullOrEmpty(product.saleStartDate) && !DataHelper.isNullOrEmpty(
                        product.saleFinishDate
                    )
                ) {
                    try {
                        val config = Preferences.getCurrencyConfig(
                            context.get()
                        )
                        custom.sale_price?.text = Html.fromHtml(
                            "<b>" + product.salePrice + (if (DataHelper.isNullOrEmpty(
                                    product.salePriceDisclaimer
                                )) "" else "*") + "</b> (" + DataHelper.saleDateWithFormat(
                                product.saleStartDate,
                                DataHelper.getDateFormat(config)
                            ) + "-" + DataHelper.saleDateWithFormat(
                                product.saleFinishDate,
                                DataHelper.getDateFormat(config)
                            ) + ")"
                        )
                    } catch (e: ParseException) {
                        // If a date fails to parse, the sale text is not set for this bind and
                        // only the stack trace is printed.
                        e.printStackTrace()
                    }
                } else {
                    custom.sale_price?.text = Html.fromHtml("<b>" + product.salePrice + "</b>")
                }
                // When the regular price equals the sale price, the regular price is blanked and
                // the size is shown without the bullet. Otherwise the regular price is struck
                // through next to the sale price.
                if (product.price == product.salePrice) {
                    custom.price?.text = ""
                    if (!DataHelper.isNullOrEmpty(product.size)) {
                        custom.size?.text = product.size
                    }
                } else {
                    custom.price?.visibility = View.VISIBLE
                    custom.price?.text = product.price
                    custom.price?.paintFlags = custom.price!!.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    if (!DataHelper.isNullOrEmpty(product.size)) {
                        custom.size?.text = " \u2022 ${product.size}"
                    }
                }
            }
        }

        // The quantity comes from the adapter's current shopping list and is written back into the
        // product, so listeners get quantityInTheList and isInTheList matching this row.
        val qnty =
            product.getQuantityInTheListCircular(shoppingListItems)
        custom.qty?.text = DataHelper.formatDouble(qnty)
        Theme.setRoundBackgroundForText(custom.qty)
        if (qnty > 0) {
            custom.add?.visibility = View.GONE
            custom.qty?.visibility = View.VISIBLE
            product.quantityInTheList = qnty
            product.isInTheList = true
        } else {
            product.quantityInTheList = 0.0
            product.isInTheList = false
            custom.add?.visibility = View.VISIBLE
            custom.qty?.visibility = View.GONE
        }
        // toInt truncates, so a quantity of 1.5 also shows the trash icon, while 0.5 and 2.0 show
        // the minus icon.
        if (qnty.toInt() == 1) {
            custom.subtract?.setImageResource(R.mipmap.fp_icon_trash)
        } else {
            custom.subtract?.setImageResource(R.mipmap.fp_icon_minus)
        }
        // Reads the quantity again at tap time instead of using qnty, so the tap sends "menu"
        // while the product is on the list and "add" when it is not.
        custom.l_qty?.setOnClickListener {
            if (product.getQuantityInTheListCircular(
                    shoppingListItems
                ) > 0
            ) listener.onItemClick(
                product,
                "menu",
                custom,
                position
            ) else listener.onItemClick(product, "add", custom, position)
        }
        custom.qtyAdd?.setOnClickListener {
            listener.onItemClick(product, "add", custom, position)
        }
        custom.subtract?.setOnClickListener {
            listener.onItemClick(product, "subtract", custom, position)
        }
        // The quantity label sends an empty type string.
        custom.qtyLabel?.setOnClickListener {
            listener.onItemClick(
                product,
                "",
                custom,
                position
            )
        }
        // position is the value captured at bind time and is passed unchanged to every callback.
        custom.itemView.setOnClickListener {
            listener.onItemClick(product, "description", custom, position)
        }
    }

    override fun getItemCount(): Int {
        return products?.size ?: 0
    }

    /**
     * Keeps the item layout's views from view binding so each bind uses them without looking them
     * up again.
     */
    inner class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    ) {
        private val binding = PdfCircularProductItemBinding.bind(itemView)
        var image: ImageView? = binding.image
        var name: TextView? = binding.name
        var sale_price: TextView? = binding.salePrice
        var price: TextView? = binding.price
        var size: TextView? = binding.size
        var l_qty: LinearLayout? = binding.lQty
        var qty: TextView? = binding.qty
        var add: ImageView? = binding.add
        var menu: LinearLayout? = binding.lMenu
        var qtyAdd: ImageView? = binding.qtyAdd
        var subtract: ImageView? = binding.qtySubtract
        var qtyLabel: TextView? = binding.qtyLabel
        var progressBar: LinearLayout? = binding.lProgessbar
    }
}
