/*
 * Shows a list of orders in a RecyclerView, where each position is either an order row or a
 * loading-spinner row, chosen by the order's empty_order flag. onCreateViewHolder inflates the
 * layout for that row type, and onBindViewHolder fills an order row through CustomViewHolder.bind.
 * bind writes the required views directly and null-checks the optional ones, so one adapter can
 * serve layouts with fewer widgets. Every click goes to the listener lambda as an action string,
 * the order and its position. The context is held only weakly, and the currency configuration read
 * once in init sets the date format.
 */
package com.velrivel.android.consumer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.velrivel.android.consumer.R
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.model.orders.Order
import com.velrivel.android.consumer.model.orders.Orders
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme

import java.lang.ref.WeakReference
import java.util.Locale

class OrdersAdapter(context: Context?,
                    private val layout: Int,
                    orders: Orders?,
                    private val listener: (String, Order, Int) -> Unit) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read once in init and used only to pick the date format for slot times.
     */
    private val currency: ServiceProviderConfigurations
    private val orders: Orders?
    private val viewProg = 0
    private val viewItem = 1

    /**
     * for handling on view click events
     */
    interface OnItemClickListener {
        /**
         * Same three values (action string, order, position) that the listener lambda receives.
         */
        fun onItemClick(type: String?, order: Order?, position: Int)
    }

    /**
     * view holder
     */

    inner class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The four views below are required: if the row layout lacks one of these ids, the !!
         * throws when the holder is created.
         */
        private val orderId: TextView = itemView.findViewById(R.id.order_id)!!
        private val slotStart: TextView = itemView.findViewById(R.id.slot_start)!!
        private val fulfillmentType: ImageView = itemView.findViewById(R.id.fulfillment_type)!!
        private val total: TextView = itemView.findViewById(R.id.total)!!
        /**
         * These five views may be missing from the layout; they are assigned in the init block
         * below and stay null when their id is absent.
         */
        private val storeName: TextView?
        private val status: TextView?
        private val newPaymentNeeded: TextView?

        // Optional
        private val viewButton: TextView?
        private val checkoutButton: TextView?
        fun bind(order: Order, position: Int, listener: (String, Order, Int) -> Unit) {
            // For example, an id of 1042 is shown as "#1042".
            orderId.text = String.format(Locale.getDefault(), "#%s", order.id)
            if (storeName != null) {
                storeName.text = order.storeName
            }
            val orderSlot = order.orderSlot
            // A slot start is shown with the date format from the currency configuration.
            if (orderSlot?.slotStart != null) {
                slotStart.visibility = View.VISIBLE
                slotStart.text = DataHelper.longDateToDisplay(order.orderSlot.slotStart,
                        DataHelper.getDateFormat(currency))
            } else {
                // Only self_in_lane_pickup orders without a slot get a fallback date.
                if (!DataHelper.isNullOrEmpty(order.fulfillmentTypeIdentifier) && order.fulfillmentTypeIdentifier == "self_in_lane_pickup") {
                    // Prefer the closing date, fall back to the creation date
                    var shopdate: String? = null
                    if (order.closedAt != null) {
                        shopdate = DataHelper.serverDateToDisplayWithTimeZone(order.closedAt)
                    }
                    // Also taken when closedAt exists but its conversion returned null.
                    if (shopdate == null && order.createdAt != null) {
                        shopdate = DataHelper.serverDateToDisplayWithTimeZone(order.createdAt)
                    }
                    if (!DataHelper.isNullOrEmpty(shopdate)) {
                        slotStart.text = shopdate
                        slotStart.visibility = View.VISIBLE
                    }
                } else {
                    // Any other order type without a slot hides the date line.
                    slotStart.visibility = View.GONE
                }
            }
            val options = RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontTransform()
                    .dontAnimate()
            // If the context has been collected, the fulfillment icon is not loaded.
            contextRef.get()?.let {
                Glide.with(it)
                        .asBitmap()
                        .apply(options)
                        .load(DataHelper.getOrderFulfillmentTypeIcon(order.fulfillmentTypeIdentifier))
                        .into(fulfillmentType)
            }
            if (status != null) {
                status.text = order.statusName
                status.setTextColor(Theme.primaryColor)
            }
            total.text = order.itemTotal
            if (newPaymentNeeded != null) {
                // Shown only when paymentStatus is exactly "failed"; any other value, including
                // null, hides it.
                newPaymentNeeded.visibility = if (order.paymentStatus == "failed") View.VISIBLE else View.GONE
            }
            // The position is captured at bind time, so the listener gets the row's position as of
            // this bind.
            itemView.setOnClickListener { listener("past_order.default", order, position) }
            if (viewButton != null) {
                viewButton.setOnClickListener { listener("past_order.view", order, position) }
            }
            if (checkoutButton != null) {
                checkoutButton.setOnClickListener { listener("past_order.checkout", order, position) }
            }
        }

        init {
            storeName = itemView.findViewById(R.id.store_name)
            status = itemView.findViewById(R.id.status)
            newPaymentNeeded = itemView.findViewById(R.id.new_payment_needed)
            viewButton = itemView.findViewById(R.id.btn_view)
            checkoutButton = itemView.findViewById(R.id.btn_checkout)
        }
    }

    class ProgressViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val progressBar: ProgressBar

        init {
            progressBar = view.findViewById(R.id.progressBar)!!
        }
    }

    private val contextRef: WeakReference<Context>
    /**
     * viewItem rows use the layout given to the constructor; any other view type gets the loading
     * layout.
     */
    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == viewItem) {
            val view = inflater.inflate(layout, parent, false)
            CustomViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.order_grid_item_loading, parent, false)
            ProgressViewHolder(view)
        }
    }

    public override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CustomViewHolder) {
            // A null order leaves the holder's views as they were.
            val order = orders?.items?.get(position)
            if (order != null) holder.bind(order, position, listener)
        } else if (holder is ProgressViewHolder) {
            holder.progressBar.isIndeterminate = true
        }
    }

    public override fun getItemViewType(position: Int): Int {
        val order = orders?.items?.get(position)
        // For example, a placeholder order with empty_order = true at the end of the list is drawn
        // as a spinner, and null or false gives an order row.
        return if (order?.empty_order == true) viewProg else viewItem
    }

    override fun getItemCount(): Int {
        // A null orders or items list gives 0 rows, so get(position) is never called on it.
        return orders?.items?.size ?: 0
    }

    /**
     * This runs after viewProg and viewItem are set, and it assigns orders, contextRef and
     * currency in that order, because currency reads from contextRef.
     */
    init {
        this.orders = orders
        contextRef = WeakReference(context)
        currency = Preferences.getCurrencyConfig(contextRef.get())
    }
}
