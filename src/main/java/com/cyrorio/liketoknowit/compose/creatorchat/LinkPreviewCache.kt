/*
 * Stores link preview metadata by URL in a concurrent map, so later lookups for a URL return the
 * stored result.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

import java.util.concurrent.ConcurrentHashMap

/**
 * In-memory cache for link preview metadata
 */
object LinkPreviewCache {
    private val cache = ConcurrentHashMap<String, LinkPreviewMetadata>()

    fun get(url: String): LinkPreviewMetadata? = cache[url]

    fun put(url: String, metadata: LinkPreviewMetadata?) {
        // Null metadata is not stored, so contains stays false and a later put can still fill the
        // entry.
        if (metadata != null) {
            cache[url] = metadata
        }
    }

    fun contains(url: String): Boolean = cache.containsKey(url)
}
