/*
 * Waits 300 ms and then marks the initial activity reveal complete. It returns early if the reveal
 * isn't ready, is already complete, or its content is still unready.
 */
package com.cyrorio.liketoknowit.compose.activity

import com.cyrorio.liketoknowit.compose.activity.viewmodels.ActivityDataVM
import kotlinx.coroutines.delay

internal suspend fun awaitInitialRevealDelay(initialRevealReady: Boolean, state: ActivityDataVM) {
    if (!initialRevealReady || state.isInitialActivityRevealComplete.value) {
        return
    }
    delay(300L)
    // Readiness is checked again after the delay because it may have changed while suspended.
    if (!state.isInitialActivityRevealContentReady()) {
        return
    }
    state.markInitialActivityRevealComplete()
}
