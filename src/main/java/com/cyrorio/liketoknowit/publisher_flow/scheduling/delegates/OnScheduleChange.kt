/*
 * Callback a scheduled-post row uses to report taps: onChange comes from its change action and
 * onEdit from the row itself.
 */
package com.cyrorio.liketoknowit.publisher_flow.scheduling.delegates

import com.cyrorio.liketoknowit.publisher_flow.scheduling.Appointment

/**
 * Told when a scheduled post is rescheduled or opened for editing.
 */
interface OnScheduleChange {
    fun onChange(appointment: Appointment)
    fun onEdit(appointment: Appointment)
}
