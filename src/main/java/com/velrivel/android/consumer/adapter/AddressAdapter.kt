/*
 * Binds each UserAddress in a UserAddresses list into an address_list_item row and reports row
 * clicks through the listener lambda with the tag "settings_address", the address and its
 * position. onCreateViewHolder inflates every row as a CustomViewHolder, and onBindViewHolder
 * looks up the address by position and passes it to bind, which fills the row's text and icon
 * views. The Context is held weakly. The country code read from Preferences is kept in an
 * adapter-level field that all rows share and that each bind refreshes.
 */
package com.velrivel.android.consumer.adapter

import android.content.Context
import android.telephony.PhoneNumberUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.velrivel.android.consumer.R
import com.velrivel.android.consumer.databinding.AddressListItemBinding
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.model.useraddress.UserAddress
import com.velrivel.android.consumer.model.useraddress.UserAddresses
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import java.lang.ref.WeakReference
import java.text.ParseException
import java.util.Locale

class AddressAdapter(context: Context, private val addresses: UserAddresses?, private val listener: (String, UserAddress, Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Held weakly, so each context.get() can return null once the Context is gone; Preferences and
     * resource lookups then receive null.
     */
    private val context = WeakReference(context)
    /**
     * An empty value means phone numbers are shown unformatted.
     */
    private var countryCode: String? = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.address_list_item, parent, false)
        return CustomViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CustomViewHolder) {
            // A null items list or a null entry at this position skips binding, and the row keeps
            // the views it last showed.
            addresses?.items?.get(position)?.let { address ->
                holder.bind(address, position, listener)
            }
        } else (holder as ProgressViewHolder).progressBar.isIndeterminate = true
    }

    override fun getItemCount(): Int {
        // Null addresses or null items give 0 rows; otherwise the row count is the list size.
        return if (addresses != null && addresses.items != null) addresses.items?.size ?: 0 else 0
    }

    class ProgressViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * The lookup is asserted non-null, so a layout without a progressBar view throws while the
         * holder is being built.
         */
        var progressBar: ProgressBar = v.findViewById(R.id.progressBar)!!
    }

    inner class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var binding: AddressListItemBinding = AddressListItemBinding.bind(itemView)

        fun bind(address: UserAddress, position: Int, listener: (String, UserAddress, Int) -> Unit) {
            // If the "place.country" key is missing, countryCode keeps the value from an earlier
            // bind. If the key is present but empty, countryCode becomes "".
            if (Preferences.getValue(context.get(),"place.country") != null ) {
                countryCode = if (Preferences.getValue(context.get(),"place.country")!!.length > 0)
                    Preferences.getValue(context.get(),"place.country") else ""
            }

            // Address fields are shown when set and hidden when empty, so a recycled row does not
            // keep them from an earlier address.
            if (!DataHelper.isNullOrEmpty(address.address1)) {
                binding.address1.visibility = View.VISIBLE
                binding.address1.text = address.address1
            } else binding.address1.visibility = View.GONE

            if (!DataHelper.isNullOrEmpty(address.address2)) {
                binding.address2.visibility = View.VISIBLE
                binding.address2.text = address.address2
            }

            if (!DataHelper.isNullOrEmpty(address.address2)) {
                binding.address2.visibility = View.VISIBLE
                binding.address2.text = address.address2
            } else binding.address2.visibility = View.GONE

            if (!DataHelper.isNullOrEmpty(address.city)) {
                binding.city.visibility = View.VISIBLE
                // City and state get a trailing ", ", so "Austin", "tx" and "78701" render as
                // "Austin, TX, 78701", with the state uppercased in the default locale.
                binding.city.text = String.format("%s, ", address.city)
            } else binding.city.visibility = View.GONE

            if (!DataHelper.isNullOrEmpty(address.state)) {
                binding.state.visibility = View.VISIBLE
                binding.state.text = String.format("%s, ", address.state.uppercase(Locale.getDefault()))
            } else binding.state.visibility = View.GONE

            if (!DataHelper.isNullOrEmpty(address.postalCode)) {
                binding.zip.visibility = View.VISIBLE
                binding.zip.text = address.postalCode
            } else binding.zip.visibility = View.GONE

            if (!DataHelper.isNullOrEmpty(address.phone)) {
                binding.phone.visibility = View.VISIBLE
                // With a code such as "US", PhoneNumberUtils.formatNumber formats the number for
                // that region.
                if (countryCode != null && countryCode!!.isNotEmpty())
                    binding.phone.text = PhoneNumberUtils.formatNumber(address.phone, countryCode)
                else binding.phone.text = address.phone
            }

            if (address.createdAt != null || address.updatedAt != null) {
                try {
                    // updatedAt takes precedence over createdAt. The view is made visible before
                    // formatting, so if a ParseException is logged, the row still shows its
                    // earlier text.
                    val uDate = if (address.updatedAt != null) address.updatedAt else address.createdAt
                    binding.last.visibility = View.VISIBLE
                    binding.last.text = DataHelper.formatDate(uDate)
                } catch (e: ParseException) {
                    Log.e("com.velrivel.android", "Date formatting exception ${e.message}")
                    e.printStackTrace()
                }
            }

            val resources = context.get()?.resources
            // A result of 0 skips both branches below, so the favourite view keeps whatever state
            // it had.
            val pointsEarned = DataHelper.getLocalResourceId(context.get(), "icon_heart_filled")

            if (pointsEarned != 0 && address.isPrimary) {
                binding.favourite.visibility = View.VISIBLE
                // If resources is null, no drawable is set, but the tint below is still applied to
                // the current image.
                if (resources != null) binding.favourite.setImageDrawable(ResourcesCompat.getDrawable(
                    resources, pointsEarned, context.get()?.theme))
                binding.favourite.setColorFilter(Theme.primaryColor)
            } else if (pointsEarned != 0 && !address.isPrimary) {
                binding.favourite.visibility = View.GONE
            }

            // The lambda captures the address and the position as they were at bind time.
            itemView.setOnClickListener{
                listener("settings_address", address, position)
            }
        }

    }

    interface OnItemClickListener {
        fun onItemClick(type: String, address: UserAddress, position: Int)
    }

}
