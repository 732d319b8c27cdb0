/*
 * A singleton that walks the user through a date dialog and then a time dialog to pick a schedule.
 * The allowed range runs from 30 minutes after now to about a year ahead, and the result is
 * reported through OnNewScheduleChanged. showDateTimePicker stores the listener, computes the
 * bounds, opens the date dialog and starts a timer that refreshes every two minutes. Choosing a
 * date stores it and opens the time dialog, whose confirmation builds a LocalDateTime. Every piece
 * of state lives in object-level fields shared across calls, so showDateTimePicker must run before
 * reset or the refresh touch those lateinit fields.
 */
package com.cyrorio.liketoknowit.publisher_flow.scheduling.ui

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TimePicker
import androidx.core.content.ContextCompat
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.coroutineScope
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.publisher_flow.addproducts.searchview.DelayRunCancel
import java.time.LocalDateTime
import java.util.Calendar
import timber.log.Timber

object DateTimePickerControl {
    /**
     * Receives the chosen date-time, or null when the user presses the revert button in either
     * dialog.
     */
    interface OnNewScheduleChanged {
        fun onChange(newScheduledDateTime: LocalDateTime?)
    }

    private lateinit var currentDateTime: Calendar
    private lateinit var nextYearDateTime: Calendar
    private lateinit var datePickerDialog: DatePickerDialog
    private lateinit var customTimePickerDialog: CustomTimePickerDialog
    /**
     * The start fields hold the earliest allowed moment split into Calendar fields; startMonth is
     * zero-based as Calendar returns it.
     */
    private var startYear: Int = 0
    private var startMonth: Int = 0
    private var startDay: Int = 0
    private var startHour: Int = 0
    private var startMinute: Int = 0
    /**
     * The date picked in the date dialog, with a zero-based month, kept until the time dialog
     * confirms.
     */
    private var selectedStartDay: Int = 0
    private var selectedStartMonth: Int = 0
    private var selectedStartYear: Int = 0
    private lateinit var refreshDateTime: DelayRunCancel
    private lateinit var onNewScheduleChanged: OnNewScheduleChanged

    fun showDateTimePicker(view: View, onNewScheduleChanged: OnNewScheduleChanged) {
        this.onNewScheduleChanged = onNewScheduleChanged
        // Get Current Date
        currentDateTime = Calendar.getInstance()
        // The 30-minute offset sets the earliest schedulable time; at 23:45 on December 31 it
        // rolls to 00:15 on January 1, so the start year, month and day all move forward.
        currentDateTime.add(Calendar.MINUTE, 30)
        startYear = currentDateTime.get(Calendar.YEAR)
        startMonth = currentDateTime.get(Calendar.MONTH)
        startDay = currentDateTime.get(Calendar.DAY_OF_MONTH)
        startHour = currentDateTime.get(Calendar.HOUR_OF_DAY)
        startMinute = currentDateTime.get(Calendar.MINUTE)

        // Get Next Year Date
        nextYearDateTime = Calendar.getInstance()
        // Adding 365 days rather than one year means a span containing February 29 ends one
        // calendar day earlier.
        nextYearDateTime.add(Calendar.DAY_OF_YEAR, 365)
        nextYearDateTime.add(Calendar.MINUTE, 30)

        datePickerDialog = DatePickerDialog(
            view.context,
            R.style.DateTimeDialogTheme,
            { _, year, month, day ->
                selectedStartDay = day
                selectedStartMonth = month
                selectedStartYear = year
                showTimePickerDialog(view)
            },
            startYear,
            startMonth,
            startDay
        )
        // Limit choose date between current date to next year date range.
        datePickerDialog.datePicker.minDate = currentDateTime.timeInMillis
        datePickerDialog.datePicker.maxDate = nextYearDateTime.timeInMillis
        datePickerDialog.show()

        // Update buttons
        val confirmButton = datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        val cancelButton = datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        confirmButton.text = view.context.getText(R.string.save)
        val color = ContextCompat.getColor(view.context, R.color.runway_text_color_text_weak)
        cancelButton.text = view.context.getText(R.string.revert)
        cancelButton.setTextColor(color)
        // Setting the button's own click listener replaces the dialog's default handling, so
        // dismissal is done explicitly after reset.
        cancelButton.setOnClickListener {
            reset()
            datePickerDialog.dismiss()
        }

        // The refresh timer starts only once the date dialog is visible.
        startDateTimeTimer(view)
    }

    private fun reset() {
        // The timer is stopped before null is reported, so no later refresh moves the dialogs
        // after a revert.
        refreshDateTime.cancel()
        onNewScheduleChanged.onChange(null)
    }

