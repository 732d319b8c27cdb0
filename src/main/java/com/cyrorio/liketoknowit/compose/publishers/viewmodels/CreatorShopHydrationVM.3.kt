/*
 * Holds Compose-observable state for one creator: its id and publisher, follower and post
 * statistics, per-tab loading flags and paging cursors. Two dependencies come lazily from Koin,
 * and two main-thread coroutine scopes are created with each instance.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.cyrorio.liketoknowit.likes.ui.PostSavesCache
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.wishcollection.api.WishListFetcher
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import models.FollowersStatistic
import models.PostsStatistic
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CreatorShopHydrationVM(
    creatorId: String?,
    creator: Publisher?,
    private val onProfileResolved: () -> Unit,
    private val currentProfileIdProvider: () -> String?,
) : KoinComponent {

    private companion object

    @Volatile private var isDisposed: Boolean = false
    /**
     * Seeded from the constructor arguments; Compose readers recompose when the value is replaced.
     */
    private val creatorId: MutableState<String?> = mutableStateOf(creatorId)
    private val creator: MutableState<Publisher?> = mutableStateOf(creator)
    val followersStatistics: MutableState<FollowersStatistic?> = mutableStateOf(null)
    val postsStatistics: MutableState<PostsStatistic?> = mutableStateOf(null)
    /**
     * A plain field, unlike the delegated flags below, so changing it does not trigger
     * recomposition.
     */
    var isFetchingTrendingPosts: Boolean = false
    @Volatile internal var lastFetchedTrendingCursor: String? = null
    @Volatile internal var lastFetchedRecentCursor: String? = null
    @Volatile internal var lastFetchedRecentVideosCursor: String? = null
    /**
     * Starts at zero and can be incremented from several threads without locking.
     */
    private val feedFetchGeneration = AtomicLong(0L)

    /**
     * Resolved through Koin on first access.
     */
    private val postSavesCache: PostSavesCache by inject()
    private val wishListFetcher: WishListFetcher by inject()

    var isFetchingRecentPosts: Boolean by mutableStateOf(false)
    var isFetchingRecentVideos: Boolean by mutableStateOf(false)
    var isFetchingRecentProducts: Boolean by mutableStateOf(false)
    var hasLoadedProductsTabData: Boolean by mutableStateOf(false)
    var hasLoadedVideosTabData: Boolean by mutableStateOf(false)

    /**
     * MainScope pairs a SupervisorJob with Dispatchers.Main, so each scope can be cancelled
     * separately.
     */
    val vmScope: CoroutineScope = MainScope()
    val profileEditsScope: CoroutineScope = MainScope()

}
