/*
 * Shows the scheduled posts for one month, or for one day, as a list of date header rows and
 * appointment rows, and lets each row be rescheduled or edited. When the view is created, the
 * fragment asks the activity-scoped SchedulingViewModel for the appointments in its date range. It
 * then observes the view model's appointmentList and rebuilds the rows each time that list
 * changes. A reschedule calls updateLtkSchedule with the same range. An edit opens
 * InfluencerActivity, and on a successful return the edited post is written back into the shared
 * list, which sets off the observer again.
 */
package com.cyrorio.liketoknowit.publisher_flow.scheduling

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.kizitonwose.calendarview.utils.yearMonth
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.databinding.SchedulingListFragmentBinding
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.menutab.host.GroupItemDecoration
import com.cyrorio.liketoknowit.publisher_flow.InfluencerActivity
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel
import com.cyrorio.liketoknowit.publisher_flow.draftdata.deepCopy
import com.cyrorio.liketoknowit.publisher_flow.scheduling.delegates.OnScheduleChange
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import org.koin.android.ext.android.inject
import timber.log.Timber

/**
 * The month or day shown comes only from these constructor values. isChange is passed unchanged to
 * every adapter update.
 */
class SchedulingListFragment(private val isMonth: Boolean = true, private val date: LocalDate = LocalDate.now(), private val isChange: Boolean = false): BaseFragment(), OnScheduleChange {
    private lateinit var binding: SchedulingListFragmentBinding
    override val layoutResourceId: Int? = 0
    var schedulingListAdapter: SchedulingListAdapter? = null
    private val draftDataViewModel: DraftDataViewModel by inject()
    /**
     * Set when an edit is launched and cleared in the result callback, so further taps on rows
     * cannot open a second editor while one is open.
     */
    private var isEditing = false

    companion object {
        fun newInstance(isMonth: Boolean, date: LocalDate, isChange: Boolean) = SchedulingListFragment(isMonth, date, isChange)
        /**
         * Formats header rows as an abbreviated month name, a two-digit day and a four-digit year.
         */
        private val DATE_FORMAT = DateTimeFormatter.ofPattern("MMM dd, yyyy")
    }

