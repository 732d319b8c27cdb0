/*
 * Sends the discover grid's visible video URLs to the preload manager whenever the set of visible
 * item indexes changes. Posts without a non-blank video URL are skipped.
 */
package com.cyrorio.liketoknowit.compose.discover

import android.content.Context

import androidx.compose.runtime.snapshotFlow

import com.cyrorio.liketoknowit.video.cache.LtkVideoPreloadManager

internal suspend fun discoverPreloadEffect(
    state: DiscoverDataVM,
    discoverPreloadContext: Context,
) {
    snapshotFlow { state.gridState.layoutInfo.visibleItemsInfo.map { it.index } }
        .collect { visibleIndexes ->
            if (visibleIndexes.isEmpty()) return@collect

            // Grid indexes are used directly as positions in ltkHeroImageStates; getOrNull drops
            // indexes past the loaded list, and only each post's first video media object counts.
            val visibleUrls = visibleIndexes.mapNotNull { idx ->
                state.fetchPosts.ltkHeroImageStates.getOrNull(idx)
                    ?.postV3
                    ?.value
                    ?.mediaObjects
                    ?.firstOrNull { it.type == "video" }
                    ?.mediaCdnUrl
                    ?.takeIf { it.isNotBlank() }
            }

            // The position counts within visibleUrls, not grid indexes; five URLs give 5 / 2 = 2.
            if (visibleUrls.isNotEmpty()) {
                // Last argument is the position of the middle visible video
                LtkVideoPreloadManager.announceVisible(
                    discoverPreloadContext,
                    "discover-grid",
                    visibleUrls,
                    visibleUrls.size / 2,
                )
            }
        }
}
