/*
 * Shows a list of appointments in a RecyclerView with two row layouts, chosen by whether the
 * appointment's LTK id is blank. Callers replace the whole list through update, which also records
 * an isChange flag. Full-layout holders only read that flag when they are created. The adapter
 * also implements OnScheduleChange and passes itself to the full-layout holders, so their change
 * and edit events are forwarded to the listener given in the constructor.
 */
package com.cyrorio.liketoknowit.publisher_flow.scheduling

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.databinding.ItemScheduledPostBinding
import com.cyrorio.liketoknowit.databinding.SubItemScheduledPostBinding
import com.cyrorio.liketoknowit.publisher_flow.scheduling.delegates.OnScheduleChange
import com.cyrorio.liketoknowit.publisher_flow.scheduling.ui.ItemViewHolder
import com.cyrorio.liketoknowit.publisher_flow.scheduling.ui.SubItemViewHolder
import timber.log.Timber

class SchedulingListAdapter(
        private val scheduleChange: OnScheduleChange) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), OnScheduleChange {
    private val appointments = mutableListOf<Appointment>()
    /**
     * Holders that already exist keep the value they received, because it is only read in
     * onCreateViewHolder.
     */
    private var isChange = false
    /**
     * The ordinal of each constant is used as the int view type in both getItemViewType and
     * onCreateViewHolder.
     */
    enum class AppointmentTypes { SUB_ITEM_VIEW_TYPE, ITEM_VIEW_TYPE }

    fun getScheduleChange(): OnScheduleChange = scheduleChange

    /**
     * Clears and copies the list, so later changes to the caller's list do not affect the rows. An
     * empty list shows no rows.
     */
    fun update(appointments: List<Appointment>, isChange: Boolean) {
        Timber.d("schedList: update()")
        this.isChange = isChange
        this.appointments.clear()
        this.appointments.addAll(appointments)
        notifyDataSetChanged()
    }

    override fun getItemCount() = appointments.size

    // Appointments with an LTK id use the full item layout, the rest the sub-item layout
    override fun getItemViewType(position: Int): Int =
            if (appointments[position].ltk.id?.isNotBlank() == true)
                /**
                 * A null, empty or whitespace-only id falls through to the sub-item type.
                 */
                AppointmentTypes.ITEM_VIEW_TYPE.ordinal
            else
                AppointmentTypes.SUB_ITEM_VIEW_TYPE.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == AppointmentTypes.ITEM_VIEW_TYPE.ordinal) {
            val binding = ItemScheduledPostBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false)
            ItemViewHolder(binding, this, isChange)
        } else {
            val binding = SubItemScheduledPostBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false)
            SubItemViewHolder(binding)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Timber.d("schedList: onBindViewHolder(${
        if (holder.itemViewType == AppointmentTypes.ITEM_VIEW_TYPE.ordinal) {
            "Item"
        } else {
            "SubItem"
        }
        }, $position)")

        // The casts rely on this type matching the one the holder was created for.
        if (getItemViewType(position) == AppointmentTypes.ITEM_VIEW_TYPE.ordinal)
            (holder as ItemViewHolder).onBind(appointments[position])
        else
            (holder as SubItemViewHolder).onBind(appointments[position])

    }

    /**
     * Both overrides delegate unchanged to the injected listener.
     */
    override fun onChange(appointment: Appointment) = scheduleChange.onChange(appointment)
    override fun onEdit(appointment: Appointment) = scheduleChange.onEdit(appointment)
}
