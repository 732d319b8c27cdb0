/*
 * A time picker dialog that, when the given day is today, pushes any earlier time forward to the
 * current hour and minute, so the picker cannot rest on a time already past.
 */
package com.cyrorio.liketoknowit.publisher_flow.scheduling.ui

import android.app.TimePickerDialog
import android.content.Context
import android.widget.TimePicker
import java.util.Calendar

/**
 * Time picker for scheduling a post on the given day ([month] from 0): on today it does not let
 * the creator pick a time that has already passed.
 */
class CustomTimePickerDialog(
    context: Context,
    listener: OnTimeSetListener,
    hourOfDay: Int,
    minute: Int,
    is24HourView: Boolean,
    private val year: Int,
    private val month: Int,
    private val day: Int
) : TimePickerDialog(context, listener, hourOfDay, minute, is24HourView) {

    override fun onTimeChanged(view: TimePicker, hourOfDay: Int, minute: Int) {
        val now = Calendar.getInstance()
        // Calendar.MONTH is zero-based like month, and the clock is read fresh on every change, so
        // a dialog left open keeps up with the current time.
        val isToday = now.get(Calendar.YEAR) == year &&
            now.get(Calendar.MONTH) == month &&
            now.get(Calendar.DAY_OF_MONTH) == day
        val nowHour = now.get(Calendar.HOUR_OF_DAY)
        val nowMinute = now.get(Calendar.MINUTE)
        // Example: at 14:30 today, picking 14:10 or 13:45 resets the picker to 14:30, while 14:30
        // or any later time goes to the normal handling.
        if (isToday && (hourOfDay < nowHour || (hourOfDay == nowHour && minute < nowMinute))) {
            updateTime(nowHour, nowMinute)
        } else {
            super.onTimeChanged(view, hourOfDay, minute)
        }
    }
}
