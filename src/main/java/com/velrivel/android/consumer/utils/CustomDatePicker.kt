/*
 * Builds a month picker and a year picker side by side in an alert dialog each time the dialog is
 * created. When Save is tapped, it passes the chosen pair to the listener given through
 * setListener. Cancel only closes the dialog.
 */
package com.velrivel.android.consumer.utils

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.NumberPicker
import androidx.fragment.app.DialogFragment
import com.velrivel.android.consumer.R
import java.util.Calendar

/**
 * A card's expiry picker: month (1-12) and year (this year and the next 20). The listener gets the year and
 * the month number (1-12); the day is always 1.
 */
class CustomDatePicker : DialogFragment() {
    /**
     * Null until setListener is called. Without a listener, Save closes the dialog and reports
     * nothing.
     */
    private var listener: DatePickerDialog.OnDateSetListener? = null

    fun setListener(listener: DatePickerDialog.OnDateSetListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val now = Calendar.getInstance()
        val month = NumberPicker(requireContext()).apply {
            // Calendar.MONTH counts from 0, hence the +1: in March it returns 2 and the picker
            // opens on 3.
            minValue = 1; maxValue = 12; value = now.get(Calendar.MONTH) + 1
        }
        val year = NumberPicker(requireContext()).apply {
            // The year picker opens on the current year, which is also its lowest value, so past
            // years cannot be chosen.
            minValue = now.get(Calendar.YEAR); maxValue = now.get(Calendar.YEAR) + 20; value = minValue
        }
        val pickers = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.HORIZONTAL
            addView(month)
            addView(year)
        }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.lbl_expiration_date)
            .setView(pickers)
            .setPositiveButton(R.string.txt_btn_save) { _, _ -> listener?.onDateSet(null, year.value, month.value, 1) }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }
}
