/*
 * Shows a full-screen dialog where the user picks a fulfillment time slot from a list of StoreSlot
 * items. The slots are grouped by date into a horizontal day list and a vertical time list.
 * Tapping a day fills the time list, and tapping a time records selectedSlot; save then hands that
 * slot to CheckoutActivity or ProductShowcaseFragment. When the store configuration enables it, an
 * extra "add" day opens a date picker, which fetches slots for a window around the picked date and
 * rebuilds both lists. Instances must come from the companion invoke, because its inputs live in
 * plain fields that are not restored.
 */
package com.velrivel.android.consumer.fragments.checkout

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivel.android.consumer.CheckoutActivity
import com.velrivel.android.consumer.MainActivity
import com.velrivel.android.consumer.R
import com.velrivel.android.consumer.adapter.SlotsDaySelectorAdapter
import com.velrivel.android.consumer.adapter.SlotsTimeSelectorAdapter
import com.velrivel.android.consumer.api.services.VelrivelService
import com.velrivel.android.consumer.api.services.VelrivelServiceStores
import com.velrivel.android.consumer.databinding.DialogSlotsSelectorBinding
import com.velrivel.android.consumer.fragments.products.ProductShowcaseFragment
import com.velrivel.android.consumer.helper.AlertDialogs
import com.velrivel.android.consumer.helper.DataHelper
import com.velrivel.android.consumer.helper.interfaces.RecyclerOnItemClickListener
import com.velrivel.android.consumer.model.store.slot.DaySlots
import com.velrivel.android.consumer.model.store.slot.StoreSlot
import com.velrivel.android.consumer.utils.Preferences
import com.velrivel.android.consumer.utils.Theme
import com.velrivel.android.consumer.utils.kprogresshud.KProgressHUD
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.Period
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import rx.Subscription
import unnamed.CustomDatePickerDialog

class SlotSelectorDialogFragment : DialogFragment() {

    private var context: Context? = null
    private var binding: DialogSlotsSelectorBinding? = null
    private lateinit var slotsDaySelectorAdapter: SlotsDaySelectorAdapter
    private lateinit var slotsTimeSelectorAdapter: SlotsTimeSelectorAdapter
    /**
     * Initial slots, set only by invoke and read once in onCreateView.
     */
    private var storeSlotsList: List<StoreSlot> = emptyList()
    /**
     * Slots keyed by their date string; rebuilt on every setAdapter call and read by
     * updateTimeAdapter with getValue.
     */
    private var map: Map<String, List<StoreSlot>> = emptyMap()
    /**
     * Slot that save hands to the host; while it is null, save shows an error instead of closing.
     */
    private var selectedSlot: StoreSlot? = null
    private var selectedDateString: String? = null
    private var enableCalendarDisplay = false
    /**
     * Captured when the fragment is created; it serves as "today" for the picker's bounds and for
     * the fetch window.
     */
    private val calendar = Calendar.getInstance()
    /**
     * Days after today that the picker allows; replaced from the store configuration in
     * onCreateView.
     */
    private var calendarDisplayLimit: Int = 180
    /**
     * Holds the identifier passed to invoke; save compares it with the literal
     * "ProductShowcaseFragment".
     */
    private var isProductShowcaseFragment: String = ""

    private var hud: KProgressHUD? = null
    private var subscriptionCall: Subscription? = null
    /**
     * Supplies store_id, fulfillment_type_id and the order or shopping-list ids that
     * callCheckOutService sends.
     */
    private var bundle: Bundle? = null
    private var startDate: String? = null
    private var finishDate: String? = null
    private var identifier: String? = null
    private var fulfillmentType: String? = null


