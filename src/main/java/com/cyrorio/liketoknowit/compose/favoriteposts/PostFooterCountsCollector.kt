/*
 * Keeps one post's footer count and liked flag in step with PostSavesCache. When an emitted id
 * matches this post, both values are re-read from the cache into Compose state.
 */
package com.cyrorio.liketoknowit.compose.favoriteposts

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.likes.ui.PostSavesCache
import kotlinx.coroutines.flow.FlowCollector

private class PostFooterCountsCollector(
    private val postSavesCache: PostSavesCache,
    private val postId: String,
    private val likesCount: Int,
    private val ltkWithPublisher: LtkWithPublisher,
    private val displayCountDelegate: MutableIntState,
    private val isLikedDelegate: MutableState<Boolean>
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Ids for other posts return early and leave both states unchanged.
        if (!postSavesCache.matchesPostId(value, postId)) return
        // The post's original likesCount and isLiked() are passed in as starting values for the
        // cache to work from.
        displayCountDelegate.value = postSavesCache.effectiveDisplayCount(postId = postId, initialCount = likesCount)
        isLikedDelegate.value = postSavesCache.effectiveSavedByViewer(postId = postId, initialSaved = ltkWithPublisher.isLiked())
    }
}
