/*
 * Runs the polling loop on a scope it owns, under a supervisor job. onDone is the default for both
 * outcome callbacks and also runs first when a distinct one is given.
 */
package com.cyrorio.liketoknowit.account.auth0.helpers

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Polls stopWhenTrue every checkEveryMs until it is true or timeoutMs has passed,
 * then runs onDone and onSuccess or onFail on its own scope.
 */
class SimpleWaitFor (
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val stopWhenTrue: () -> Boolean,
    private val timeoutMs: Long = 2000L,
    private val checkEveryMs: Long = 50L,
    private val onDone: (CoroutineScope) -> Unit,
    private val onSuccess: (CoroutineScope) -> Unit = onDone,
    private var onFail: (CoroutineScope) -> Unit = onDone

) {
    private var waitedForMs = 0L
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)

    fun waitFor() {
        Timber.d("SimpleWaitFor: waitFor: waitFor(), predicate? ${stopWhenTrue().toString()}")
        scope.launch {
            // With the defaults of 2000 ms and 50 ms, the loop sleeps at most 40 times. Elapsed
            // time counts only the delays, not the predicate's own running time.
            while (!stopWhenTrue() && waitedForMs < timeoutMs) {
                delay(checkEveryMs)
                waitedForMs += checkEveryMs
            }

            if (stopWhenTrue()) {
                Timber.d("SimpleWaitFor: waitFor: waitFor(): success")
                // A defaulted onSuccess is the same object as onDone, so this check keeps onDone
                // from running twice. The same applies to onFail below.
                if (onSuccess != onDone) {
                    onDone(scope)
                }
                onSuccess(scope)
            }
            else{
                Timber.d("SimpleWaitFor: waitFor: waitFor(): fail")
                if (onFail != onDone) {
                    onDone(scope)
                }
                onFail(scope)
            }
        }
    }
}
