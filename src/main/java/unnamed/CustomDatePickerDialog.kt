package unnamed

import android.app.DatePickerDialog
import android.content.Context

/** The slot picker's calendar: a plain date-picker dialog (the caller sets its limits and colours). */
class CustomDatePickerDialog(
    context: Context,
    listener: OnDateSetListener?,
    year: Int,
    monthOfYear: Int,
    dayOfMonth: Int
) : DatePickerDialog(context, listener, year, monthOfYear, dayOfMonth)
