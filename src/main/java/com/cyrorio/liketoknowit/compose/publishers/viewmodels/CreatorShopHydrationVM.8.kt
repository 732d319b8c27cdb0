/*
 * Holds Compose-observable state for recent videos, plus a failure counter, last cursor and atomic
 * generation token, with a coroutine scope supplied by the caller.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import com.cyrorio.liketoknowit.api.Meta
import com.cyrorio.liketoknowit.publisher_flow.createpost.Post
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import org.koin.core.component.KoinComponent

class CreatorShopHydrationVM(
    private val vmScope: CoroutineScope,
) : KoinComponent {

    enum class TrendingFetchShortCircuitReason {
        IN_FLIGHT,
        SAME_CURSOR,
    }

    private var consecutiveRecentVideosFetchFailures = 0

    /**
     * Volatile makes a write from one thread visible to reads on other threads, without a lock.
     */
    @Volatile
    private var lastFetchedRecentVideosCursor: String? = null

    /**
     * Starts as an empty response rather than null, so observers see zero posts before anything is
     * set.
     */
    val recentVideos = mutableStateOf<PostsResponse?>(PostsResponse(posts = arrayListOf(), meta = Meta()))
    val recentVideosList = mutableStateListOf<Post>()

    /** Monotonic token for stale fetch guards, e.g. in [fetchRecentVideos]. */
    private val feedFetchGeneration = AtomicLong(0L)
}
