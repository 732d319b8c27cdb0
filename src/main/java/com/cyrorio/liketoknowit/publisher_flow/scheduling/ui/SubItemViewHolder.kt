/*
 * Binds the date heading row of the scheduled-post list and prefers the appointment's preformatted
 * date text.
 */
package com.cyrorio.liketoknowit.publisher_flow.scheduling.ui

import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.databinding.SubItemScheduledPostBinding
import com.cyrorio.liketoknowit.publisher_flow.scheduling.Appointment
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * The date heading above the posts scheduled on one day.
 */
class SubItemViewHolder(
    private val binding: SubItemScheduledPostBinding
) : RecyclerView.ViewHolder(binding.root) {

    fun onBind(appointment: Appointment) {
        // A blank formattedDate falls back to the full weekday name, month name and day number, in
        // the default locale captured when the formatter was built.
        binding.scheduledDate.text = appointment.formattedDate.ifBlank {
            appointment.scheduledDateTime.format(DATE_FORMAT)
        }
    }

    companion object {
        private val DATE_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("EEEE, MMMM d", Locale.getDefault())
    }
}
