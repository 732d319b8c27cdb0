/*
 * Carries curate changes as an app-wide event stream: a sender posts a CurateChange, and every
 * current collector of changes receives it. The flow has no replay, so a listener sees only
 * changes posted after it subscribed.
 */
package com.cyrorio.liketoknowit.compose.curate

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import models.interests.Interest

/** Interests added to or removed from the shopper's curated ones. */
data class CurateChange(
    val kind: Kind,
    val interests: List<Interest>,
) {
    enum class Kind { ADDED, REMOVED }
}

/** Hands each curate change to every screen that listens, the home feed and the interest feeds. */
object CurateChangeBus {
    /**
     * With no replay and 64 spare slots, tryEmit succeeds while slow collectors lag by up to 64
     * changes. Beyond that it returns false, and post ignores the result; with no collectors at
     * all, a change is simply lost.
     */
    private val _changes = MutableSharedFlow<CurateChange>(extraBufferCapacity = 64)
    val changes: SharedFlow<CurateChange> = _changes.asSharedFlow()

    fun post(change: CurateChange) {
        _changes.tryEmit(change)
    }
}
