package com.velrivel.android.consumer.fragments.checkin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.velrivel.android.consumer.OrderCheckInActivity
import com.velrivel.android.consumer.R
import com.velrivel.android.consumer.utils.Theme
import org.json.JSONException
import org.json.JSONObject

/**
 * The start of the check-in graph: tells the shopper to say when they are at the store; "I'm here" opens the
 * check-in form (OrderCheckInActivity) with the configuration and any earlier answers, and a sent form leads to the
 * thank-you page.
 */
class OnMyWayFragment : Fragment() {
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment reaches the CREATED state.
     */
    private val checkInLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // The result intent's "order_id" and "checkin" extras become the thank-you page's
            // arguments; a missing intent passes nulls.
            NavHostFragment.findNavController(this).navigate(R.id.action_OnMyWayFragment_to_CheckInThankyouFragment,
                bundleOf("order_id" to result.data?.getStringExtra("order_id"), "checkin" to result.data?.getStringExtra("checkin")))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_on_my_way, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        val orderId = args.getString("order_id")
        // The configuration travels as a JSON string stored under a Serializable key.
        val spc = args.getSerializable("spc.deserializer") as String?
        view.findViewById<TextView>(R.id.on_my_way_info)!!.text = getString(R.string.lbl_on_my_way_info, orderId ?: "")
        view.findViewById<TextView>(R.id.check_in_label)!!.text = try {
            // A missing configuration or a missing "config" object throws and leaves the label
            // empty; a missing "label" gives an empty string through optString.
            JSONObject(spc ?: "").getJSONObject("config").optString("label")
        } catch (e: JSONException) {
            ""
        }
        view.findViewById<Button>(R.id.btn_im_here)!!.apply {
            setBackgroundColor(Theme.primaryColor)
            setOnClickListener {
                // The order id and configuration are passed on unchanged, and the
                // "product.detail.type" argument is sent as the form's "checkin" extra.
                checkInLauncher.launch(Intent(requireContext(), OrderCheckInActivity::class.java)
                    .putExtra("order_id", orderId).putExtra("spc.deserializer", spc).putExtra("checkin", args.getString("product.detail.type")))
            }
        }
    }
}
