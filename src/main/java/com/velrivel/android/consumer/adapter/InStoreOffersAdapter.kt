/*
 * Binds each JSON offer object to an in_store_offer_item row: an image loaded by Glide, the name,
 * the description, a valid-until line and the barcode text. Every field is read by key through
 * DataHelper.validateObjectString. The barcode view is hidden when that value is null or empty.
 */
package com.velrivel.android.consumer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.JsonArray
import com.velrivel.android.consumer.R
import com.velrivel.android.consumer.helper.DataHelper

/**
 * The in-store offers: each row shows the offer, its dates and the code the cashier scans. Built empty until the
 * offers arrive.
 */
class InStoreOffersAdapter(context: Context, private val offers: JsonArray = JsonArray()) :
    RecyclerView.Adapter<InStoreOffersAdapter.CustomViewHolder>() {

    /**
     * Only the application context is kept, so Glide loads and string lookups do not hold on to
     * the screen that built the adapter.
     */
    private val context = context.applicationContext

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CustomViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.in_store_offer_item, parent, false)
    )

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        val offer = offers[position].asJsonObject
        Glide.with(context).load(DataHelper.validateObjectString(offer, "image_url")).into(holder.image)
        holder.name.text = DataHelper.validateObjectString(offer, "name")
        holder.description.text = DataHelper.validateObjectString(offer, "description")
        // The offer's finish_date is passed as the format argument of lbl_valid_until.
        holder.dates.text = context.getString(
            R.string.lbl_valid_until, DataHelper.validateObjectString(offer, "finish_date")
        )
        val barcode = DataHelper.validateObjectString(offer, "barcode")
        holder.barcode.text = barcode
        holder.barcode.visibility = if (DataHelper.isNullOrEmpty(barcode)) View.GONE else View.VISIBLE
    }

    override fun getItemCount() = offers.size()

    class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // requireViewById throws when the layout lacks the id, instead of returning null.
        val image = itemView.requireViewById<ImageView>(R.id.image)
        val name = itemView.requireViewById<TextView>(R.id.name)
        val description = itemView.requireViewById<TextView>(R.id.description)
        val dates = itemView.requireViewById<TextView>(R.id.dates)
        val barcode = itemView.requireViewById<TextView>(R.id.barcode)
    }
}
