package com.cyrorio.liketoknowit.ltkviewer.compose

/**
 * In-process hand-off of an image url keyed by ltk id. Blank urls are ignored, a later [set]
 * for the same ltk id overwrites the earlier one, and entries are one-shot (removed on
 * [consume]); at most [MAX_PENDING] entries are kept, dropping the oldest first.
 */
object PendingViewerSavedProductHydration {
    // LinkedHashMap gives deterministic insertion-order eviction for the cap below.
    private val pending = LinkedHashMap<String, String>()

    fun set(
        ltkId: String?,
        imageUrl: String?,
    ) {
        // A null or blank url is ignored and does not clear an earlier pending url for that id.
        if (imageUrl.isNullOrBlank() || ltkId.isNullOrBlank()) return
        assertMainThread()
        synchronized(pending) {
            // Overwriting an id keeps its insertion position, so a refreshed entry can still be
            // evicted first.
            pending[ltkId] = imageUrl
            // Drop oldest entries if something was set but never consumed.
            while (pending.size > MAX_PENDING) {
                // Eviction removes from the head of insertion order; adding a 17th distinct id
                // drops the first one set.
                val it = pending.keys.iterator()
                if (!it.hasNext()) break
                it.next()
                it.remove()
            }
        }
    }

    fun consume(ltkId: String?): String? {
        // Null or blank ids yield null and leave the map unchanged.
        if (ltkId.isNullOrBlank()) return null
        assertMainThread()
        return synchronized(pending) {
            // The entry is removed as it is read, so each url is handed out once.
            pending.remove(ltkId)
        }
    }

    /** Test affordance: reset between unit tests. */
    internal fun clearForTest() {
        synchronized(pending) {
            pending.clear()
        }
    }

    // Currently a no-op.
    private fun assertMainThread() {}

    private const val MAX_PENDING = 16
}
