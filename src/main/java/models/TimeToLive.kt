/*
 * Tracks when a keyed cached item goes stale, with separate online and offline deadlines in epoch
 * milliseconds. Construction can load stored deadlines from ApplicationStorage, or stamp fresh
 * ones from now and save them. requiresUpdate picks the deadline by Repo.isOnline. JSON uses the
 * shared format, which leaves out the @Transient fields.
 */
package models

import applicationstorage.ApplicationStorage
import common.Repo
import common.format
import kotlin.time.Clock
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * 1000 ms × 60 × 60 × 24 gives 86,400,000 ms.
 */
const val TIME_TO_LIVE_ONE_DAY: Long = 1000 * 60 * 60 * 24
/**
 * 30 days, or 2,592,000,000 ms.
 */
const val TIME_TO_LIVE_ONE_MONTH: Long = 30 * TIME_TO_LIVE_ONE_DAY

@Serializable
data class TimeToLive(
    var key: String,
    @Transient var autoLoad: Boolean = false,
    var autoSave: Boolean = false,
    var onlineTimeToLiveUntil: Long = 0L, // Unix Time
    @Transient var onlineTimeToLiveDuration: Long = TIME_TO_LIVE_ONE_DAY,
    var offlineTimeToLiveUntil: Long = 0L,
    @Transient var offlineTimeToLiveDuration: Long = TIME_TO_LIVE_ONE_MONTH,
) : KoinComponent {

    /**
     * These lazy Koin delegates are declared above init, so they exist before init reads
     * applicationStorage.
     */
    private val repo: Repo by inject()
    private val applicationStorage: ApplicationStorage by inject()

    init {
        if (autoLoad) {
            loadFromLocalStorage()
        }
        if (autoSave) {
            // Deadlines are set before saving, so storage gets the fresh values.
            updateTimeToLive()
            saveToLocalStorage()
        }
    }

    // Conversion
    fun toJsonString(): String {
        return format.encodeToString(serializer(), this)
    }

    fun fromJsonString(jsonString: String) {
        // Only the timing fields are copied into this; the decoded key and autoSave are ignored.
        val live = format.decodeFromString(serializer(), jsonString)
        this.onlineTimeToLiveUntil = live.onlineTimeToLiveUntil
        this.onlineTimeToLiveDuration = live.onlineTimeToLiveDuration
        this.offlineTimeToLiveUntil = live.offlineTimeToLiveUntil
        this.offlineTimeToLiveDuration = live.offlineTimeToLiveDuration
    }

    // Move both expiry times forward from now
    fun updateTimeToLive() {
        // Now is read twice, so the two deadlines can start a few milliseconds apart.
        this.onlineTimeToLiveUntil = Clock.System.now().toEpochMilliseconds() + this.onlineTimeToLiveDuration
        this.offlineTimeToLiveUntil = Clock.System.now().toEpochMilliseconds() + this.offlineTimeToLiveDuration
    }

    // Check if timeToLive has passed
    fun requiresUpdate(): Boolean {
        return if (repo.isOnline) {
            // The check is strictly greater, and the default deadline of 0 is always past, so a
            // fresh instance that was never loaded needs an update.
            Clock.System.now().toEpochMilliseconds() > this.onlineTimeToLiveUntil
        } else {
            Clock.System.now().toEpochMilliseconds() > this.offlineTimeToLiveUntil
        }
    }

    // Application Storage Functions
    fun saveToLocalStorage() {
        applicationStorage.saveTimeToLive(this.key, this)
    }

    fun loadFromLocalStorage() {
        val live = applicationStorage.loadTimeToLive(this.key)
        this.onlineTimeToLiveUntil = live.onlineTimeToLiveUntil
        this.onlineTimeToLiveDuration = live.onlineTimeToLiveDuration
        this.offlineTimeToLiveUntil = live.offlineTimeToLiveUntil
        this.offlineTimeToLiveDuration = live.offlineTimeToLiveDuration
    }
}
