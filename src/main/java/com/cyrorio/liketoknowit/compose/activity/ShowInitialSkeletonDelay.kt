/*
 * When the skeleton is shown, waits 8 seconds and then marks the initial reveal complete without
 * rechecking content readiness.
 */
package com.cyrorio.liketoknowit.compose.activity

import com.cyrorio.liketoknowit.compose.activity.viewmodels.ActivityDataVM
import kotlinx.coroutines.delay

internal suspend fun showInitialSkeletonDelay(showInitialSkeleton: Boolean, state: ActivityDataVM) {
    if (!showInitialSkeleton) {
        return
    }
    delay(8000)
    state.markInitialActivityRevealComplete()
}
