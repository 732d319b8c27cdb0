/*
 * Holds one creator's videos, count and dates as StateFlows, together with a per-profile view date
 * saved to ApplicationStorage. Both date setters call checkStatus after storing their value, so a
 * subclass override sees both dates current; here checkStatus does nothing. copy builds a new
 * instance through copyTo, which a subclass can reuse when it overrides copy to return its own
 * type.
 */
package models.flows.video.flows

import applicationstorage.ApplicationStorage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import models.flows.video.viewmodels.CreatorVideoVM
import models.flows.video.viewmodels.SingleCreatorVideosVM
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The videos of one creator in a video feed (daily drops, watch tab, a creator's videos): the
 * loaded videos, the date of the newest one, when the user last viewed them, and the key the
 * feed is sorted by.
 */
open class SingleCreatorVideosFlow : KoinComponent {

    /**
     * Injected through Koin on first use, so a Koin context must exist before updateSavedViewDate
     * runs.
     */
    val applicationStorage: ApplicationStorage by inject()

    var state: SingleCreatorVideosVM? = null

    var profileId: String = ""

    var hasLoadedLatestVideos: Boolean = false

    /** When the user last viewed this creator's videos (epoch ms), 0 when never. */
    protected var _latestSaveDate: Long = 0L
    val latestSaveDate: Long get() = _latestSaveDate

    private val _videos = MutableStateFlow<MutableList<CreatorVideoVM>>(mutableListOf())
    val videos: StateFlow<MutableList<CreatorVideoVM>> = _videos.asStateFlow()

    private val _videoCount = MutableStateFlow(0)
    val videoCount: StateFlow<Int> = _videoCount.asStateFlow()

    private val _mostRecentVideoDate = MutableStateFlow(0L)
    val mostRecentVideoDate: StateFlow<Long> = _mostRecentVideoDate.asStateFlow()

    private val _sortByDate = MutableStateFlow(0L)
    /**
     * Only setSortByDate changes it; AllCreatorsVideosFlow sorts creators by it, highest first.
     */
    val sortByDate: StateFlow<Long> = _sortByDate.asStateFlow()

    fun updateVideos(value: List<CreatorVideoVM>) {
        _videos.value = value.toMutableList()
    }

    fun updateVideoCount(value: Int) {
        _videoCount.value = value
    }

    /** A new newest-video date can change whether the creator shows as unseen. */
    fun updateMostRecentVideoDate(value: Long) {
        _mostRecentVideoDate.value = value
        checkStatus()
    }

    fun setSortByDate(value: Long) {
        _sortByDate.value = value
    }

    /** Stores when the user viewed this creator's videos, per profile, and re-checks the status. */
    fun updateSavedViewDate(value: Long) {
        _latestSaveDate = value
        // The key is built from profileId at call time, so set profileId first; for profile p1 the
        // value is stored under DAILY_DROPS_ACTIVITIES_VIEWED_p1.
        applicationStorage.saveLong(VIEWED_KEY_PREFIX + profileId, value)
        checkStatus()
    }

    /** Recomputes the creator's viewed status; the daily-drops flow overrides it. */
    open fun checkStatus() {
    }

    open fun copy(): SingleCreatorVideosFlow = SingleCreatorVideosFlow().also { copyTo(it) }

    /** The loaded videos as they are now. */
    val videoFeeds: List<CreatorVideoVM> get() = videos.value

    protected fun copyTo(target: SingleCreatorVideosFlow) {
        // The view model is duplicated through its own copy function.
        target.state = state?.copy()
        target.profileId = profileId
        target.hasLoadedLatestVideos = hasLoadedLatestVideos
        target._latestSaveDate = _latestSaveDate
        // The same video list object is assigned, so both flows hold one MutableList, and an
        // in-place change through one shows in the other.
        target._videos.value = _videos.value
        target._videoCount.value = _videoCount.value
        // Values are written straight into the target's flows, so checkStatus does not run on the
        // copy.
        target._mostRecentVideoDate.value = _mostRecentVideoDate.value
        target._sortByDate.value = _sortByDate.value
    }

    companion object {
        const val VIEWED_KEY_PREFIX = "DAILY_DROPS_ACTIVITIES_VIEWED_"
    }
}
