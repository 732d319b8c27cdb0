package com.cyrorio.liketoknowit.ltkviewer.compose

import models.PostV3

/**
 * In-process hand-off of a [PostV3] keyed by ltk id. Entries are one-shot (removed on
 * [consume]); at most [MAX_PENDING] entries are kept, dropping the oldest first.
 */
internal object PendingViewerPostV3 {
    private val pending = LinkedHashMap<String, PostV3>()

    fun set(
        ltkId: String?,
        post: PostV3?,
    ) {
        // A null or blank id or a null post is dropped silently, leaving any earlier entry for
        // that id.
        if (ltkId.isNullOrBlank() || post == null) return
        assertMainThread()
        synchronized(pending) {
            // Setting an existing id replaces its post but keeps its original insertion slot for
            // eviction.
            pending[ltkId] = post
            // Drop oldest entries if something was set but never consumed.
            while (pending.size > MAX_PENDING) {
                // A fresh iterator each pass always yields the oldest key; with 17 entries one
                // removal brings the size back to 16.
                val it = pending.keys.iterator()
                if (!it.hasNext()) break
                it.next()
                it.remove()
            }
        }
    }

    fun consume(ltkId: String?): PostV3? {
        // A null or blank id returns null without touching the map.
        if (ltkId.isNullOrBlank()) return null
        assertMainThread()
        return synchronized(pending) {
            // Removing makes the hand-off one-shot: a second consume for the same id returns null.
            pending.remove(ltkId)
        }
    }

    /** Tests only. */
    internal fun clearForTest() {
        synchronized(pending) {
            pending.clear()
        }
    }

    // Currently a no-op.
    private fun assertMainThread() {}

    private const val MAX_PENDING = 16
}
