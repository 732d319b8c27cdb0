package com.cyrorio.liketoknowit.compose.creatorchat

import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import timber.log.Timber

internal class CreatorChatVM(
    private val profileId: String,
    private val vmScope: CoroutineScope,
    private val messages: SnapshotStateList<ChatMessage>,
) : KoinComponent {
    var nextToken: String? = null
    var hasMorePages: Boolean = true

    /** Drops the cached feed, resets paging and reloads from the first page. */
    fun refresh() {
        CreatorCommunityChatFeedCache.invalidate(profileId)
        nextToken = null
        hasMorePages = true
        vmScope.launch { loadMessages() }
    }

    internal fun persistCommunityFeedCache() {
        // An empty list never overwrites the cache, so any earlier entry stays.
        if (messages.isEmpty()) return
        CreatorCommunityChatFeedCache.put(
            profileId,
            CachedCommunityFeedSnapshot(
                messages = messages.toList(),
                nextToken = nextToken,
                hasMorePages = hasMorePages,
            ),
        )
    }

    /**
     * Reloads the community feed after a post is published. If the post still isn't shown,
     * it is merged from getPost and, failing that, added as an optimistic row.
     */
    private suspend fun refreshMessagesAfterPublish(
        publishedPostId: String,
        fallbackCaption: String,
    ) {
        // Paging and error state are reset on the main thread before the fetch, so the reload
        // starts with no page token.
        withContext(Dispatchers.Main.immediate) {
            nextToken = null
            hasMorePages = true
            isLoading = true
            hasError = false
            errorMessage = null
        }
        try {
            if (!fetchCommunityFeedWithWireFallbacks(null)) {
                tryFallbackCommunityFromBroadProfilePosts()
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to refresh chat after publish")
            withContext(Dispatchers.Main.immediate) {
                hasError = true
                errorMessage = "Unable to load chat messages"
            }
        } finally {
            // isLoading is cleared even when the fetch throws. The getPost merge still runs after
            // a failed feed load.
            withContext(Dispatchers.Main.immediate) { isLoading = false }
        }

        val merged = mergePublishedPostFromGetPost(publishedPostId)
        // Read on the main thread, where the list is updated. A post counts as shown if either its
        // backendRowId or its postId matches.
        val stillMissing = withContext(Dispatchers.Main.immediate) {
            !merged && messages.none { it.backendRowId == publishedPostId } && messages.none { it.postId?.toString() == publishedPostId }
        }
        if (stillMissing) {
            Timber.w("refreshMessagesAfterPublish: feed + getPost did not yield %s — optimistic row", publishedPostId)
            mergeOptimisticIfStillMissing(publishedPostId, fallbackCaption)
        }
    }
}
