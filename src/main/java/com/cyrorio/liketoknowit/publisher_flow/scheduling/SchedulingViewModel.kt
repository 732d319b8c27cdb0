/*
 * Loads the current profile's scheduled posts for a date range and publishes them, sorted, as
 * Appointment lists. The list view and the calendar each have their own LiveData. Fetches run on
 * the IO coroutine scope and deliver results with postValue. updateLtkSchedule sends an update
 * through the repository. On success it re-fetches both ranges and may emit a rescheduled date,
 * which observers clear with consumeRescheduledDate.
 */
package com.cyrorio.liketoknowit.publisher_flow.scheduling

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import api.posts.Posts

import com.cyrorio.liketoknowit.app.RsViewModel
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.discover.api.LtksFetcher
import com.cyrorio.liketoknowit.publisher_flow.PublisherFlowRepository
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataModel
import com.cyrorio.liketoknowit.publisher_flow.module.PublisherFlowConfig
import com.cyrorio.liketoknowit.utilities.mappers.toLtkDataLtks

import common.CoroutineScope

import io.reactivex.disposables.CompositeDisposable

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

import kotlinx.coroutines.launch

import models.createpost.request.UpdatePostRequest

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

class SchedulingViewModel(application: Application) : RsViewModel<DraftDataModel>(application), KoinComponent {

    companion object {
        /**
         * The pattern writes a literal Z, so it only describes the instant correctly for values
         * already converted to UTC, as getAppointments does.
         */
        private val OUTGOING_DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        /**
         * Parsing into LocalDateTime keeps the date and time fields as written and drops the
         * parsed zone, so times are not shifted to the device zone.
         */
        private val INCOMING_DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssz")
    }

    private val publisherFlowRepository: PublisherFlowRepository by inject()
    private val ltksFetcher: LtksFetcher by inject()

    /**
     * Kept apart from calendarAppointments so the list and the calendar can show different date
     * ranges at the same time.
     */
    val appointmentList = MutableLiveData<List<Appointment>>()
    val calendarAppointments = MutableLiveData<List<Appointment>>()
    // Date emitted after a successful reschedule; cleared again by consumeRescheduledDate().
    private val _rescheduledDate = MutableLiveData<LocalDate?>()
    val rescheduledDate: LiveData<LocalDate?> = _rescheduledDate
    private var disposables: CompositeDisposable = CompositeDisposable()

    fun getCalendarAppointments(beginDate: LocalDate, endDate: LocalDate) {
        getAppointments(beginDate, endDate, calendarAppointments)
    }

    fun getListAppointments(beginDate: LocalDate, endDate: LocalDate) {
        getAppointments(beginDate, endDate, appointmentList)
    }

    fun consumeRescheduledDate() {
        // LiveData replays its last value to new observers, so clearing it stops a reschedule from
        // being handled again, for example after a configuration change.
        _rescheduledDate.value = null
    }

