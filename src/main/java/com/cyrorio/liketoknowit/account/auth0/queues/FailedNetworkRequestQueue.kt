/*
 * Stores request lambdas under the instance lock and replays them in the order they were added
 * when the queue is drained.
 */
package com.cyrorio.liketoknowit.account.auth0.queues

import timber.log.Timber

/**
 * Network requests that could not run while auth was busy. They are sent, oldest first, when
 * auth stops being busy (Auth0Authenticate.isAuth0Busy = false).
 */
class FailedNetworkRequestQueue {
    private val authQueue = mutableListOf<() -> Unit>()

    @Synchronized
    fun add(request: () -> Unit) {
        authQueue.add(request)
    }

    fun dumpAuthQueue() {
        // The list is copied and cleared inside the lock but run outside it. A request can
        // therefore enqueue itself again without a deadlock, and it lands in the next drain.
        val requests = synchronized(this) {
            authQueue.toList().also { authQueue.clear() }
        }
        Timber.d("(+): dumpAuthQueue(), size: ${requests.size}")
        requests.forEach { request ->
            try {
                request()
            } catch (e: Exception) {
                // A failing request is logged and dropped, and the rest still run.
                Timber.e(e, "dumpAuthQueue: request failed")
            }
        }
    }
}
