/*
 * Holds Compose-observable state for recent posts, plus a fetch generation counter, a failure
 * count and the last cursor, all as plain fields with no methods. Work goes through a private
 * coroutine scope bound to Dispatchers.IO.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.cyrorio.liketoknowit.publisher_flow.createpost.Post
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.koin.core.component.KoinComponent

class CreatorShopHydrationVM : KoinComponent {

    private val vmScope = CoroutineScope(Dispatchers.IO)
    /**
     * Starts at zero; being atomic, it can be incremented from several IO threads without a lock.
     */
    private val feedFetchGeneration = AtomicLong(0)

    val recentPosts: MutableState<PostsResponse?> = mutableStateOf(null)
    /**
     * A snapshot list, so Compose recomposes when items are added or removed.
     */
    val recentPostsList: SnapshotStateList<Post> = mutableStateListOf()
    private var consecutiveRecentFetchFailures: Int = 0

    enum class TrendingFetchShortCircuitReason {
        IN_FLIGHT,
        SAME_CURSOR
    }

    /**
     * Volatile, so a write on one thread is seen by reads on others; null means no cursor is
     * recorded.
     */
    @Volatile
    internal var lastFetchedRecentCursor: String? = null
}
