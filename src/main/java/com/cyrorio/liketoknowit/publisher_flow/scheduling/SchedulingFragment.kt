/*
 * Runs the scheduled-posts screen from shownMonth. showMonth redraws the grid, asks the
 * activity-scoped SchedulingViewModel for that month's appointments, and puts a new
 * SchedulingListFragment below. The appointments return through LiveData as per-day dot counts in
 * CalendarAdapter, and tapping a day narrows the list to that day. For the post being created, a
 * header shows its hero image and chosen time, and Next runs post(), which opens the confirmation
 * screen, seeds upload progress and saves through LtkSaveViewModel. dialogDismissed then steps
 * through the confirmation, overlay and share screens, or restores the screen after a failure.
 */
package com.cyrorio.liketoknowit.publisher_flow.scheduling

import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.compose.runtime.mutableFloatStateOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.app.UploadEntity
import com.cyrorio.liketoknowit.databinding.SchedulingCalendarDayBinding
import com.cyrorio.liketoknowit.databinding.SchedulingCalendarHeaderBinding
import com.cyrorio.liketoknowit.databinding.SchedulingFragmentBinding
import com.cyrorio.liketoknowit.publisher_flow.addproducts.delegates.LoadingDelegate
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.delegates.DialogDismissedDelegate
import com.cyrorio.liketoknowit.publisher_flow.createpost.mediachooser.MediaChooserFragment
import com.cyrorio.liketoknowit.publisher_flow.createpost.postpost.ImageOverlayFragment
import com.cyrorio.liketoknowit.publisher_flow.createpost.postpost.PostConfirmationFragment
import com.cyrorio.liketoknowit.publisher_flow.createpost.postpost.SharePostFragment
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel
import com.cyrorio.liketoknowit.publisher_flow.ltk.LtkSaveViewModel
import com.cyrorio.liketoknowit.publisher_flow.progressrequestbody.Progress
import com.cyrorio.liketoknowit.publisher_flow.progressrequestbody.UploadFileRequestBodyViewModel
import com.cyrorio.liketoknowit.publisher_flow.progressrequestbody.UploadId
import com.cyrorio.liketoknowit.publisher_flow.scheduling.ui.DateTimePickerControl
import com.cyrorio.liketoknowit.utilities.TimeConverter
import com.cyrorio.liketoknowit.utilities.ToastFactory

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.time.temporal.WeekFields
import java.util.Locale

import kotlinx.coroutines.flow.MutableStateFlow

import org.koin.android.ext.android.inject

/**
 * The creator's scheduled posts: a month calendar marking the days that have scheduled posts,
 * and below it the list of the month (or of the day tapped). Opened from the post being created
 * ([ARG_LTK_DRAFT]), it also sets when that post goes out (now, or a date and time picked) and
 * then posts it. [ARG_IS_CHANGE] lets the listed posts be rescheduled and edited.
 */
class SchedulingFragment : BaseFragment(), DialogDismissedDelegate, LoadingDelegate {

    companion object {
        /**
         * The keys under which newInstance stores its three arguments and onViewCreated reads them
         * back.
         */
        const val ARG_SCHEDULE_DATE = "SCHEDULE_DATE"
        const val ARG_LTK_DRAFT = "LTK_DRAFT"
        const val ARG_IS_CHANGE = "IS_CHANGE"
        const val TRACKING_NAME = "/page/publish/scheduled-posts"

        /**
         * Position 0 is the weekday header, the next leadingBlanks positions are blanks, and the
         * rest are days.
         */
        private const val HEADER_VIEW_TYPE = 0
        private const val DAY_VIEW_TYPE = 1
        private const val BLANK_VIEW_TYPE = 2

        /**
         * These are built once, with the default locale in force at first use, so month names
         * follow that locale.
         */
        private val MONTH_YEAR_FORMAT = DateTimeFormatter.ofPattern("MMMM yyyy")
        private val MONTH_DAY_FORMAT = DateTimeFormatter.ofPattern("MMM d, yyyy")

        /**
         * [scheduleDate]: the date (and time) to open on, also the post's time when [ltkDraft];
         * [ltkDraft]: the post being created is to be scheduled; [isChange]: listed posts can be
         * changed.
         */
        fun newInstance(scheduleDate: LocalDateTime?, ltkDraft: Boolean, isChange: Boolean): SchedulingFragment =
            SchedulingFragment().apply {
                // A null date is allowed: the calendar then opens on the current month, and a
                // draft post goes out now.
                arguments = Bundle().apply {
                    putSerializable(ARG_SCHEDULE_DATE, scheduleDate)
                    putBoolean(ARG_LTK_DRAFT, ltkDraft)
                    putBoolean(ARG_IS_CHANGE, isChange)
                }
            }
    }

