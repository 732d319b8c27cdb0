/*
 * Holds Compose-observable trending-post state (a nullable response and a snapshot list) plus
 * private fetch bookkeeping: an in-flight flag, the last cursor and a generation counter, all tied
 * to a Main-dispatcher scope.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import com.cyrorio.liketoknowit.publisher_flow.createpost.Post
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.core.component.KoinComponent
import java.util.concurrent.atomic.AtomicLong

class CreatorShopHydrationVM : KoinComponent {

    enum class TrendingFetchShortCircuitReason { IN_FLIGHT, SAME_CURSOR }

    private val vmScope: CoroutineScope
    val trendingPosts = mutableStateOf<PostsResponse?>(null)
    val trendingPostsList = mutableStateListOf<Post?>()
    private var isFetchingTrendingPosts = false

    @Volatile
    private var lastFetchedTrendingCursor: String? = null

    /**
     * Starts at zero; AtomicLong allows lock-free updates from any thread.
     */
    private val feedFetchGeneration = AtomicLong(0L)

    init {
        // SupervisorJob keeps one failed child coroutine from cancelling its siblings or the
        // scope.
        vmScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    }

    private companion object
}
