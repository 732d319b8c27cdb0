/*
 * Runs one of several callbacks depending on whether a condition must be awaited. When
 * needToWait() holds, a coroutine in the given scope re-checks waitForThisToBeTrue every
 * waitForDelayMillis until it holds or the allowed number of delays runs out, then calls onSuccess
 * or onFail. Otherwise the outcome comes straight from alreadyWaited().
 */
package com.cyrorio.liketoknowit.account.auth0.helpers

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

class WaitForPredicate(
    private val scope: CoroutineScope,
    private val waitForThisToBeTrue: () -> Boolean,
    private val waitforMillis: Long = 2000,
    private val waitForDelayMillis: Long = 50,

    private val needToWait: () -> Boolean = { true },
    private val alreadyWaited: () -> Boolean = { false },

    private val onSuccess: () -> Unit ,
    private val onFail: () -> Unit = {},
    private val onFallthrough: () -> Unit = {},
) {
    fun waitFor() {
        Timber.d("(+): recomSync: waitFor(), predicate? ${waitForThisToBeTrue()}")
        if (needToWait()) {
            // The time budget is counted in polls: the defaults give 2000 / 50 = 40 delays.
            var counter = waitforMillis / waitForDelayMillis

            // waitFor returns at once, and the callbacks run later inside this coroutine.
            scope.launch {
                // poll until the predicate holds or the allowed number of delays is used up
                while (!waitForThisToBeTrue() && counter-- > 0) {
                    delay(waitForDelayMillis)
                }

                // counter drops only on a failed check, so a predicate that turns true after 3
                // delays leaves 37 and succeeds; 40 failed checks with the defaults leave it at
                // -1.
                if (counter <= 0) {
                    Timber.d("(+): recomSync: waitFor(): timed out fail()")
                    onFail()
                } else {
                    Timber.d("(+): recomSync: waitFor(): success")
                    onSuccess()
                }
            }
        } else if (alreadyWaited()) {
            Timber.d("(+): recomSync: waitFor(): alreadyWaited(): fail")
            onFail()
        } else if (!alreadyWaited()) {
            Timber.d("(+): recomSync: waitFor(): !alreadyWaited(): success")
            onSuccess()
        } else {
            Timber.d("(+): recomSync: waitFor(): fallthrough")
            onFallthrough()
        }
    }
}
