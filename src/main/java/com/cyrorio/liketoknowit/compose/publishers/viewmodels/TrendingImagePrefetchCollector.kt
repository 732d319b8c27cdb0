/*
 * For each emitted list position, this collector queues Coil image loads for the entries a little
 * ahead of it. The loads are requested through the loader without waiting for their results.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import android.content.Context
import coil.ImageLoader
import coil.request.ImageRequest
import kotlinx.coroutines.flow.FlowCollector

// Prefetches images for the entries a few positions past the emitted index.
private class TrendingImagePrefetchCollector(
    private val flatEntries: List<TrendingEntry>,
    private val imageLoader: ImageLoader,
    private val context: Context,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        val total = flatEntries.size
        // The window runs from value+2 up to value+12 (exclusive), clamped to the list. With 10
        // entries, value 5 gives indices 7..9, and value 9 gives start 11 past end 10, so the
        // method returns early.
        val start = (value + 2).coerceAtLeast(0)
        val endExclusive = (value + 12).coerceAtMost(total)
        if (start >= endExclusive) return
        for (i in start until endExclusive) {
            imageLoader.enqueue(
                ImageRequest.Builder(context)
                    .data(flatEntries[i].imageUrl)
                    .build(),
            )
        }
    }
}
