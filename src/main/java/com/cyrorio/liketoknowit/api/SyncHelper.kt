/*
 * The state is one in-memory map from list index to last sync time, so it starts empty with each
 * process, and every method is synchronized on the object.
 */
package com.cyrorio.liketoknowit.api

/**
 * Throttles pull-to-refresh syncs per list: a list (by its index) may sync again once
 * SYNC_INTERVAL_MS have passed since its last recorded sync.
 */
object SyncHelper {
    private const val SYNC_INTERVAL_MS = 5 * 60 * 1000L
    /** The index the wish collections use. */
    private const val WISH_COLLECTION = 3

    private val lastSyncTimes = mutableMapOf<Int, Long>()

    @Synchronized
    fun allowToSync(type: Int): Boolean {
        val last = lastSyncTimes[type] ?: return true
        // A list never synced may sync; e.g. a sync at 1,000,000 ms allows the next one from
        // 1,300,000 ms.
        return System.currentTimeMillis() - last >= SYNC_INTERVAL_MS
    }

    @Synchronized
    fun updateSyncTime(type: Int) {
        lastSyncTimes[type] = System.currentTimeMillis()
    }

    @Synchronized
    fun clearSyncTime(type: Int) {
        lastSyncTimes.remove(type)
    }

    @Synchronized
    fun clearSyncTime() {
        lastSyncTimes.clear()
    }

    fun clearWishCollectionSyncTime() = clearSyncTime(WISH_COLLECTION)
}
