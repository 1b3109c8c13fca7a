package com.velrivel.android.consumer.model.store.slot

/**
 * One entry of the date row of the slot picker: a date key (or "add" for the calendar entry) and
 * the row's view type.
 */
data class DaySlots(var daySlot: String?, var viewType: Int)
