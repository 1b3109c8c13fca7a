/*
 * Binds each OrderItem to an OrderListItemBinding row. Unless readOnly, it wires the row's
 * quantity, substitution, delete and name views to the one listener, which also gets the item, its
 * position at tap time and the row binding. The substitution label comes from matching the item's
 * substitutionTypeId among substitutionTypes. update and delete then change single lines and
 * notify only the affected row.
 */
package com.velrivel.android.consumer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velrivel.android.consumer.R
import com.velrivel.android.consumer.databinding.OrderListItemBinding
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.model.orders.OrderItem
import com.velrivel.android.consumer.model.orders.OrderItems
import com.velrivel.android.consumer.model.substitutiontypes.SubstitutionTypes
import com.velrivel.android.consumer.utils.Preferences
import java.lang.ref.WeakReference

/**
 * The lines of a placed order: product, total, quantity and substitution choice. Unless readOnly, a tap reports to
 * the listener as "qty.popups" (quantity), "substitution", "list.delete" (remove) or "description" (the product).
 */
class OrderItemsAdapter(
    context: Context,
    private val orderItems: OrderItems?,
    private val substitutionTypes: SubstitutionTypes?,
    private val readOnly: Boolean,
    private val listener: (View, String, OrderItem, Int, OrderListItemBinding) -> Unit
) : RecyclerView.Adapter<OrderItemsAdapter.ViewHolder>() {
    private val context = WeakReference(context)
    /**
     * Read once when the adapter is built. It supplies the prefix and the medium suffix placed
     * around each product's cover image name.
     */
    private val imageConfig = Preferences.getUserStore(context)?.imageConfig

    inner class ViewHolder(val binding: OrderListItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(OrderListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = orderItems?.items?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The non-null assertion holds because getItemCount reports zero rows when orderItems or
        // its items are null.
        val item = orderItems!!.items[position]
        val binding = holder.binding
        val product = item.product
        binding.name.text = item.productName ?: product?.name
        binding.total.text = item.itemTotal
        binding.quantity.text = DataHelper.fmt(item.quantity ?: 0.0)
        // The progress bar is reset on every bind, since the row's binding is handed to the
        // listener and the row may be recycled.
        binding.progressBar.visibility = View.GONE
        val substitution = substitutionTypes?.items?.firstOrNull { it.id == item.substitutionTypeId }
        // A null type list, or a substitutionTypeId that matches no type, shows the
        // choose-substitution prompt.
        binding.substitution.text = substitution?.let { binding.root.context.getString(R.string.lbl_substitution, it.name) }
            ?: binding.root.context.getString(R.string.lbl_choose_substitution)
        binding.substitution.visibility = if (substitutionTypes == null || readOnly) View.GONE else View.VISIBLE
        binding.delete.visibility = if (readOnly) View.GONE else View.VISIBLE
        val context = context.get()
        if (context != null && product?.coverImage != null && imageConfig?.prefix != null)
            Glide.with(context).load(imageConfig.prefix + product.coverImage + imageConfig.suffixes?.medium).into(binding.image)
        // readOnly is fixed for the adapter's life, so its rows never get click listeners and
        // recycled rows cannot carry old ones.
        if (readOnly) return
        // The position is read when tapped, not at bind, so it stays right after delete has
        // shifted rows up.
        binding.quantity.setOnClickListener { listener(it, "qty.popups", item, holder.bindingAdapterPosition, binding) }
        binding.substitution.setOnClickListener { listener(it, "substitution", item, holder.bindingAdapterPosition, binding) }
        binding.delete.setOnClickListener { listener(it, "list.delete", item, holder.bindingAdapterPosition, binding) }
        binding.name.setOnClickListener { listener(it, "description", item, holder.bindingAdapterPosition, binding) }
    }

    /** Puts the server's copy of a line in place of the one with its id. */
    fun update(orderItem: OrderItem?) {
        val items = orderItems?.items ?: return
        val index = items.indexOfFirst { it.id == orderItem?.id }
        if (index < 0) return
        // items must be a mutable list. Later binds of this row show the new object's values.
        items[index] = orderItem
        notifyItemChanged(index)
    }

    fun delete(position: Int) {
        val items = orderItems?.items ?: return
        if (position !in items.indices) return
        items.removeAt(position)
        // Example: with three lines, delete(1) leaves two, sets total to 2 and tells the
        // RecyclerView that row 1 went, so the rows below move up.
        orderItems.total = items.size
        notifyItemRemoved(position)
    }
}
