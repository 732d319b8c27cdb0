/*
 * Turns each emitted list of visible grid indices into the CDN URLs of each post's first "video"
 * media object. It then passes those URLs, tagged "favorites", to the video preload manager.
 * Indices past the end of the list, posts without video media, and blank URLs are skipped.
 */
package com.cyrorio.liketoknowit.compose.favoriteposts

import android.content.Context
import com.cyrorio.liketoknowit.video.cache.LtkVideoPreloadManager
import kotlinx.coroutines.flow.FlowCollector

class PreloadVideosCollector(
    private val favoritesPreloadContext: Context,
    private val state: FavoritePostsVM
) : FlowCollector<List<Int>> {
    override suspend fun emit(value: List<Int>) {
        // An empty emission returns early, so no announcement is made for it.
        if (value.isEmpty()) return
        val visibleVideoUrls = ArrayList<String>()
        for (index in value) {
            // For example, indices [0, 5] where only post 0 has a video yield one URL.
            val url =
                state.ltksWithPublisher
                    .getOrNull(index)
                    ?.mediaObjects
                    ?.firstOrNull { it.type == "video" }
                    ?.mediaCdnUrl
                    ?.takeIf { it.isNotBlank() }
            if (url != null) {
                visibleVideoUrls.add(url)
            }
        }
        // URLs keep the order of the emitted indices.
        LtkVideoPreloadManager.announceVisibleUrls(
            favoritesPreloadContext,
            "favorites",
            visibleVideoUrls
        )
    }
}