    companion object {
        /**
         * Assigns fields directly instead of using arguments, so a fragment the system recreates
         * through the no-argument constructor starts with defaults; onCreateView checks for that.
         */
        @JvmStatic
        operator fun invoke(
            context: Context,
            storeSlotsList: List<StoreSlot>,
            selectedDate: String,
            fulfillmentType: String,
            identifier: String,
            bundle: Bundle
        ): SlotSelectorDialogFragment {
            val fragment = SlotSelectorDialogFragment()
            fragment.context = context
            fragment.selectedDateString = selectedDate
            fragment.storeSlotsList = storeSlotsList
            fragment.identifier = identifier
            fragment.bundle = bundle
            fragment.fulfillmentType = fulfillmentType
            fragment.isProductShowcaseFragment = identifier
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (context != null) {
            binding = DialogSlotsSelectorBinding.inflate(LayoutInflater.from(context))
        }
        // The layout is set as the AlertDialog's view here, and onCreateView wires listeners on
        // this same binding. If binding is null, setView receives null.
        val dialogBuilder = AlertDialog.Builder(requireActivity())
        return dialogBuilder.setView(binding?.root).create()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // A picker that the system restores has lost the slots it was given, so it closes.
        if (savedInstanceState != null && storeSlotsList.isEmpty()) {
            dismissAllowingStateLoss()
            return null
        }
        // Falls back to the host's context when invoke did not supply one.
        if (context == null)
            context = getContext()
        val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        binding?.datesRecycler?.layoutManager = layoutManager
        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        binding?.timesRecycler?.layoutManager = linearLayoutManager
        // The configuration is read before setAdapter, which decides from enableCalendarDisplay
        // whether to append the "add" day.
        enableCalendarDisplay = DataHelper.getCheckoutTimeSlotEnabled(context, Preferences.getStoreConfiguration(context), "enableCalendarDisplay")
        calendarDisplayLimit = DataHelper.getCalendarDisplayLimit(context, Preferences.getStoreConfiguration(context), "calendarDisplayLimit")
        setAdapter(storeSlotsList)
        // Save sets the chosen slot's flag to true, passes it to whichever host matches, and
        // closes; with nothing chosen, the dialog stays open behind an error.
        binding?.saveBtn?.setOnClickListener {
            if (selectedSlot != null) {
                selectedSlot?.selectedSlot = true
                if (activity is CheckoutActivity) {
                    (activity as CheckoutActivity).setSlotSelection(selectedSlot)
                }
                if (isProductShowcaseFragment == "ProductShowcaseFragment") {
                    val mainActivity = context as? MainActivity
                    mainActivity?.let { activity -> ProductShowcaseFragment.setSlotSelection(activity, selectedSlot) }
                }
                dismiss()
            } else {
                AlertDialogs.simpleErrorDialog(
                    context,
                    context?.resources?.getString(R.string.please_select_time_slot)
                ).show()
            }
        }
        binding?.close?.setOnClickListener { dismiss() }
        return view
    }

    /**
     * Groups the slots by date and sets up the day and time adapters.
     */
    private fun setAdapter(checkoutSlots: List<StoreSlot>) {
        // groupBy keeps the order in which dates first appear, so the day list follows the order
        // of the input.
        map = checkoutSlots.groupBy {
            it.date
        }
        context?.let { context ->
            slotsDaySelectorAdapter = SlotsDaySelectorAdapter(context, object : RecyclerOnItemClickListener {
                override fun onClick(view: View, position: Int, any: Any) {
                    val daySlot = any as DaySlots
                    updateTimeAdapter(daySlot)
                }
            })
        }
        slotsTimeSelectorAdapter = SlotsTimeSelectorAdapter(
            context,
            object : RecyclerOnItemClickListener {
                override fun onClick(view: View, position: Int, any: Any) {
                    // Clears the flag on every other slot across all days. The tapped slot's own
                    // flag is left as is until save sets it to true.
                    selectedSlot = any as StoreSlot
                    if (context != null)
                        binding?.saveBtn?.setBackgroundColor(Theme.primaryColor)
                    for ((key, value) in map) {
                        for (storeSlot in value) {
                            if (storeSlot != selectedSlot) {
                                storeSlot.selectedSlot = false
                            }
                        }
                    }
                }
            })

        binding?.datesRecycler?.adapter = slotsDaySelectorAdapter
        binding?.timesRecycler?.adapter = slotsTimeSelectorAdapter


        val daysSlotsList: MutableList<DaySlots> = ArrayList()


        // Real dates use view type 2; the single "add" entry uses type 1 and is appended last, so
        // it opens the picker instead of listing times.
        map.keys.forEach {
            daysSlotsList.add(DaySlots(it, 2))
        }
        if (enableCalendarDisplay)
            daysSlotsList.add(DaySlots("add", 1))

        var daySlotToSelect: DaySlots? = null
        // The match ignores case and does not break, so if several entries match, the last one is
        // preselected.
        if (selectedDateString != null) {
            for (i in 0 until daysSlotsList.size) {
                val daySlot = daysSlotsList[i]
                if (selectedDateString.equals(daySlot.daySlot, ignoreCase = true)) {
                    daySlotToSelect = daySlot
                    binding?.datesRecycler?.scrollToPosition(i)
                    binding?.datesRecycler?.smoothScrollToPosition(i)
                }
            }
        }

        // With no match, the first entry is used. If there are no slots and the calendar is
        // enabled, that entry is "add", so the picker opens at once; if the calendar is disabled,
        // the list is empty and indexing it throws.
        if (daySlotToSelect == null) {
            daySlotToSelect = daysSlotsList[0]
        }

        // The time list is filled and selectedSlot resolved before the day adapter receives its
        // list and highlighted entry.
        updateTimeAdapter(daySlotToSelect)
        slotsDaySelectorAdapter.updateList(
            daysSlotsList,
            daySlotToSelect

        )

        //if any slot is already selected, make the date adapter scroll to that date
        checkoutSlots.forEach {
            // For each slot already flagged, scrolls to its date. Entries checked before the match
            // turn save gray, and the match turns it back to the theme colour before the loop
            // breaks.
            if (it.selectedSlot == true) {
                for (i in 0 until daysSlotsList.size) {
                    val daySlot = daysSlotsList[i]
                    if (it.date.equals(daySlot.daySlot, ignoreCase = true)) {
                        binding?.datesRecycler?.scrollToPosition(i)
                        if (context != null)
                            binding?.saveBtn?.setBackgroundColor(Theme.primaryColor)
                        break
                    } else {
                        context?.let { context ->
                            binding?.saveBtn?.setBackgroundColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.colorGray
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Applied in onStart because the dialog's window only exists once the dialog has been
        // created.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }


    /**
     * Shows the times for a real date and restores its flagged slot, or opens the picker for the
     * "add" entry.
     */
    private fun updateTimeAdapter(selectedDaySlot: DaySlots) {
        if (selectedDaySlot.viewType == 2) {
            // The key always exists here, because type-2 entries are built from map's own keys.
            val checkoutSlots = map.getValue(selectedDaySlot.daySlot.toString())
            slotsTimeSelectorAdapter.updateList(checkoutSlots)
            // The first flagged slot wins and stops the loop; each unflagged slot before it clears
            // the selection and greys save. For flags [false, true], the first pass sets null and
            // gray, and the second selects and returns. An empty list leaves both unchanged.
            for (i in checkoutSlots.indices) {
                if (checkoutSlots[i].selectedSlot == true) {
                    selectedSlot = checkoutSlots[i]
                    if (context != null)
                        binding?.saveBtn?.setBackgroundColor(Theme.primaryColor)
                    return
                } else {
                    selectedSlot = null
                    context?.let { context ->
                        binding?.saveBtn?.setBackgroundColor(
                            ContextCompat.getColor(
                                context,
                                R.color.colorGray
                            )
                        )
                    }
                }
            }
        } else {
            showDatePicker()
        }
    }

    private fun showDatePicker() {
        val context = this.context
        if (context != null) {
            val datePickerDialog = CustomDatePickerDialog(
                context, { view, year, monthOfYear, dayOfMonth ->
                    val calendar_ = Calendar.getInstance()
                    // calendar_ keeps the current time of day; only year, month and day come from
                    // the picker.
                    calendar_[year, monthOfYear] = dayOfMonth

                    val sdf = SimpleDateFormat("yyyy-MM-dd")
                    // The fetch window is the picked date minus 7 days to plus 7 days, formatted
                    // as yyyy-MM-dd.
                    startDate = getStartDate(year, monthOfYear, dayOfMonth, sdf)?.let { sdf.format(it) }
                    finishDate = getEndDate(year, monthOfYear, dayOfMonth, sdf)?.let { sdf.format(it) }

                    // The format-then-parse round trip cuts today down to midnight, so both dates
                    // compare by day only.
                    val date1: Date = sdf.parse(sdf.format(calendar.time))
                    selectedDateString = sdf.format(calendar_.getTime())

                    val date2: Date = sdf.parse(selectedDateString)

                    date1.let {
                        date2.let {
                            // Only dates after today trigger a fetch, so picking today does
                            // nothing.
                            if (date2.after(date1)) {
                                val localDate2 = LocalDate.parse(selectedDateString, DateTimeFormatter.ofPattern("yyyy-MM-dd"))
                                val localDate1 = LocalDate.parse(sdf.format(calendar.time), DateTimeFormatter.ofPattern("yyyy-MM-dd"))
                                val diff = Period.between(localDate1, localDate2)
                                // Period.days is only the day part of the period, not the total.
                                // From the 10th of one month to the 12th of the next, the period
                                // is 1 month 2 days, so days is 2 and the window starts today.
                                // When days is 7 or less, the start is clamped to today, so the
                                // window does not reach before today.
                                if (diff.days > 7) {
                                    callCheckOutService(startDate, finishDate)
                                } else {
                                    callCheckOutService(sdf.format(date1), finishDate)
                                }
                            }
                        }
                    }
                },
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DAY_OF_MONTH]
            )
            // Today is the earliest selectable date.
            datePickerDialog.datePicker.minDate = calendar.timeInMillis
            val maxCalendar = Calendar.getInstance()
            // Calendar.set is lenient, so a day number past the end of the month rolls forward.
            // For example, day 20 plus 180 becomes a date about six months later.
            maxCalendar.set(
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DAY_OF_MONTH] + calendarDisplayLimit
            )
            datePickerDialog.datePicker.maxDate = maxCalendar.timeInMillis
            datePickerDialog.show()
            // getButton is called after show because the buttons are only created when the dialog
            // is shown.
            datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Theme.primaryColor)
            datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Theme.primaryColor)
        }
    }

    /**
     * Seven days before the given date, with the time of day dropped by the format-then-parse
     * round trip.
     */
    private fun getStartDate(year: Int, monthOfYear: Int, dayOfMonth: Int, sdf: SimpleDateFormat): Date? {
        val calendar_ = Calendar.getInstance()
        calendar_.set(year, monthOfYear, dayOfMonth)
        calendar_.add(Calendar.DATE, -7)
        return sdf.parse(sdf.format(calendar_.time))
    }

    /**
     * Seven days after the given date, with the time of day dropped the same way.
     */
    private fun getEndDate(year: Int, monthOfYear: Int, dayOfMonth: Int, sdf: SimpleDateFormat): Date? {
        val calendar_ = Calendar.getInstance()
        calendar_.set(year, monthOfYear, dayOfMonth)
        calendar_.add(Calendar.DATE, 7)
        return sdf.parse(sdf.format(calendar_.time))
    }

    private fun callCheckOutService(startDate: String?, finishDate: String?) {
        // The HUD cannot be cancelled, so the user waits until a success or error callback
        // dismisses it.
        hud = KProgressHUD.create(context).setCancellable(false)
        hud?.setLabel(context?.resources?.getString(R.string.hud_getting_av_time))
        hud?.show()
        val storeId = bundle?.getString("store_id")
        val fulfillmentTypeId = bundle?.getString("fulfillment_type_id")
        val forOrderId = bundle?.getString("for_order_id")
        val forShoppingListId = bundle?.getString("for_shopping_list_id")
        // Only values that are present are sent, except is_available, which is always "true".
        val params = HashMap<String, String>()
        if (storeId != null)
            params["store_id"] = storeId
        if (startDate != null)
            params["start_date"] = startDate
        if (finishDate != null)
            params["finish_date"] = finishDate
        if (fulfillmentTypeId != null)
            params["fulfillment_type_id"] = fulfillmentTypeId
        params["is_available"] = "true"
        if (forOrderId != null)
            params["for_order_id"] = forOrderId
        if (forShoppingListId != null)
            params["for_shopping_list_id"] = forShoppingListId

        val observable = VelrivelServiceStores.getStoreSlots(context, params)
        subscriptionCall = VelrivelService.service(observable,
            { model ->
                Theme.hudDismiss(hud)

                // A null model or empty items shows an error, preferring the server's reason text
                // when one is found in the JSON.
                if (model == null || model.items == null || model.items.size == 0) {
                    var errMessage: String = resources.getString(R.string.lbl_no_time_slots)
                    if (model != null) {
                        DataHelper.getErrorReasonsMessages(model.json)?.let {
                            if (!DataHelper.isNullOrEmpty(it)) {
                                errMessage = it
                            }
                        }
                    }
                    AlertDialogs.simpleErrorDialog(context, errMessage).show()
                }
                // Non-null items, even an empty list, rebuild the lists. An empty result with the
                // calendar enabled leaves only "add", which reopens the picker.
                if (model != null) {
                    model.items?.let {
                        setAdapter(it as List<StoreSlot>)
                    }
                }
            }) { e ->
            Theme.hudDismiss(hud)
            // Errors go to CheckoutActivity's handler when that is the host; otherwise the error
            // message is shown in a simple dialog.
            val checkoutActivity = activity as? CheckoutActivity
            if (checkoutActivity != null)
                checkoutActivity.handleAlertDialog(e)
            else
                AlertDialogs.simpleErrorDialog(context, e.errorMessage).show()
        }
    }
}
