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
 * One creator's page of the video feeds: the creator's videos, the view model that fetches them
 * ([state]) and what orders the page among the others ([sortByDate]). The time the user last
 * watched the page is kept per profile in the application storage, so a page with videos newer
 * than that can be shown as new.
 */
open class SingleCreatorVideosFlow : KoinComponent {
    protected val applicationStorage: ApplicationStorage by inject()

    var state: SingleCreatorVideosVM? = null
    var profileId: String = ""
    var hasLoadedLatestVideos: Boolean = false

    /** Order key of the page in [AllCreatorsVideosFlow.sortAllCreators]: larger first. */
    var sortByDate: Long = 0L
        private set

    protected var _latestSaveDate: Long = 0L
    val latestSaveDate: Long get() = _latestSaveDate

    private val _videos = MutableStateFlow<MutableList<CreatorVideoVM>>(mutableListOf())
    val videos: StateFlow<MutableList<CreatorVideoVM>> = _videos.asStateFlow()

    private val _videoCount = MutableStateFlow(0)
    val videoCount: StateFlow<Int> = _videoCount.asStateFlow()

    private val _mostRecentVideoDate = MutableStateFlow(0L)
    val mostRecentVideoDate: StateFlow<Long> = _mostRecentVideoDate.asStateFlow()

    fun updateVideos(value: MutableList<CreatorVideoVM>) {
        _videos.value = value
    }

    fun updateVideoCount(value: Int) {
        _videoCount.value = value
    }

    fun updateMostRecentVideoDate(value: Long) {
        _mostRecentVideoDate.value = value
    }

    fun setSortByDate(value: Long) {
        sortByDate = value
    }

    /** Records that the user watched this creator's videos at [date], then recomputes the status. */
    fun updateSavedViewDate(date: Long) {
        _latestSaveDate = date
        applicationStorage.saveLong(SAVED_VIEW_DATE_KEY + profileId, date)
        checkStatus()
    }

    /** Recomputes what the page shows as its status; a plain page has none. */
    open fun checkStatus() {
    }

    open fun copy(): SingleCreatorVideosFlow {
        return SingleCreatorVideosFlow().also {
            it.state = state?.copy()
            it.profileId = profileId
            it.hasLoadedLatestVideos = hasLoadedLatestVideos
            it.sortByDate = sortByDate
            it._latestSaveDate = _latestSaveDate
            it._videos.value = _videos.value.toMutableList()
            it._videoCount.value = _videoCount.value
            it._mostRecentVideoDate.value = _mostRecentVideoDate.value
        }
    }

    companion object {
        /** The key SingleCreatorDailyDropsFlow reads the saved view date from. */
        const val SAVED_VIEW_DATE_KEY = "DAILY_DROPS_ACTIVITIES_VIEWED_"
    }
}
