package com.cyrorio.liketoknowit.compose.creatorchat

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import api.comments.ReactionsApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import models.ReactionCountsResponse
import org.koin.core.component.KoinComponent
import timber.log.Timber

class CreatorChatVM(
    private val reactionsApi: ReactionsApi,
    private val vmScope: CoroutineScope,
) : KoinComponent {
    private var nextToken: String? = null
    private val allCommentIdsMap: MutableMap<String, List<String>> = mutableMapOf()
    /**
     * Writes to these state maps trigger recomposition of readers.
     */
    val commentLikesMap: SnapshotStateMap<String, Boolean> = mutableStateMapOf()
    val commentLikeCountsMap: SnapshotStateMap<String, Int> = mutableStateMapOf()

    /** Reloads the like state and like count of every known comment of [postId]. */
    private fun refreshCommentLikeStates(postId: String) {
        val allCommentIds = allCommentIdsMap[postId]
        // With no comment ids known for the post, no request is made.
        if (allCommentIds.isNullOrEmpty()) return
        vmScope.launch {
            try {
                val response: ReactionCountsResponse? = reactionsApi.getReactionCounts("comment", allCommentIds)
                // Only "like" entries are applied. Comments absent from the response keep their
                // current values.
                response?.reactionCounts?.forEach { item ->
                    if (item.reaction == "like") {
                        commentLikesMap[item.entityId] = item.selected
                        commentLikeCountsMap[item.entityId] = item.count
                    }
                }
            } catch (e: Exception) {
                // Failures are only logged, and both maps keep their previous values.
                Timber.e(e, "Failed to refresh comment like states for post $postId")
            }
        }
    }

    /** Flips the like state of a comment optimistically, then syncs it with the reactions API. */
    fun toggleCommentLike(commentId: String) {
        // Both values are captured before the flip so a failed call can restore them exactly. A
        // comment with no entry counts as not liked, with 0 likes.
        val wasLiked = commentLikesMap[commentId] ?: false
        val currentCount = commentLikeCountsMap[commentId] ?: 0
        commentLikesMap[commentId] = !wasLiked
        // The count never drops below zero, so liked with 3 becomes 2, but liked with 0 stays 0.
        commentLikeCountsMap[commentId] = if (wasLiked) maxOf(0, currentCount - 1) else currentCount + 1
        vmScope.launch {
            try {
                if (wasLiked) {
                    reactionsApi.removeReaction("comment", commentId, "like")
                } else {
                    reactionsApi.addReaction("comment", commentId, "like")
                }
            } catch (e: Exception) {
                // Roll back the optimistic update
                commentLikesMap[commentId] = wasLiked
                commentLikeCountsMap[commentId] = currentCount
                Timber.e(e, "Failed to toggle like for comment $commentId")
            }
        }
    }

    /**
     * Returning Nothing lets this be used where an expression is expected.
     */
    private fun rethrow(thrown: Throwable): Nothing = throw thrown

    private data class CommunityFeedRecoverySeed(
        val messagesSnapshot: List<ChatMessage>,
        val nextTok: String?,
        val hadMorePages: Boolean,
        val wireIdx: Int,
    )

    companion object

    private data class MediaObjectInfo(val url: String, val width: Int, val height: Int)

    internal data class ParsedCommunityFeedPage(
        val sortedMessages: List<ChatMessage>,
        val nextToken: String?,
        val typedRawCount: Int,
        val manualRawCount: Int,
    )
}