    override val trackingName: String = TRACKING_NAME

    private lateinit var binding: SchedulingFragmentBinding

    private val draftDataViewModel: DraftDataViewModel by inject()
    private val toastFactory: ToastFactory by inject()
    /**
     * Scoped to the activity, so the same instance outlives this fragment's views. It is lazy
     * because requireActivity needs the fragment to be attached.
     */
    private val schedulingViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SchedulingViewModel::class.java)
    }

    /**
     * Set from the arguments. isDraft turns on the date header and the Next action; isChange is
     * passed to every list fragment.
     */
    private var isDraft = false
    private var isChange = false
    /**
     * null means the post goes out at once; the date picker can change it.
     */
    private var scheduledDate: LocalDateTime? = null
    private var shownMonth: YearMonth = YearMonth.now()
    /**
     * null while the whole month is listed; otherwise it is the day whose posts are listed and
     * highlighted.
     */
    private var selectedDay: LocalDate? = null
    private var showingCalendar = true
    /**
     * Set by the save's error callback, then read and cleared in dialogDismissed.
     */
    private var postFailed = false
    /**
     * Created with the fragment rather than the view, so it keeps its month when the view is
     * recreated.
     */
    private val calendarAdapter = CalendarAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SchedulingFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        arguments?.let { args ->
            scheduledDate = args.getSerializable(ARG_SCHEDULE_DATE) as? LocalDateTime
            // isDraft must be set before initToolbar runs, since it decides whether the Next
            // action exists.
            isDraft = args.getBoolean(ARG_LTK_DRAFT, false)
            isChange = args.getBoolean(ARG_IS_CHANGE, false)
        }
        // An argument date opens the calendar on that date's month instead of the current one.
        scheduledDate?.let { shownMonth = YearMonth.from(it) }
        super.onViewCreated(view, savedInstanceState)

        binding.calendarView.layoutManager = GridLayoutManager(requireContext(), 7).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // The grid has seven columns. The header at position 0 spans the whole row, and
                // each blank or day takes one column.
                override fun getSpanSize(position: Int): Int = if (position == 0) 7 else 1
            }
        }
        binding.calendarView.adapter = calendarAdapter

        binding.mainHeader.scheduledLeftArrow.setOnClickListener { showMonth(shownMonth.minusMonths(1)) }
        binding.mainHeader.scheduledRightArrow.setOnClickListener { showMonth(shownMonth.plusMonths(1)) }
        binding.mainHeader.scheduledCalendarIcon.setOnClickListener { setCalendarShown(true) }
        binding.mainHeader.scheduledListIcon.setOnClickListener { setCalendarShown(false) }

        setDraftViews()
        setObservers()
        showMonth(shownMonth)
    }

    /**
     * dialogDismissed also runs this after a failed post, which restores the Next listener that
     * was cleared on tap.
     */
    override fun initToolbar() {
        toolbar = binding.toolbarInclude.toolbar
        toolbarTitleField = binding.toolbarInclude.toolbarTitleField
        setToolbarTitle(getString(R.string.scheduled_posts))
        binding.toolbarInclude.toolbar.apply {
            setNavigationIcon(R.drawable.ic_arrow_back_vector)
            setNavigationOnClickListener { requireActivity().supportFragmentManager.popBackStack() }
            // Cleared first so that running this again does not inflate the Next item twice.
            menu.clear()
            if (isDraft) {
                inflateMenu(R.menu.pub_menu_generic_next)
                setOnMenuItemClickListener { item ->
                    if (item.itemId == R.id.action_next) {
                        // Cleared so a second tap cannot post twice; set again if the post fails.
                        setOnMenuItemClickListener(null)
                        post()
                    }
                    true
                }
            }
        }
    }

    private fun setObservers() {
        // A null list is shown as no posts, which clears every dot.
        schedulingViewModel.calendarAppointments.observe(viewOrLifeCycleOwner) { appointments ->
            calendarAdapter.setAppointments(appointments ?: listOf())
        }
        // After a post was moved to another date, the calendar opens on that date's month.
        schedulingViewModel.rescheduledDate.observe(viewOrLifeCycleOwner) { date ->
            if (date != null) {
                schedulingViewModel.consumeRescheduledDate()
                // Only a different month is shown, because showMonth would also clear the selected
                // day and replace the list.
                if (YearMonth.from(date) != shownMonth) showMonth(YearMonth.from(date))
            }
        }
    }

    /** Shows [month] in the calendar and lists its scheduled posts (or the selected day's). */
    private fun showMonth(month: YearMonth) {
        shownMonth = month
        selectedDay = null
        binding.mainHeader.scheduledMonthYear.text = month.format(MONTH_YEAR_FORMAT)
        // setMonth clears the old counts at once, so the previous month's dots are not drawn on
        // the new grid while its appointments load.
        calendarAdapter.setMonth(month)
        // Asks for the month from its first day to its last; the answer arrives through
        // calendarAppointments.
        schedulingViewModel.getCalendarAppointments(month.atDay(1), month.atEndOfMonth())
        showList(isMonth = true, date = month.atDay(1))
    }

    /**
     * Hiding the calendar drops the selected day, redraws to clear its highlight and lists the
     * whole month. Showing the calendar again leaves the current list as it is.
     */
    private fun setCalendarShown(show: Boolean) {
        showingCalendar = show
        binding.calendarView.visibility = if (show) View.VISIBLE else View.GONE
        binding.mainHeader.scheduledCalendarIcon.isSelected = show
        binding.mainHeader.scheduledListIcon.isSelected = !show
        if (!show) {
            selectedDay = null
            calendarAdapter.notifyDataSetChanged()
            showList(isMonth = true, date = shownMonth.atDay(1))
        }
    }

    private fun showList(isMonth: Boolean, date: LocalDate) {
        childFragmentManager.commit {
            // Each call puts a new list fragment, carrying isChange, in place of the old one.
            replace(R.id.schedule_container, SchedulingListFragment.newInstance(isMonth, date, isChange))
        }
    }

    private fun onDayClicked(day: LocalDate) {
        // Tapping the selected day again deselects it: tapping the 5th twice lists the 5th, then
        // the whole month.
        selectedDay = if (selectedDay == day) null else day
        calendarAdapter.notifyDataSetChanged()
        val selected = selectedDay
        if (selected != null) showList(isMonth = false, date = selected) else showList(isMonth = true, date = shownMonth.atDay(1))
    }

    //region Scheduling the post being created
    private fun setDraftViews() {
        // Outside the draft flow, the header and its spacer are hidden and nothing else is set up.
        val visibility = if (isDraft) View.VISIBLE else View.GONE
        binding.setDateHeader.root.visibility = visibility
        binding.setDateHeaderSpacer.visibility = visibility
        if (!isDraft) return

        val draftData = draftDataViewModel.draftData
        // The local image is used unless it equals MediaChooserFragment.EMPTY_URI; otherwise the
        // server's hero image is used when it is not blank. The type is Any? so either source can
        // go to Glide.
        val heroImage: Any? = draftData.localHeroImageLocation.takeIf { it != MediaChooserFragment.EMPTY_URI }
            ?: draftData.draftLtk.heroImage?.takeIf { it.isNotBlank() }
        heroImage?.let {
            Glide.with(this).load(it).centerCrop().into(binding.setDateHeader.scheduledHeroImage)
        }
        binding.setDateHeader.dateHeaderChange.setOnClickListener { view ->
            DateTimePickerControl.showDateTimePicker(view, object : DateTimePickerControl.OnNewScheduleChanged {
                // A null time from the picker means the post goes out now; only a real date moves
                // the calendar to its month.
                override fun onChange(newScheduledDateTime: LocalDateTime?) {
                    scheduledDate = newScheduledDateTime
                    showScheduledDate()
                    newScheduledDateTime?.let { showMonth(YearMonth.from(it)) }
                }
            })
        }
        showScheduledDate()
    }

    /** The post's time: the date and time picked, or "Now" when it goes out at once. */
    private fun showScheduledDate() {
        val date = scheduledDate
        val dateView = binding.setDateHeader.setPostDateViewId
        if (date == null) {
            dateView.setPostMonthDay.text = getString(R.string.pub_schedule_now)
            dateView.setPostTime.text = ""
        } else {
            dateView.setPostMonthDay.text = date.toLocalDate().format(MONTH_DAY_FORMAT)
            // LocalTime.toString gives HH:mm, or HH:mm:ss when seconds are set, and that text is
            // what gets converted.
            dateView.setPostTime.text = TimeConverter.getTime12HourFormat(date.toLocalTime().toString())
        }
    }

    /**
     * Posts the post being created: now, or at the time picked. The confirmation screen follows
     * the upload, then the overlay and share screens.
     */
    private fun post() {
        val date = scheduledDate
        // A time that has passed while the screen was open posts at once.
        val isFutureSchedule = date != null && date.isAfter(LocalDateTime.now())
        // isFutureSchedule is true only when date is non-null, so the !! holds; every other case
        // uses this moment.
        val postDate = if (isFutureSchedule) date!! else LocalDateTime.now()
        // Cleared so that a failure from an earlier attempt does not steer how this attempt's
        // dismissal is handled.
        postFailed = false

        val confirmation = PostConfirmationFragment.newInstance(this, this, false, isFutureSchedule, postDate)
        val tag = getString(R.string.post_confirmation_fragment_tag)
        requireActivity().supportFragmentManager.commit {
            add(R.id.fragment_container, confirmation, tag)
            addToBackStack(tag)
        }
        // Runs the add at once, so the confirmation screen is attached before the first progress
        // value is posted and the save begins.
        requireActivity().supportFragmentManager.executePendingTransactions()
        // Progress starts at zero so the confirmation screen shows it straight away.
        UploadFileRequestBodyViewModel.uploadProgress.postValue(
            Progress(
                UploadEntity(Uri.EMPTY, Uri.EMPTY, UploadId("<no file name>", 0L, 0L), draftDataViewModel.draftData.draftLtk.id),
                MutableStateFlow(mutableFloatStateOf(0.0F))
            )
        )
        // A future time is sent as a UTC instant in ISO form: 14:30 local in a zone two hours
        // ahead of UTC gives a value ending T12:30:00Z. Posting now sends an empty string.
        val scheduledInstant = if (isFutureSchedule) {
            postDate.atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneId.of("UTC")).toInstant().toString()
        } else {
            ""
        }
        // Each save uses a new LtkSaveViewModel. On error, postFailed is set before the
        // confirmation is dismissed, so that when dialogDismissed is reached it takes the failure
        // branch.
        LtkSaveViewModel().save(
            requireContext(),
            this,
            intendToPublish = true,
            isUpdating = false,
            runOnError = {
                postFailed = true
                confirmation.dismiss()
            },
            isFutureSchedule = isFutureSchedule,
            scheduledDate = scheduledInstant
        )
    }

    /**
     * Moves the posting flow forward as each screen closes: the confirmation leads to the image
     * overlay, and the overlay leads to the share screen.
     */
    override fun dialogDismissed(fragment: Fragment?, finishActivity: Boolean) {
        // After a failed save, the draft is marked dirty, the closed screen is removed, an error
        // is shown and the toolbar is rebuilt so Next works again. No further screen opens.
        if (postFailed) {
            postFailed = false
            draftDataViewModel.setDataDirty(true)
            fragment?.let { requireActivity().supportFragmentManager.beginTransaction().remove(it).commit() }
            toastFactory.showMessage(getString(R.string.pub_instance_error))
            initToolbar()
            return
        }
        // With finishActivity, the next screen is skipped and the activity is finished below. A
        // closing share screen, or any other or null fragment, only reaches that check.
        when (fragment) {
            is PostConfirmationFragment -> if (!finishActivity) {
                requireActivity().supportFragmentManager.beginTransaction()
                    .remove(fragment)
                    .add(R.id.fragment_container, ImageOverlayFragment.newInstance(this), getString(R.string.image_overlay_fragment_tag))
                    .commit()
            }
            is ImageOverlayFragment -> if (!finishActivity) {
                requireActivity().supportFragmentManager.beginTransaction()
                    .remove(fragment)
                    .add(R.id.fragment_container, SharePostFragment.newInstance(this), getString(R.string.share_post_fragment_tag))
                    .commit()
            }
        }
        if (finishActivity) activity?.finish()
    }

    override fun showLoadingSpinner() {
        showLoading()
    }

    override fun hideLoadingSpinner() {
        hideLoading()
    }

    override fun onRefreshingStateChanged(isRefreshing: Boolean) {
        if (isRefreshing) showLoading() else hideLoading()
    }
    //endregion

    /**
     * The month grid: a row of weekday initials, blank cells up to the month's first weekday, then
     * one cell per day with a dot for each scheduled post (up to three).
     */
    private inner class CalendarAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var month: YearMonth = YearMonth.now()
        /**
         * Posts per local day of the shown month, filled by setAppointments and cleared on every
         * month change.
         */
        private val postsPerDay = mutableMapOf<LocalDate, Int>()
        /**
         * Taken once from the default locale, e.g. Sunday in a US locale and Monday in a French
         * one; it orders both the header and the blanks.
         */
        private val firstDayOfWeek = WeekFields.of(Locale.getDefault()).firstDayOfWeek

        /**
         * Counts the empty cells before the 1st: with the 1st on a Wednesday (3) and Sunday as
         * first day (7), (3 - 7 + 7) % 7 gives 3. Adding 7 keeps the value from going negative.
         */
        private val leadingBlanks: Int
            get() = (month.atDay(1).dayOfWeek.value - firstDayOfWeek.value + 7) % 7

        fun setMonth(month: YearMonth) {
            this.month = month
            postsPerDay.clear()
            notifyDataSetChanged()
        }

        /** Counts the posts per local day; scheduled times are GMT. */
        fun setAppointments(appointments: List<Appointment>) {
            postsPerDay.clear()
            appointments.forEach {
                // Times are read as GMT and moved to the device's zone before the day is taken, so
                // 23:30 GMT in a zone two hours ahead counts on the next day.
                val day = it.scheduledDateTime.atZone(ZoneId.of("GMT")).withZoneSameInstant(ZoneId.systemDefault()).toLocalDate()
                postsPerDay[day] = (postsPerDay[day] ?: 0) + 1
            }
            notifyDataSetChanged()
        }

        /**
         * One header, then the blanks, then the days: 3 blanks in a 31-day month give 35 items.
         */
        override fun getItemCount(): Int = 1 + leadingBlanks + month.lengthOfMonth()

        override fun getItemViewType(position: Int): Int = when {
            position == 0 -> HEADER_VIEW_TYPE
            position <= leadingBlanks -> BLANK_VIEW_TYPE
            else -> DAY_VIEW_TYPE
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == HEADER_VIEW_TYPE) {
                HeaderHolder(SchedulingCalendarHeaderBinding.inflate(inflater, parent, false))
            } else {
                DayHolder(SchedulingCalendarDayBinding.inflate(inflater, parent, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is HeaderHolder -> holder.bind(firstDayOfWeek)
                is DayHolder -> if (getItemViewType(position) == BLANK_VIEW_TYPE) {
                    holder.bindBlank()
                } else {
                    // Maps the position back to a day: with 3 blanks, position 4 is day 1.
                    holder.bind(month.atDay(position - leadingBlanks))
                }
            }
        }

        inner class HeaderHolder(private val header: SchedulingCalendarHeaderBinding) : RecyclerView.ViewHolder(header.root) {
            /**
             * DayOfWeek.plus wraps around the week, so seven labels starting from Sunday run
             * through Saturday; NARROW gives the short, often one-letter, form.
             */
            fun bind(firstDay: java.time.DayOfWeek) {
                val legend = header.legendLayout
                listOf(legend.legendText1, legend.legendText2, legend.legendText3, legend.legendText4,
                    legend.legendText5, legend.legendText6, legend.legendText7
                ).forEachIndexed { index, textView ->
                    textView.text = firstDay.plus(index.toLong()).getDisplayName(TextStyle.NARROW, Locale.getDefault())
                }
            }
        }

        inner class DayHolder(private val day: SchedulingCalendarDayBinding) : RecyclerView.ViewHolder(day.root) {
            private val dots: List<View> = listOf(day.ScheduleApptView1, day.ScheduleApptView2, day.ScheduleApptView3)

            /**
             * Resets everything a recycled day cell may still show: the number, the dots, the tap
             * handler and the highlight.
             */
            fun bindBlank() {
                day.ScheduleDayText.text = ""
                dots.forEach { it.visibility = View.INVISIBLE }
                day.root.setOnClickListener(null)
                day.root.isSelected = false
            }

            fun bind(date: LocalDate) {
                day.ScheduleDayText.text = date.dayOfMonth.toString()
                // Set on every bind, since a recycled cell may have shown today before.
                setToday(day.ScheduleDayText, date == LocalDate.now())
                val posts = postsPerDay[date] ?: 0
                // Dot i shows when the day has more than i posts, so 2 posts show two dots and 5
                // show three. INVISIBLE keeps every cell the same size.
                dots.forEachIndexed { index, dot -> dot.visibility = if (index < posts) View.VISIBLE else View.INVISIBLE }
                day.root.isSelected = date == selectedDay
                day.root.setOnClickListener { onDayClicked(date) }
            }

            private fun setToday(textView: TextView, isToday: Boolean) {
                textView.setTypeface(null, if (isToday) Typeface.BOLD else Typeface.NORMAL)
            }
        }
    }
}