    private fun getAppointments(beginDate: LocalDate, endDate: LocalDate, liveList: MutableLiveData<List<Appointment>>) {
        val appointments = mutableListOf<Appointment>()
        // Local midnight of beginDate as a UTC instant; in a zone at UTC+2, midnight becomes 22:00
        // of the previous day in UTC.
        val formattedBeginDate = beginDate.atStartOfDay().atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneId.of("UTC")).format(OUTGOING_DATE_FORMAT)
        // The next day's start minus one second gives 23:59:59 local on endDate, so the whole end
        // day is included before converting to UTC.
        val formattedEndDate = endDate.plusDays(1L).atStartOfDay().minusSeconds(1L).atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneId.of("UTC")).format(OUTGOING_DATE_FORMAT)

        CoroutineScope.ioScope.launch {
            // Without a current profile the coroutine ends without posting, so the target list
            // keeps its previous value.
            val profileId = PublisherFlowConfig.currentProfileId ?: return@launch
            try {
                val scheduledPosts = ltksFetcher.getPostsFromV3PostsApi(
                    listOf(
                        Posts.Companion.Includes.PROFILES,
                        Posts.Companion.Includes.PRODUCTS,
                        Posts.Companion.Includes.MEDIA_OBJECTS,
                        Posts.Companion.Includes.COVER_PHOTOS,
                        Posts.Companion.Includes.PRODUCT_MEDIA_OBJECTS,
                        Posts.Companion.Includes.SCHEDULES
                    ),
                    listOf(profileId),
                    limit = 24,
                    state = "scheduled",
                    start = formattedBeginDate,
                    end = formattedEndDate
                )

                if (scheduledPosts == null) {
                    liveList.postValue(emptyList())
                    return@launch
                }

                // Posts with no scheduled date are skipped; a missing hash, product list or hero
                // image falls back to an empty value.
                for (ltk in scheduledPosts.toLtkDataLtks()) {
                    ltk.date?.scheduled?.let {
                        appointments.add(
                            Appointment(
                                ltk,
                                ltk.hash ?: "",
                                ltk.products ?: emptyList(),
                                LocalDateTime.parse(it, INCOMING_DATE_FORMAT),
                                image = ltk.heroImage ?: ""
                            )
                        )
                    }
                }
                // Order by scheduled date-time, then by day of month, then by time of day.
                liveList.postValue(appointments.sortedWith(
                    compareBy<Appointment>(
                        { it.scheduledDateTime },
                        { it.scheduledDateTime.dayOfMonth },
                        { it.scheduledDateTime.toLocalTime() }
                    )
                ))
            } catch (ex: Exception) {
                // Any failure, including a scheduled string that does not match
                // INCOMING_DATE_FORMAT, is only logged and yields an empty list.
                Timber.d("getAppointments -> Error: ${ex.message}")
                liveList.postValue(emptyList())
            }
        }
    }

    /**
     * The calendar range defaults to the list range, so one range can refresh both views.
     */
    fun updateLtkSchedule(appointment: Appointment,
                          beginDate: LocalDate,
                          endDate: LocalDate,
                          calendarBeginDate: LocalDate = beginDate,
                          calendarEndDate: LocalDate = endDate,
                          newScheduledDate: LocalDate? = null) {
        Timber.d("upload: updateLtkSchedule()")
        val updatePostRequest = UpdatePostRequest().apply {
            dateScheduled = appointment.image
            acceptedCopyrightTerms = null
            attributes = null
            mediaUpdates = null
            pinned = null
            productUpdates = null
        }
        // A missing post id is sent as an empty string rather than skipping the call.
        publisherFlowRepository.updateLtk(
            appointment.ltk.id ?: "",
            updatePostRequest
        ) { updatePostResponse ->
            // A null or blank updated-post id is treated as a failed update.
            val updatedPostId = updatePostResponse?.post?.id
            appointment.image = appointment.ltk.heroImage ?: ""
            if (updatedPostId.isNullOrBlank()) {
                // Keep the previously loaded list and post it again instead of re-fetching.
                Timber.d("upload: updateLtk(), ERROR / no post returned — preserving previously loaded list + calendar (updatedPostId=$updatedPostId)")
                // Posting the current value again makes observers fire, so the screen can react to
                // the failed update without losing data.
                appointmentList.postValue(appointmentList.value ?: emptyList())
            } else {
                Timber.d("upload: updateLtk(), done updating")
                Eventing.logEventAction("/publish/complete")
                // Both fetches launch independently on the IO scope, so either list may update
                // first.
                getAppointments(beginDate, endDate, appointmentList)
                getAppointments(calendarBeginDate, calendarEndDate, calendarAppointments)
                // The rescheduled date is emitted only after a successful update and only when the
                // caller supplied one.
                newScheduledDate?.let { _rescheduledDate.postValue(it) }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // A fresh container replaces the disposed one, because a disposed CompositeDisposable
        // immediately disposes anything added to it later.
        disposables.dispose()
        disposables = CompositeDisposable()
    }
}
