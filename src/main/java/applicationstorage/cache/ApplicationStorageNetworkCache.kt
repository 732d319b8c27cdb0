/*
 * Shrinks a list of cached network responses to fit a size budget. Entries with the same URL,
 * request body and method collapse to the latest one. The oldest entries are then dropped until
 * the summed response body lengths fit the limit, or null is returned.
 */
package applicationstorage.cache

import models.persistentcache.PersistentCache

const val APPLICATION_NETWORK_CACHE = "app_network_cache"
const val MAX_CACHED_ENTRY_BODY_LENGTH = 256 * 1024
const val MAX_TOTAL_BODY_COUNT_LENGTH = 1_000_000

private fun PersistentCache.requestKey(): Triple<String, String?, String> =
    Triple(request.url, request.body, request.method)

/**
 * Entries sharing URL, body and method count once, using the first in list order; lengths are
 * summed as Long.
 */
fun persistentCacheBodyTotal(entries: List<PersistentCache>): Long =
    entries.distinctBy { it.requestKey() }.sumOf { it.response.body.length.toLong() }

// Keeps only the latest entry for each request, preserving order.
fun dedupePersistentCache(entries: List<PersistentCache>): List<PersistentCache> {
    val seen = HashSet<Triple<String, String?, String>>()
    val out = ArrayDeque<PersistentCache>()
    for (item in entries.asReversed()) {
        if (seen.add(item.requestKey())) {
            out.addFirst(item)
        }
    }
    return out.toList()
}

// Drops the oldest entries until the total body size fits the limit.
fun boundPersistentCache(entries: List<PersistentCache>): List<PersistentCache>? {
    val items = dedupePersistentCache(entries).toMutableList()
    // With bodies of 600,000 and 700,000 the first is dropped; a lone 1,200,000 body leaves the
    // loop at size one and yields null.
    while (items.size > 1 && persistentCacheBodyTotal(items) > MAX_TOTAL_BODY_COUNT_LENGTH) {
        items.removeAt(0)
    }
    return if (persistentCacheBodyTotal(items) <= MAX_TOTAL_BODY_COUNT_LENGTH) {
        items
    } else {
        null
    }
}

fun shouldCachePersistentBody(bodyLength: Int): Boolean =
    bodyLength <= MAX_CACHED_ENTRY_BODY_LENGTH
