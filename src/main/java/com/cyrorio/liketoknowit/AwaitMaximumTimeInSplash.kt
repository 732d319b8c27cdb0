package com.cyrorio.liketoknowit

import kotlinx.coroutines.delay
import timber.log.Timber

private suspend fun awaitMaximumTimeInSplash(time: Long) {
    try {
        // Cancellation is caught and logged, so the caller continues as if the wait had completed.
        delay(time) // Time to wait before starting app activity
    } catch (e: Exception) {
        Timber.e(e)
    }
}
