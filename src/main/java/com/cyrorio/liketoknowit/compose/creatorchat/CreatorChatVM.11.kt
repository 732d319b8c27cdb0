package com.cyrorio.liketoknowit.compose.creatorchat

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import api.comments.CommentsApi
import api.comments.ReactionsApi
import com.cyrorio.liketoknowit.compose.comments.CommentWithAuthor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import models.CommentAuthor
import models.createpost.response.CreatePostResponse
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import timber.log.Timber

// This file shows part 11 of 12 of the CreatorChatVM class. This part holds the comment loading
// for a post and the polling that waits until the first picture has a CDN url.
// Members used here but declared in other parts of the class:
//   private val api: Api
//   val commentLikesMap: SnapshotStateMap<String, Boolean>
//   val commentLikeCountsMap: SnapshotStateMap<String, Int>
//   private fun refreshCommentLikeStates(postId: String)
class CreatorChatVM : KoinComponent {
    private val commentsApi: CommentsApi = get()
    private val reactionsApi: ReactionsApi = get()

    /**
     * Coroutines started here run on the main thread, so the state maps are written there.
     */
    private val vmScope = CoroutineScope(Dispatchers.Main)

    /** Map of postId -> loaded top-level comments. */
    val commentsMap: SnapshotStateMap<String, List<CommentWithAuthor>> = mutableStateMapOf()

    /** Map of postId -> comment loading state. */
    val commentLoadingMap: SnapshotStateMap<String, Boolean> = mutableStateMapOf()

    /** Cached comment authors by id. */
    private val commentAuthorsMap = mutableMapOf<String, CommentAuthor>()

    /** All comment IDs per post (flat list from API). */
    private val allCommentIdsMap = mutableMapOf<String, List<String>>()

    companion object

    /**
     * Poll backend until the given post has a non-empty media_cdn_url on at least one media object.
     * (We treat "picture" objects and media objects without a type as eligible.)
     */
    private suspend fun pollUntilFirstPictureHasCdn(postId: String) {
        val maxAttempts = 15
        val delayMs = 2000L

        // Waits before every fetch, so the worst case is 15 × 2000 ms = 30 s. If no CDN url
        // appears, it returns quietly with no error.
        repeat(maxAttempts) {
            delay(delayMs)

            // A failed fetch or an undecodable body only uses up one attempt; the loop goes on.
            val raw: String = runCatching {
                api.createPost.getPost(postId, false)
            }.getOrNull() ?: return@repeat

            // decodeFlexible is tried first, and fromJsonString is the fallback.
            val response = CreatePostResponse.decodeFlexible(raw)
                ?: runCatching { CreatePostResponse().fromJsonString(raw) }.getOrNull()
                ?: return@repeat

            val hasCdn = response.mediaObjects?.any { mo ->
                (mo.type == "picture" || mo.type.isNullOrBlank()) && !mo.mediaCdnUrl.isNullOrBlank()
            } ?: false
            if (hasCdn) {
                return // done
            }
        }
    }

    fun loadCommentsForMessage(postId: String, forceRefresh: Boolean = false) {
        if (commentLoadingMap[postId] == true) return
        // Already loaded, so only the like states are refreshed unless a reload is forced.
        if (commentsMap.containsKey(postId) && !forceRefresh) {
            refreshCommentLikeStates(postId)
            return
        }
        // Set before launching so a second call arriving before the fetch finishes returns at the
        // guard above.
        commentLoadingMap[postId] = true
        vmScope.launch {
            try {
                val response = commentsApi.fetchComments(postId, limit = 50, depth = 2) ?: return@launch

                // Build author lookup from commenters array
                response.commenters?.forEach { author ->
                    commentAuthorsMap[author.id] = author
                }

                // Seed comment like counts
                val allIds = mutableListOf<String>()
                response.comments?.forEach { comment ->
                    val id = comment.id ?: return@forEach
                    allIds.add(id)
                    commentLikeCountsMap[id] = comment.likeCount ?: 0
                }
                allCommentIdsMap[postId] = allIds.toList()

                // Fetch like states for all comments in one batch
                if (allIds.isNotEmpty()) {
                    // The ids include replies as well as top-level comments, so a single batch
                    // request covers everything that was fetched.
                    val resp = reactionsApi.getReactionCounts(
                        targetType = "comment",
                        targetIds = allIds,
                    )
                    resp?.reactionCounts?.forEach { entry ->
                        if (entry.reaction == "like") {
                            commentLikesMap[entry.entityId] = entry.selected
                            // Replaces the count seeded from the comment; entries other than
                            // "like" leave the seeded value in place.
                            commentLikeCountsMap[entry.entityId] = entry.count
                        }
                    }
                }

                // Display only top-level comments (no parentCommentId)
                val topLevel = response.comments
                    ?.filter { it.parentCommentId.isNullOrBlank() }
                    ?.map { comment ->
                        CommentWithAuthor(
                            comment = comment,
                            author = commentAuthorsMap[comment.commenterId],
                        )
                    } ?: emptyList()
                commentsMap[postId] = topLevel
                Timber.d("Loaded ${topLevel.size} comments for post $postId")
            } catch (e: Exception) {
                Timber.e(e, "Failed to load comments for post $postId")
            } finally {
                // Runs on success, early return and failure alike, so a later call can retry; a
                // null response leaves commentsMap unset, so the next call fetches again.
                commentLoadingMap[postId] = false
            }
        }
    }
}
