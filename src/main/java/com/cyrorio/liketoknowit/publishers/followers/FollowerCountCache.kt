package com.cyrorio.liketoknowit.publishers.followers

import androidx.compose.runtime.mutableStateMapOf

import java.util.concurrent.ConcurrentHashMap

/**
 * Counts live in a Compose state map, so composables reading get() recompose when put() or clear()
 * changes an entry.
 */
class FollowerCountCache {
    private val counts = mutableStateMapOf<String, Long>()
    private val inFlight: MutableSet<String> = ConcurrentHashMap.newKeySet<String>()

    fun get(profileId: String): Long? = counts[profileId]

    fun put(profileId: String, count: Long) {
        counts[profileId] = count
    }

    /**
     * Marks [profileId] as in-flight. Returns false if we already have a value or a fetch
     * is in progress, true if the caller should perform the fetch.
     */
    fun tryAcquire(profileId: String): Boolean = if (counts.containsKey(profileId)) {
        false
    } else {
        inFlight.add(profileId)
    }

    fun release(profileId: String) {
        inFlight.remove(profileId)
    }

    fun clear() {
        counts.clear()
        inFlight.clear()
    }
}
