/*
 * Holds Compose-observable state for a creator's trending posts and their stats, plus bookkeeping
 * for paged fetches: an in-flight flag, the last fetched cursor and a generation counter, all tied
 * to a coroutine scope on the main dispatcher.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import com.cyrorio.liketoknowit.publisher_flow.createpost.Post
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicLong
import models.socialproof.PostStat
import org.koin.core.component.KoinComponent

class CreatorShopHydrationVM(
    creatorId: String? = null,
    private val onLikedPostsResolved: (List<String>) -> Unit,
) : KoinComponent {
    private val creatorId = mutableStateOf(creatorId)
    private val trendingPosts = mutableStateOf<PostsResponse?>(PostsResponse())
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the others launched in this
     * scope.
     */
    private val vmScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val trendingPostsList = mutableStateListOf<Post>()
    private val trendingPostsStats = mutableStateListOf<PostStat>()
    private var isFetchingTrendingPosts = false

    /**
     * Volatile makes a write from one thread visible to reads on any other.
     */
    @Volatile
    private var lastFetchedTrendingCursor: String? = null
    private val feedFetchGeneration = AtomicLong(0L)

    /**
     * Reason [fetchTrendingPostsAsync] skips a fetch.
     */
    internal enum class TrendingFetchShortCircuitReason { IN_FLIGHT, SAME_CURSOR }
}
