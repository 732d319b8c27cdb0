/*
 * Binds one scheduled-post row: it formats the time, loads the image with Glide and sends taps to
 * the OnScheduleChange delegate, with the change action shown only in change mode.
 */
package com.cyrorio.liketoknowit.publisher_flow.scheduling.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cyrorio.liketoknowit.databinding.ItemScheduledPostBinding
import com.cyrorio.liketoknowit.publisher_flow.scheduling.Appointment
import com.cyrorio.liketoknowit.publisher_flow.scheduling.delegates.OnScheduleChange
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * A scheduled post: its hero image and time. Tapping the row opens the post for editing; when
 * [isChange] is set the change action reschedules it.
 */
class ItemViewHolder(
    private val binding: ItemScheduledPostBinding,
    private val scheduleChange: OnScheduleChange,
    private val isChange: Boolean
) : RecyclerView.ViewHolder(binding.root) {

    fun onBind(appointment: Appointment) {
        // Shown as hour, minutes and day period, such as 3:05 PM.
        binding.scheduledTime.text = appointment.scheduledDateTime.format(TIME_FORMAT)
        // A blank custom image falls back to the heroImage of the appointment's ltk.
        Glide.with(binding.scheduledHeroImage)
            .load(appointment.image.ifBlank { appointment.ltk.heroImage })
            .into(binding.scheduledHeroImage)
        binding.changeAction.visibility = if (isChange) View.VISIBLE else View.GONE
        // Both listeners are set again on every bind so a recycled row always acts on the
        // appointment it now shows; the change listener is set even when the action is hidden.
        binding.changeAction.setOnClickListener { scheduleChange.onChange(appointment) }
        binding.root.setOnClickListener { scheduleChange.onEdit(appointment) }
    }

    companion object {
        /**
         * All rows share one formatter, and its locale is fixed when the companion object is first
         * used.
         */
        private val TIME_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("h:mm a", Locale.getDefault())
    }
}
