/*
 * Watches the lazy grid's visible item indices through a snapshot flow and hands each changed
 * index list to PreloadVideosCollector. Because snapshotFlow never completes, invoke suspends
 * until its coroutine is cancelled.
 */
package com.cyrorio.liketoknowit.compose.favoriteposts

import android.content.Context
import androidx.compose.runtime.snapshotFlow

private class VisibleItemsPreloadJob(
    private val state: FavoritePostsVM,
    private val favoritesPreloadContext: Context
) {
    suspend operator fun invoke() {
        snapshotFlow { state.visibleIndices() }
            .collect(PreloadVideosCollector(favoritesPreloadContext, state))
    }
}

/**
 * Reading layoutInfo inside snapshotFlow makes every layout change re-run this mapping.
 */
private fun FavoritePostsVM.visibleIndices(): List<Int> = gridState.layoutInfo.visibleItemsInfo.map { it.index }
