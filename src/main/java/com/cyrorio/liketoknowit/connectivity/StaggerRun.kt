/*
 * All pending jobs share one concurrent map, and each block runs later on mainScope rather than
 * inside the stagger call.
 */
package com.cyrorio.liketoknowit.connectivity

import common.CoroutineScope.mainScope
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Network callbacks often fire several times in a row (lost, available, capabilities...). [stagger]
 * runs a block on the main thread after a short quiet period; a newer block from the same call
 * site cancels the pending one, so only the last state is acted on.
 */
object StaggerRun {

    private const val STAGGER_MILLIS = 500L

    private val pending = ConcurrentHashMap<Class<*>, Job>()

    fun stagger(run: () -> Unit) {
        // One lambda expression compiles to one class, so the class identifies the call site
        // whatever the lambda captures.
        val key = run.javaClass
        // Calls at 0 and 300 ms cancel the first job, so only the second block runs, at 800 ms.
        pending.remove(key)?.cancel()
        pending[key] = mainScope.launch {
            delay(STAGGER_MILLIS)
            pending.remove(key)
            run()
        }
    }
}
