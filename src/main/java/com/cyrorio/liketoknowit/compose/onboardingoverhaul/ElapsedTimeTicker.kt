/*
 * A coroutine ticker: while it runs, it adds TICK_MILLIS to a running total on each tick and
 * passes the total to every listener. It starts in the constructor. onPause cancels the job and
 * onResume starts a new one, so time spent paused is not counted. Setting stopTrackingElapsedTime
 * ends ticking for good.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells its listeners, every [TICK_MILLIS], how long it has run (PageDataVM's fetch timeout). Time
 * spent paused (onPause to onResume) does not count; once [stopTrackingElapsedTime] is set the
 * ticks end.
 */
class ElapsedTimeTicker(private val scope: CoroutineScope) {

    interface ElapsedTimeListener {
        fun tick(timeMillis: Long)
    }

    /**
     * Copy-on-write, so listeners can register or unregister from inside tick without disturbing
     * the loop.
     */
    private val listeners = CopyOnWriteArrayList<ElapsedTimeListener>()
    private var elapsedMillis = 0L
    private var job: Job? = null

    var stopTrackingElapsedTime: Boolean = false
        set(value) {
            field = value
            if (value) job?.cancel()
        }

    init {
        start()
    }

    fun registerElapsedTimeListener(listener: ElapsedTimeListener) {
        listeners.addIfAbsent(listener)
    }

    fun unregisterElapsedTimeListener(listener: ElapsedTimeListener) {
        listeners.remove(listener)
    }

    fun onPause() {
        job?.cancel()
        job = null
    }

    fun onResume() {
        // The isActive check keeps a second loop from starting when resume comes without a pause.
        if (!stopTrackingElapsedTime && job?.isActive != true) start()
    }

    private fun start() {
        job = scope.launch {
            while (isActive && !stopTrackingElapsedTime) {
                // Example: three ticks give listeners 500, 1000, 1500. A pause during a delay
                // cancels it before the add, so that partial tick is lost.
                delay(TICK_MILLIS)
                elapsedMillis += TICK_MILLIS
                listeners.forEach { it.tick(elapsedMillis) }
            }
        }
    }

    companion object {
        const val TICK_MILLIS = 500L
    }
}
