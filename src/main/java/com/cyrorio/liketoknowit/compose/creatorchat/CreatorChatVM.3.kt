package com.cyrorio.liketoknowit.compose.creatorchat

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import api.posts.Posts
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import timber.log.Timber

// Profile/creator ID for chat
class CreatorChatVM(private val profileId: String) : KoinComponent {

    private val postsApi: Posts = get()

    /**
     * SupervisorJob keeps one failed load from cancelling the scope, so later loads can still
     * launch.
     */
    private val vmScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val messages: SnapshotStateList<ChatMessage> = mutableStateListOf()

    private var hasMorePages: Boolean = true

    private var nextToken: String? = null

    fun loadMoreMessages() {
        // Paging stops while a load is running, once no more pages are expected, or when there is
        // no cursor for the next page.
        if (isLoadingMore || !hasMorePages || nextToken == null) return

        vmScope.launch {
            withContext(Dispatchers.Main.immediate) {
                isLoadingMore = true
            }
            try {
                // Re-reads the cursor inside the coroutine, because it may have changed since the
                // check above.
                val tok = nextToken ?: return@launch
                val attempts = communityFeedWireAttempts(cursorOrNullForRefresh = tok)
                // Keeps the start inside the five variants; for example, 7 becomes 4 and -1
                // becomes 0.
                val startIdx = communityFeedWireIndex.coerceIn(0, attempts.lastIndex)
                val json = withContext(Dispatchers.IO) {
                    // Try each variant from startIdx on, moving past server errors
                    var lastErr: Exception? = null
                    var lastCode: Int? = null
                    var got: String? = null
                    for (i in startIdx until attempts.size) {
                        try {
                            got = attempts[i]()
                            break
                        } catch (e: Exception) {
                            lastErr = e
                            // Non-HTTP errors keep the status from an earlier attempt, or -1 if
                            // there was none.
                            if (e is retrofit2.HttpException) lastCode = e.code()
                            val code = lastCode ?: -1
                            // Only a 5xx status moves on to the next variant. Anything else, such
                            // as a 404 or a network error with no earlier status, is rethrown at
                            // once.
                            if (!(code in 500..599) && code != 504) {
                                throw lastErr
                            }
                        }
                    }
                    // This is null only when every variant from startIdx failed with a 5xx; the
                    // resulting exception reaches the outer catch.
                    got!!
                }
                // New messages are appended, not swapped in.
                parseAndAddMessages(json, clearExisting = false)
                withContext(Dispatchers.Main.immediate) {
                    isLoadingMore = false
                }
            } catch (e: Exception) {
                Timber.e(e, "Failed to load more chat messages")
                withContext(Dispatchers.Main.immediate) {
                    isLoadingMore = false
                }
            }
        }
    }

    /** Marks the initial creator chat reveal as finished. */
    fun markInitialCreatorChatRevealComplete() {
        isInitialCreatorChatRevealComplete = true
    }

    /**
     * Ready once the initial reveal is complete, messages exist, or loading has finished.
     */
    fun isInitialCreatorChatRevealContentReady(): Boolean {
        if (isInitialCreatorChatRevealComplete) return true
        if (messages.isNotEmpty()) return true
        return !isLoading
    }

    private val communityPostIncludes: List<Posts.Companion.Includes> =
        listOf(
            Posts.Companion.Includes.comments,
            Posts.Companion.Includes.likes,
            Posts.Companion.Includes.video_reactions
        )
    /**
     * The position in the variant list where a page fetch starts.
     */
    private var communityFeedWireIndex: Int = 0

    /**
     * Community feed fetch variants, in order: [Posts.fetchCommunityPosts], then the V3 posts API
     * with `wireParams`, then with `manuallyTaggedFilter`, then both of those again with `isShop = true`.
     * A null cursor requests a refresh.
     */
    private fun communityFeedWireAttempts(cursorOrNullForRefresh: String?): List<suspend () -> String> {
        // Every variant asks for 20 posts with the same cursor, so a fallback requests the same
        // page.
        val c = profileId
        val r = cursorOrNullForRefresh == null
        return listOf(
            { postsApi.fetchCommunityPosts(c, 20, cursor = cursorOrNullForRefresh, refresh = r) },
            {
                postsApi.fetchPostsFromV3PostsApi(
                    isLtkFeed = false,
                    includes = communityPostIncludes,
                    shopTheSellerWhiteLabelProfileIds = listOf(c),
                    limit = 20,
                    pagination = cursorOrNullForRefresh,
                    isShop = false,
                    showAd = false,
                    wireParams = listOf("community"),
                    manuallyTaggedFilter = null,
                    refresh = r
                )
            },
            {
                postsApi.fetchPostsFromV3PostsApi(
                    isLtkFeed = false,
                    includes = communityPostIncludes,
                    shopTheSellerWhiteLabelProfileIds = listOf(c),
                    limit = 20,
                    pagination = cursorOrNullForRefresh,
                    isShop = false,
                    showAd = false,
                    wireParams = null,
                    manuallyTaggedFilter = "community",
                    refresh = r
                )
            },
            {
                postsApi.fetchPostsFromV3PostsApi(
                    isLtkFeed = false,
                    includes = communityPostIncludes,
                    shopTheSellerWhiteLabelProfileIds = listOf(c),
                    limit = 20,
                    pagination = cursorOrNullForRefresh,
                    isShop = true,
                    showAd = false,
                    wireParams = listOf("community"),
                    manuallyTaggedFilter = null,
                    refresh = r
                )
            },
            {
                postsApi.fetchPostsFromV3PostsApi(
                    isLtkFeed = false,
                    includes = communityPostIncludes,
                    shopTheSellerWhiteLabelProfileIds = listOf(c),
                    limit = 20,
                    pagination = cursorOrNullForRefresh,
                    isShop = true,
                    showAd = false,
                    wireParams = null,
                    manuallyTaggedFilter = "community",
                    refresh = r
                )
            }
        )
    }

}
