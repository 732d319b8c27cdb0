/*
 * Keeps one post's displayed like count and liked flag in step with a shared saves cache. Each
 * emitted post id is checked against this post's id, and on a match both Compose states are read
 * again from the cache.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.cyrorio.liketoknowit.likes.ui.PostSavesCache
import kotlinx.coroutines.flow.FlowCollector

private class ShowPostLikesCountCollector(
    private val postSavesCache: PostSavesCache,
    private val id: String,
    private val likesCount: Int,
    private val isLiked: Boolean,
    private val displayCountDelegate: MutableIntState,
    private val displayLikedDelegate: MutableState<Boolean>,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Emissions for other posts leave both states untouched. The constructor's likesCount and
        // isLiked go to the cache lookups as fallback values.
        if (postSavesCache.matchesPostId(value, id)) {
            displayCountDelegate.intValue =
                postSavesCache.effectiveDisplayCount(id, fallbackCount = likesCount)
            displayLikedDelegate.value =
                postSavesCache.effectiveSavedByViewer(id, fallbackSaved = isLiked)
        }
    }
}
