/*
 * Shows the answers the finished check-in sent back and ends the check-in screen. The "checkin"
 * argument is parsed as a JSON object, and each value except "order_id" and keys ending in "_at"
 * becomes one line of the answers text. "Done" returns RESULT_OK to whoever started the activity
 * and closes it.
 */
package com.velrivel.android.consumer.fragments.checkin

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.velrivel.android.consumer.R
import com.velrivel.android.consumer.utils.Theme
import org.json.JSONException
import org.json.JSONObject

/** The end of the check-in graph: thanks, the answers the store received ("checkin" JSON) and "Done". */
class CheckInThankyouFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_check_in_thankyou, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val answers = try {
            // A missing argument becomes an empty string, which JSONObject rejects, so the catch
            // leaves the answers blank.
            val checkin = JSONObject(arguments?.getString("checkin") ?: "")
            // For example, {"order_id":"9","spot":"4","sent_at":"x"} gives just "4".
            checkin.keys().asSequence().filter { it != "order_id" && !it.endsWith("_at") }.joinToString("\n") { checkin.getString(it) }
        } catch (e: JSONException) {
            ""
        }
        view.findViewById<TextView>(R.id.check_in_answers)!!.text = answers
        view.findViewById<Button>(R.id.btn_done)!!.apply {
            setBackgroundColor(Theme.primaryColor)
            setOnClickListener {
                // The result is set before finish so the caller receives RESULT_OK.
                requireActivity().setResult(Activity.RESULT_OK)
                requireActivity().finish()
            }
        }
    }
}
