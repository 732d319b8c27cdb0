/*
 * A cancellable debounce that keeps at most one pending coroutine, so only the last start within
 * the delay ever runs.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.searchview

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Runs [run] in [scope] [delayMillis] after the last [start]; starting again before then restarts
 * the wait (a debounce), and [cancel] drops the pending run.
 */
class DelayRunCancel(
    private val scope: CoroutineScope,
    private val run: () -> Unit,
    private val delayMillis: Long
) {
    private var job: Job? = null

    fun start() {
        // Cancelling first restarts the wait: with a 300 ms delay, starts 100 ms apart run once,
        // 300 ms after the last start.
        job?.cancel()
        job = scope.launch {
            delay(delayMillis)
            run()
        }
    }

    fun cancel() {
        job?.cancel()
        job = null
    }
}
