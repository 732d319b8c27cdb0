/*
 * Joins several asynchronous completions into one callback, with a main-looper timer as the
 * fallback. Both the countdown and the timer call finish, and its atomic flag lets only the first
 * caller go through; later decrements do nothing.
 */
package com.cyrorio.liketoknowit.wishcollection.api

import android.os.Handler
import android.os.Looper
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runs [runWhenDone] once, on the main thread, after [decrement] was called [countdown] times or
 * when [timeout] milliseconds have passed, whichever comes first. A countdown of zero or less
 * runs it at once.
 */
class CountDownToRunWithTimeout(
    countdown: Int,
    timeout: Long = DEFAULT_TIMEOUT,
    private val runWhenDone: () -> Unit,
) {
    private val remaining = AtomicInteger(countdown)
    private val done = AtomicBoolean(false)
    private val handler = Handler(Looper.getMainLooper())
    private val onTimeout = Runnable { finish() }

    init {
        if (countdown <= 0) finish() else handler.postDelayed(onTimeout, timeout)
    }

    fun decrement() {
        if (remaining.decrementAndGet() <= 0) finish()
    }

    private fun finish() {
        if (!done.compareAndSet(false, true)) return
        handler.removeCallbacks(onTimeout)
        // On the main thread the callback runs at once, so a countdown of zero or less fires
        // inside the constructor. From any other thread it is posted to the main handler.
        if (Looper.myLooper() == Looper.getMainLooper()) runWhenDone() else handler.post { runWhenDone() }
    }

    companion object {
        const val DEFAULT_TIMEOUT = 5000L
    }
}
