/*
 * Forces a loader off when a load runs past 15 seconds. restartLoad cancels any earlier timer and
 * tags the load with a fresh random id. It then starts an IO coroutine that waits and calls
 * stopLoading on the main scope only if isLoading() is still true and the id is unchanged.
 * Otherwise the coroutine clears all state through resetLoad. checkLoadDiscrepency compares
 * positions against the one restartLoad recorded.
 */
package com.cyrorio.liketoknowit.search.globalsearch.helpers

import common.CoroutineScope
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

class LoaderTimeout(private val source: String) {

    private val maxWait = 15000L //15sec

    private var loaderJob: Job? = null
    private var currentLoad: String = ""
    /**
     * Captured when the timer coroutine starts, then checked against currentLoad after the delay.
     */
    private var waitingOnLoad: String? = null
    /**
     * -1 means no position is recorded, and checkLoadDiscrepency skips the check.
     */
    private var loadedItemPos: Int = -1

    fun resetLoad() {
        Timber.d("loader: resetLoad()")
        loaderJob?.cancel()
        loaderJob = null
        currentLoad = ""
        waitingOnLoad = null
        loadedItemPos = -1

    }

    fun restartLoad(loadingPosition: Int, isLoading: () -> Boolean, stopLoading: () -> Unit) {
        loaderJob?.cancel()
        currentLoad = UUID.randomUUID().toString()
        // After maxWait, force-stop the loader if the same load is still running
        loaderJob = CoroutineScope.ioScope.launch {
            waitingOnLoad = currentLoad
            Timber.d("loader: starting 10-second wait on $waitingOnLoad --- ${source.javaClass.simpleName}")
            delay(maxWait)
            Timber.d("loader: out of ${maxWait / 1000} seconds: isLoading: ${isLoading()}, waiting: $waitingOnLoad, curr: $currentLoad --- ${source.javaClass.simpleName}")
            if (isLoading() && waitingOnLoad == currentLoad) {
                CoroutineScope.mainScope.launch {
                    Timber.d("loader: Force Stopping --- ${source.javaClass.simpleName}")
                    stopLoading()
                }
            } else {
                Timber.d("loader: resetting from startLoading post 10-seconds --- ${source.javaClass.simpleName}")
                // Clearing loadedItemPos here disables discrepancy checks until the next
                // restartLoad.
                resetLoad()

            }
        }
        loadedItemPos = loadingPosition
    }

    fun checkLoadDiscrepency(loadingPosition: Int) {
        // With stored 3 and a call with 5, this logs "was: 3, is: 5", and nothing else changes.
        if (loadedItemPos != -1 && loadingPosition != loadedItemPos) {
            Timber.d("loader: Loaded item pos discrepency: was: $loadedItemPos, is: $loadingPosition --- ${source.javaClass.simpleName}")
        }
    }


}