    /**
     * Scoped to the hosting activity, so every list fragment in that activity reads and posts the
     * same appointmentList.
     */
    private val schedulingViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SchedulingViewModel::class.java)
    }

    /**
     * The launcher is registered only if the device is online when the fragment is constructed.
     * Otherwise it stays null, and onEdit launches nothing.
     */
    private val resultLauncher = if (NetworkUtilities.isOnlineOrToast()) {
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            // Handle the Intent
            isEditing = false
            // isEditing was cleared above whatever the result code, so a cancelled edit still
            // allows a new one.
            if (result.resultCode == Activity.RESULT_OK) {
                // edited ltk may only have videoMediaId, need mediaObject
                val updatedLtkWithMediaObject =
                    draftDataViewModel.draftData.draftLtk?.deepCopy()
                // An existing mediaObject is kept. Only a null one is looked up from the draft's
                // mediaObjects by videoMediaId.
                updatedLtkWithMediaObject?.mediaObject =
                    updatedLtkWithMediaObject?.mediaObject ?: Ltk.findMediaObject(
                        draftDataViewModel.draftData.mediaObjects,
                        updatedLtkWithMediaObject?.videoMediaId
                    )

                // find ltk scheduled in appointment list with same hash as edited post
                updatedLtkWithMediaObject?.let { ltk ->
                    val appointments = schedulingViewModel.appointmentList.value?.toList()
                    // The copy from toList() is a new list holding the same Appointment objects.
                    // The match is changed in place, and posting the copy makes observers rebuild
                    // the rows with the edited post.
                    appointments?.forEach { appointmentToEdit ->
                        if (appointmentToEdit.hash == ltk.hash) {
                            appointmentToEdit.ltk = ltk
                            schedulingViewModel.appointmentList.postValue(appointments) // refresh
                        }
                    }
                }
            }
        }
    } else {
        null
    }
    override val trackingName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The list's month or day is held only in constructor fields, so a list the system
        // recreates does not know what to show; it is removed (SchedulingFragment puts a new one
        // in its place).
        if (savedInstanceState != null) {
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = SchedulingListFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        com.fullstory.FS.addClass(view, "ScheduledPostsListScreen")
        com.fullstory.FS.unmask(view)
        schedulingListAdapter = SchedulingListAdapter(this)
        binding.rvScheduledPosts.adapter = schedulingListAdapter
        addItemDecoration(view)
        setObservers()
        // For the month case, a date on the 15th of a 30-day month requests day 1 through day 30.
        // For the day case, start and end are the same date.
        if (isMonth) {
            val firstDateOfMonth = date.withDayOfMonth(1)
            val lastDateOfMonth = date.yearMonth.atEndOfMonth()
            schedulingViewModel.getListAppointments(firstDateOfMonth, lastDateOfMonth)
        } else {
            schedulingViewModel.getListAppointments(date, date)
        }
    }

    private fun addItemDecoration(view: View){
        val backgroundColor = ContextCompat.getColor(requireContext(), R.color.runway_base_white)
        binding.rvScheduledPosts.addItemDecoration(GroupItemDecoration(
            requireContext(),
            0f,
            backgroundColor,
            {
                false
            },
            {
                // Returns true only for the adapter's last position; with 5 items that is position
                // 4. With no adapter, it compares against -1, so no position matches.
                it == (schedulingListAdapter?.itemCount ?: 0) - 1
            },
            50f,
            false,
        ))


    }

    override fun onChange(appointment: Appointment) {
        showLoading()
        // appointment.image is read as an ISO-8601 instant and turned into a local date in the
        // system zone. Any parse failure is logged and gives null instead of throwing.
        val previousDate =
            try {
                Instant.parse(appointment.image).atZone(ZoneId.systemDefault()).toLocalDate()
            }
            catch (t: Throwable) {
                Timber.d(t, "schedList: onChange() failed to parse appointment.image='%s'", appointment.image)
                null
            }
        // With no parsable previous date, the month of this list's own date is used for
        // startOfMonth and endOfMonth.
        val yearMonth: YearMonth = previousDate?.yearMonth ?: date.yearMonth
        val startOfMonth = yearMonth.atDay(1)
        val endOfMonth = yearMonth.atEndOfMonth()
        val firstDateOfMonth: LocalDate
        val lastDateOfMonth: LocalDate
        // The first two dates give the range this list shows, the same range as in onViewCreated.
        // The second pair covers the previous date's month.
        if (isMonth) {
            firstDateOfMonth = date.withDayOfMonth(1)
            lastDateOfMonth = date.yearMonth.atEndOfMonth()
            schedulingViewModel.updateLtkSchedule(
                appointment,
                firstDateOfMonth,
                lastDateOfMonth,
                startOfMonth,
                endOfMonth,
                previousDate,
            )
        } else {
            schedulingViewModel.updateLtkSchedule(
                appointment,
                date,
                date,
                startOfMonth,
                endOfMonth,
                previousDate,
            )
        }
    }


    override fun onEdit(appointment: Appointment) {

        // Launches nothing if an edit is already open or if the launcher was never registered.
        if (!isEditing && resultLauncher != null) {
            isEditing = true
            val intent = Intent(requireActivity(), InfluencerActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            appointment.ltk.mediaObject?.let {
                intent.putExtra("MEDIA_OBJECT", it)
            }
            intent.putExtra("LTK_TO_EDIT", appointment.ltk)
            intent.putExtra("EDIT_TYPE", InfluencerActivity.Companion.EditType.SCHEDULED)
            // scheduledDateTime is read as GMT. Shifting it to the system zone keeps the same
            // instant, so the extra holds the epoch milliseconds of that GMT time.
            intent.putExtra(
                "SCHEDULED_DATE",
                appointment.scheduledDateTime.atZone(ZoneId.of("GMT")).withZoneSameInstant(ZoneId.systemDefault()).toInstant().toEpochMilli()
            )
            resultLauncher?.launch(intent)
        }
    }

    /**
     *  Do the following when adding rows of appointments:
     *  1. add date row with `date`,
     *  2. a row with a single `empty schedule` message if no appointments for the `date`,
     *  3. or add one row for each `appointment` on the `date`.
     */
    private fun updateScheduleData(appointments: List<Appointment>) {
        val schedule = mutableListOf<Appointment>()
        if (isMonth) {
            if (appointments.isEmpty()) {
                schedule.add(
                    Appointment(
                        formattedDate = resources.getString(R.string.no_posts_scheduled)
                    )
                )
            } else {
                // Tracks the date of the last header row, so a header is added only when the date
                // changes. This relies on the appointments arriving in date order; a date seen
                // again after another date gets a second header.
                var previousDate: LocalDate? = null
                for (currAppointment in appointments) {
                    // Appointment times are treated as GMT and converted to the device's zone
                    // before they are compared by calendar date.
                    val currDate = currAppointment.scheduledDateTime
                        .atZone(ZoneId.of("GMT"))
                        .withZoneSameInstant(ZoneId.systemDefault())
                        .toLocalDate()
                    // Appointments outside this list's month and year are skipped. If every
                    // appointment falls outside it, the list ends up empty and does not get the
                    // no-posts row.
                    if (currDate.monthValue == date.monthValue && currDate.year == date.year) {
                        if (previousDate == currDate) {
                            // add only one date row for multiple LTKS in the same date
                            schedule.add(currAppointment)
                        } else {
                            // Example: appointments on day 3, day 3 and day 7 give header 3, appt,
                            // appt, header 7, appt.
                            schedule.add(
                                Appointment(
                                    formattedDate = currDate.format(DATE_FORMAT)
                                )
                            )
                            schedule.add(currAppointment)
                            previousDate = currDate
                        }
                    }
                }
            }
        } else { // not-Month
            // today: show all appointments of current date
            schedule.add(
                Appointment(
                    formattedDate = date.format(DATE_FORMAT)
                )
            )

            // The day list always starts with its header row, so an empty result shows the header
            // followed by the no-posts row.
            if (appointments.isEmpty()) {
                schedule.add(
                    Appointment(
                        formattedDate = resources.getString(R.string.no_posts_scheduled)
                    )
                )
            } else {
                for (currAppointment in appointments) {
                    val currDate = currAppointment.scheduledDateTime
                        .atZone(ZoneId.of("GMT"))
                        .withZoneSameInstant(ZoneId.systemDefault())
                        .toLocalDate()
                    // Only appointments whose converted local date equals this day are kept. A
                    // non-empty list with no match leaves only the header row.
                    if (date == currDate) {
                        schedule.add(currAppointment)
                    }
                }
            }
        }
        // Loading is hidden only here, after the rows are built. This ends the showLoading started
        // in onChange once the refreshed list arrives.
        hideLoading()
        schedulingListAdapter?.update(schedule, isChange)
    }

    private fun setObservers() {
        schedulingViewModel.appointmentList.observe(viewOrLifeCycleOwner) {
            // A null list is treated as empty, which produces the no-posts row.
            val schedule = schedulingViewModel.appointmentList.value ?: listOf()
            updateScheduleData(schedule)
        }
    }
}