    private fun showTimePickerDialog(view: View) {
        customTimePickerDialog = CustomTimePickerDialog(
            view.context,
            { _, hourOfDay, minute ->
                refreshDateTime.cancel()
                val newSchedule = LocalDateTime.of(
                    selectedStartYear,
                    selectedStartMonth + 1,
                    selectedStartDay,
                    hourOfDay,
                    minute
                )
                Timber.d("Updated date and time is: $newSchedule")
                onNewScheduleChanged.onChange(newSchedule)
            },
            startHour,
            startMinute,
            false,
            selectedStartYear,
            selectedStartMonth,
            selectedStartDay
        )
        customTimePickerDialog.show()

        val confirmButton = datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        confirmButton.text = view.context.getText(R.string.save)
        val color = ContextCompat.getColor(view.context, R.color.runway_text_color_text_weak)
        // The time dialog's revert button gets the same text, colour and reset behaviour as the
        // date dialog's.
        val cancelButton = customTimePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        cancelButton.text = view.context.getText(R.string.revert)
        cancelButton.setTextColor(color)
        cancelButton.setOnClickListener {
            reset()
            customTimePickerDialog.dismiss()
        }

        // The orientation picks which child path is used to find the view to hide.
        val orientation = view.context.resources.configuration.orientation
        (customTimePickerDialog.window?.decorView as? ViewGroup)?.findTimePicker()
            ?.hideKeyboardInputInTimePicker(orientation)
    }

    /**
     * Depth-first search in child order that returns the first TimePicker found, or null if the
     * tree has none.
     */
    private fun ViewGroup.findTimePicker(): TimePicker? {
        for (index in 0 until childCount) {
            val view = getChildAt(index)

            when (view) {
                is TimePicker -> return view
                is ViewGroup -> {
                    val timePicker = view.findTimePicker()

                    if (timePicker != null) return timePicker
                }
            }
        }

        return null
    }

    /**
     * Hides one view reached through fixed child indexes of the TimePicker's layout, and the index
     * path differs by orientation. If a child is missing or has another type, the cast throws, the
     * exception is logged and the picker is left unchanged.
     */
    private fun TimePicker.hideKeyboardInputInTimePicker(orientation: Int) {
        try {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                val parent = (getChildAt(0) as LinearLayout).getChildAt(4) as LinearLayout
                parent.getChildAt(0).visibility = View.GONE
            } else {
                val parent = (getChildAt(0) as LinearLayout).getChildAt(2) as LinearLayout
                (parent.getChildAt(2) as LinearLayout).getChildAt(0).visibility =
                    View.GONE
            }
        } catch (e: Exception) {
            Timber.e(e, "Empty catch block")
        }

    }

    private fun startDateTimeTimer(view: View) {
        // The callback refreshes and then starts this same instance again, so it repeats every
        // 120000 ms until cancel is called. The !! throws if the view has no lifecycle owner.
        refreshDateTime =
            DelayRunCancel(
                view.findViewTreeLifecycleOwner()?.lifecycle?.coroutineScope!!,
                {
                    refreshDateTimeUI()
                    refreshDateTime.start()
                },
                120000
            ) // Two minutes
        refreshDateTime.start()
    }

    private fun refreshDateTimeUI() {
        // Get Current Date
        currentDateTime = Calendar.getInstance()
        currentDateTime.add(Calendar.MINUTE, 30)
        startYear = currentDateTime.get(Calendar.YEAR)
        startMonth = currentDateTime.get(Calendar.MONTH)
        startDay = currentDateTime.get(Calendar.DAY_OF_MONTH)
        startHour = currentDateTime.get(Calendar.HOUR_OF_DAY)
        startMinute = currentDateTime.get(Calendar.MINUTE)

        // Get Next Year Date
        nextYearDateTime = Calendar.getInstance()
        nextYearDateTime.add(Calendar.DAY_OF_YEAR, 365)
        nextYearDateTime.add(Calendar.MINUTE, 30)

        // Bounds are pushed into the date picker only while its dialog is visible.
        if (datePickerDialog.isShowing) {
            datePickerDialog.datePicker.minDate = currentDateTime.timeInMillis
            datePickerDialog.datePicker.maxDate = nextYearDateTime.timeInMillis
        }

        // The time dialog is created only after a date is picked, hence the isInitialized check.
        if (::customTimePickerDialog.isInitialized && customTimePickerDialog.isShowing) {
            val selectedDateTime =
                Calendar.getInstance().apply {
                    set(
                        selectedStartYear,
                        selectedStartMonth,
                        selectedStartDay,
                        startHour,
                        startMinute
                    )
                }
            // If the picked date at the new earliest time lies before the new minimum, the picked
            // day has passed. For example, a day picked before midnight is replaced by the next
            // day once the minimum rolls over.
            if (selectedDateTime.timeInMillis < currentDateTime.timeInMillis) {
                selectedStartYear = startYear
                selectedStartMonth = startMonth
                selectedStartDay = startDay
            }
            // Only when the picked day is the earliest day does the time dialog move to the
            // earliest time; a later day is unaffected by the moving minimum, so the timer stops.
            if (selectedStartYear == startYear && selectedStartMonth == startMonth && selectedStartDay == startDay) {
                customTimePickerDialog.updateTime(startHour, startMinute)
            } else {
                refreshDateTime.cancel()
            }
        }
    }
}
