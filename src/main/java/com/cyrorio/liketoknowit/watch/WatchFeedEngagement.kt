/*
 * Accumulates loaded post ids across calls until clear. All three methods lock the same object,
 * and snapshot returns a separate list copy.
 */
package com.cyrorio.liketoknowit.watch

import java.util.LinkedHashSet

/**
 * Collects loaded post ids in insertion order.
 */
object WatchFeedEngagement {
    /**
     * Duplicate ids are ignored and keep their original position.
     */
    private val seen = LinkedHashSet<String>()

    @Synchronized
    fun registerLoaded(postIds: Collection<String>) {
        seen.addAll(postIds)
    }

    @Synchronized
    fun snapshot(): List<String> = seen.toList()

    @Synchronized
    fun clear() {
        seen.clear()
    }
}
