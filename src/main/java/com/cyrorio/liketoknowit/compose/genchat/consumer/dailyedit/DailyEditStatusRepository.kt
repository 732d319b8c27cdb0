/*
 * Caches the daily edit status fetched from the chat repository and exposes it, along with a
 * loading flag, as state flows. When the feature flag is off, refresh clears the cache and returns
 * null. Otherwise refresh fetches at most once per session unless forced, and clear resets the
 * cache so the next refresh fetches again.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.dailyedit

import com.cyrorio.liketoknowit.compose.genchat.consumer.api.ConsumerChatRepository
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DailyEditStatusRepository(
    private val chatRepository: ConsumerChatRepository,
) {
    private val mutex = Mutex()

    private val _status = MutableStateFlow<DailyEditStatus?>(null)
    val status: StateFlow<DailyEditStatus?> = _status.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private var hasFetchedThisSession = false

    suspend fun refresh(force: Boolean = false): DailyEditStatus? {
        if (!IsFeatureFlag.dailyEditEnabled()) {
            clear()
            return null
        }

        // This fast path skips the lock, and the check is repeated inside it so callers waiting on
        // the mutex reuse the first fetch.
        if (!force && hasFetchedThisSession) return _status.value

        mutex.withLock {
            if (!force && hasFetchedThisSession) return _status.value

            _isLoading.value = true
            return try {
                val result = chatRepository.getDailyEditStatus()
                _status.value = result
                hasFetchedThisSession = true
                result
            } finally {
                _isLoading.value = false
            }
        }
    }

    suspend fun clear() {
        mutex.withLock {
            _status.value = null
            _isLoading.value = false
            hasFetchedThisSession = false
        }
    }
}
