package com.cyrorio.liketoknowit.compose.creatorchat

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * App-scoped bus for signaling creator profile refreshes between screens.
 */
object CreatorChatProfileSignals {
    /**
     * Profile ids whose creator profile should be reloaded. No replay; when the buffer is full
     * the oldest pending id is dropped.
     */
    private val _creatorProfileRefreshProfileIds = MutableSharedFlow<String>(
        replay = 0,
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /**
     * Read-only view so only requestCreatorProfileRefresh can emit; late collectors miss earlier
     * ids since replay is zero.
     */
    val creatorProfileRefreshProfileIds: SharedFlow<String> =
        _creatorProfileRefreshProfileIds.asSharedFlow()

    /**
     * Emits the trimmed profile id without suspending.
     */
    fun requestCreatorProfileRefresh(profileId: String) {
        // tryEmit never suspends; with no subscribers the id is discarded, and with buffer space
        // left it always succeeds because overflow drops the oldest instead of failing.
        _creatorProfileRefreshProfileIds.tryEmit(profileId.trim())
    }
}
