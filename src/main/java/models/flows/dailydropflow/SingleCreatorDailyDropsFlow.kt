/*
 * Tracks one creator's daily drop and picks its border status by comparing the newest activity
 * time with the last viewed time saved in application storage. Construction first sets the view
 * model. It then loads the saved time, which runs checkStatus, and seeds the newest activity time
 * from the drop's latestActivity. Profile updates and persistence reloads run checkStatus again,
 * which publishes NOPOSTS, HIGHLIGHTED, GREYED or NONE through status and may set a sort key.
 */
package models.flows.dailydropflow

import kotlin.time.Clock
import kotlin.time.Instant

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

import models.Profile
import models.brands.response.brand.Brand
import models.dailydrops.DailyDrop
import models.flows.dailydropflow.enums.DailyDropBorderStyle
import models.flows.dailydropflow.enums.DailyDropStatus
import models.flows.dailydropflow.viewmodels.SingleCreatorDailyDropsVM
import models.flows.video.flows.SingleCreatorVideosFlow

import org.koin.core.component.KoinComponent

class SingleCreatorDailyDropsFlow(
    private val data: DailyDrop,
): SingleCreatorVideosFlow(), KoinComponent {
    /**
     * The view model is set before the property initializers run because checkStatus casts state
     * to SingleCreatorDailyDropsVM. A null profileId becomes an empty string here.
     */
    init {
        state = SingleCreatorDailyDropsVM(this, (data.profileId ?: ""))
    }

    private val _postIds = MutableStateFlow<List<String>>(mutableListOf())

    private val _dailyDrop = MutableStateFlow(data)
    val dailyDrop = _dailyDrop.asStateFlow()

    private val _imageData = MutableStateFlow(ByteArray(0))
    val imageData = _imageData.asStateFlow()

    private val _profile = MutableStateFlow(Profile(""))
    val profile = _profile.asStateFlow()

    private val _brand = MutableStateFlow(Brand(""))
    val brand = _brand.asStateFlow()

    private val _status = MutableStateFlow(DailyDropStatus.NONE)
    val status = _status.asStateFlow()

    private val _isAvatarDataPreloaded = MutableStateFlow(false)
    val isAvatarDataPreloaded = _isAvatarDataPreloaded.asStateFlow()


    /**
     * This block must stay below the state flow declarations, since checkStatus reads dailyDrop,
     * and dailyDrop is only initialized once its declaration above has run.
     */
    init {
        loadLatestSaveDataFromPersistence()

        // to show correctly the activities (videos) timestamp
        if (data.latestActivity != null) {
            // An unparsable timestamp falls back to 0, which is not later than the default saved
            // time of 0, so it cannot highlight the drop by itself.
            val latestActivityMillis = try {
                Instant.parse(data.latestActivity!!).toEpochMilliseconds()
            } catch (e: Exception) {
                0L
            }
            updateMostRecentVideoDate(latestActivityMillis)
        }
    }

    override fun copy(): SingleCreatorDailyDropsFlow {
        // The new instance's init reloads the saved time. The copied view model is then pointed
        // back at the new flow, and the current state flow values are carried over.
        return SingleCreatorDailyDropsFlow(data.copy()).apply {
            state = (this@SingleCreatorDailyDropsFlow.state as SingleCreatorDailyDropsVM).copy().also { it.flow = this }

            _postIds.value = this@SingleCreatorDailyDropsFlow._postIds.value
            _dailyDrop.value = this@SingleCreatorDailyDropsFlow._dailyDrop.value
            _imageData.value = this@SingleCreatorDailyDropsFlow._imageData.value
            _profile.value = this@SingleCreatorDailyDropsFlow._profile.value
            _status.value = this@SingleCreatorDailyDropsFlow._status.value
            _isAvatarDataPreloaded.value = this@SingleCreatorDailyDropsFlow._isAvatarDataPreloaded.value
        }
    }

    fun updateDailyDrop(value: DailyDrop) {
        _dailyDrop.value = value
    }

    fun updateImageData(value: ByteArray) {
        _imageData.value = value
    }

    fun updatePostIds(value: List<String>) {
        _postIds.value = value
    }

    fun updateProfile(value: Profile) {
        _profile.value = value
        checkStatus()
    }

    fun updateBrand(value: Brand) {
        _brand.value = value
    }

    fun updateStatus(value: DailyDropStatus) {
        _status.value = value
    }

    fun updateIsAvatarDataPreloaded(value: Boolean) {
        _isAvatarDataPreloaded.value = value
    }

    fun loadLatestSaveDataFromPersistence() {
        _latestSaveDate =
            if (applicationStorage.hasKey("DAILY_DROPS_ACTIVITIES_VIEWED_" + data.profileId)) {
                applicationStorage.loadLong(
                    key = "DAILY_DROPS_ACTIVITIES_VIEWED_" + data.profileId,
                    defaultValue = 0L
                )
            } else {
                0L
            }
        checkStatus()
    }

    override fun checkStatus() {
        val dbActivityState = _latestSaveDate

        // MULTIPLE example: a newest activity of 9000 ms with a saved time of 5000 gives
        // HIGHLIGHTED with sort key 9000. A newest activity of 5000 with a saved time of 9000 and
        // now at 12000 gives GREYED with key -7000, so greyed entries get negative keys whenever
        // their activity lies in the past.
        val statusAux = when ((state as SingleCreatorDailyDropsVM).borderType) {
            DailyDropBorderStyle.MULTIPLE -> {
                if (videos.value.isEmpty() && dailyDrop.value.latestActivity.isNullOrBlank()) {
                    DailyDropStatus.NOPOSTS
                }
                else if (mostRecentVideoDate.value > dbActivityState) {
                    setSortByDate(mostRecentVideoDate.value)
                    DailyDropStatus.HIGHLIGHTED
                }
                else {
                    setSortByDate(mostRecentVideoDate.value - Clock.System.now().toEpochMilliseconds())
                    DailyDropStatus.GREYED
                }
            }

            // SINGLE never reports NOPOSTS or GREYED, and it leaves the sort key unchanged when
            // the drop is not highlighted.
            DailyDropBorderStyle.SINGLE -> {
                if (mostRecentVideoDate.value > dbActivityState) {
                    setSortByDate(mostRecentVideoDate.value)
                    DailyDropStatus.HIGHLIGHTED
                }
                else {
                    DailyDropStatus.NONE
                }
            }
        }
        updateStatus(statusAux)
    }
}
