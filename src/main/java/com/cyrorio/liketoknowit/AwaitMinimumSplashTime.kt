package com.cyrorio.liketoknowit

import kotlinx.coroutines.delay
import timber.log.Timber

private suspend fun awaitMinimumSplashTime() {
    try {
        //Set the splash activity to display for at least 500 ms
        delay(500L)
    } catch (e: Exception) {
        Timber.e(e)
    }
}
