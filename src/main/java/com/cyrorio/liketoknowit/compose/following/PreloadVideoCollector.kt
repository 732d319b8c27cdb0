/*
 * Maps a list of visible feed indices to video URLs and announces them to the preload manager
 * under the "following" key.
 */
package com.cyrorio.liketoknowit.compose.following

import android.content.Context

import com.cyrorio.liketoknowit.compose.following.viewmodels.FollowingScreenVM
import com.cyrorio.liketoknowit.video.cache.LtkVideoPreloadManager

import kotlinx.coroutines.flow.FlowCollector

internal class PreloadVideoCollector(
    private val state: FollowingScreenVM,
    private val followingPreloadContext: Context,
) : FlowCollector<List<Int>> {
    override suspend fun emit(value: List<Int>) {
        val indices = value
        if (indices.isEmpty()) return

        val posts = state.activitiesFetcher.fetchPosts.ltkHeroImageStates
        // Some entries are dropped: indices past the end of ltkHeroImageStates, posts without a
        // postV3 value, posts with no video media object, and blank URLs. As a result the URL list
        // can be shorter than the list of indices.
        val urls = indices.mapNotNull { idx ->
            val p =
                posts.getOrNull(idx)?.postV3?.value
            val mo = p?.mediaObjects?.firstOrNull { it.type == "video" }
            mo?.mediaCdnUrl?.takeIf { it.isNotBlank() }
        }
        // Nothing is announced when no URL remains. The last argument is the middle position, so 5
        // URLs give 2.
        if (urls.isNotEmpty()) {
            LtkVideoPreloadManager.announceVisible(
                followingPreloadContext,
                "following",
                urls,
                urls.size / 2,
            )
        }
    }
}
