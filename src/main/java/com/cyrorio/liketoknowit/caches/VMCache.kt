/*
 * Callers register view models with a type, then look them up by a predicate on the entry. Both
 * paths lock the same list.
 */
package com.cyrorio.liketoknowit.caches

import com.cyrorio.liketoknowit.caches.enums.VMCacheType
import java.lang.ref.WeakReference

/**
 * Weak references to live view models by [VMCacheType], so a change on one screen (a follow) can be
 * applied to the view models other screens show. Entries whose view model was collected are dropped.
 */
object VMCache {

    class Entry(item: Any, val type: VMCacheType) {
        val item: WeakReference<Any> = WeakReference(item)
    }

    private val entries = mutableListOf<Entry>()

    fun add(item: Any, type: VMCacheType) {
        synchronized(entries) {
            // Dead entries are pruned only here, on each add, so the list holds the live entries
            // plus any collected since the last add.
            entries.removeAll { it.item.get() == null }
            entries.add(Entry(item, type))
        }
    }

    /** The live view models of the entries that match [predicate]. */
    fun get(predicate: (Entry) -> Boolean): List<Any> = synchronized(entries) {
        entries.filter(predicate).mapNotNull { it.item.get() }
    }
}
