/*
 * Persists two boolean flags about follow actions through the shared ApplicationStorage, pairing
 * each setter with a getter on the same key. The storage is resolved lazily from Koin on first
 * use, so Koin must be started with ApplicationStorage registered before any method runs. A flag
 * that was never saved reads as false.
 */
package applicationstorage.follow

import applicationstorage.ApplicationStorage
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ApplicationStorageFollow : KoinComponent {
    private val applicationStorage by inject<ApplicationStorage>()

    fun setWasLatestFollowRequestedFromMatchmaking(value: Boolean) {
        applicationStorage.saveBoolean(
            KEY_WAS_LATEST_FOLLOW_REQUESTED_FROM_MATCHMAKING,
            value
        )
    }

    fun wasLatestFollowRequestedFromMatchmaking(): Boolean {
        return applicationStorage.loadBoolean(KEY_WAS_LATEST_FOLLOW_REQUESTED_FROM_MATCHMAKING, false)
    }

    fun setFlagIsTotalCreatorsFollowedChanged(value: Boolean) {
        applicationStorage.saveBoolean(
            KEY_IS_TOTAL_CREATORS_FOLLOWED_CHANGED,
            value
        )
    }

    fun getFlagIsTotalCreatorsFollowedChanged(): Boolean {
        return applicationStorage.loadBoolean(KEY_IS_TOTAL_CREATORS_FOLLOWED_CHANGED, false)
    }

    /**
     * Changing a key string makes values saved under the old key read as the false default.
     */
    companion object {
        const val KEY_WAS_LATEST_FOLLOW_REQUESTED_FROM_MATCHMAKING =
            "applicationstorage.follow_KEY_WAS_LATEST_FOLLOW_REQUESTED_FROM_MATCHMAKING"

        const val KEY_IS_TOTAL_CREATORS_FOLLOWED_CHANGED =
            "applicationstorage.follow_KEY_IS_TOTAL_CREATORS_FOLLOWED_CHANGED"
    }
}
