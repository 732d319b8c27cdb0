package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.publisher_flow.createpost.Post
import com.cyrorio.liketoknowit.publishers.blockprofile.filterBlocked
import com.cyrorio.liketoknowit.utilities.GsonRs
import com.cyrorio.liketoknowit.wishcollection.api.applySavedPostIdsFromServer
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import models.socialproof.PostStatsResponse
import org.koin.core.component.KoinComponent
import timber.log.Timber

class CreatorShopHydrationVM : KoinComponent {

    private val vmScope = CoroutineScope(Dispatchers.IO)
    private val feedFetchGeneration = AtomicLong(0)

    val recentPosts: MutableState<PostsResponse?> = mutableStateOf(null)
    val recentPostsList: SnapshotStateList<Post> = mutableStateListOf()
    private var consecutiveRecentFetchFailures: Int = 0

    enum class TrendingFetchShortCircuitReason {
        IN_FLIGHT,
        SAME_CURSOR
    }

    fun fetchRecentPosts() {
        // Stop fetching after three consecutive failures.
        if (consecutiveRecentFetchFailures >= 3) {
            Timber.d("[ANDROID-1682] short-circuit fetchRecentPosts reason=FAILURE_CAP failures=$consecutiveRecentFetchFailures")
            return
        }
        val cursor = recentPosts.value?.meta?.next
        val skipReason = shouldShortCircuitRecentFetch(cursor, lastFetchedRecentCursor, isFetchingRecentPosts)
        if (skipReason != null) {
            Timber.d("[ANDROID-1682] short-circuit fetchRecentPosts reason=$skipReason cursor=$cursor")
            return
        }
        // Claims the in-flight flag on the caller's thread before launching, so a second call made
        // before the coroutine starts is short-circuited.
        if (!isFetchingRecentPosts) {
            isFetchingRecentPosts = true
            val genAtLaunch = feedFetchGeneration.get()
            vmScope.launch {
                try {
                    creatorId.value?.let { creatorId ->
                        val nextCursor = recentPosts.value?.meta?.next
                        val json = api.search.fetchInitialPostsForCreatorShopUsingPostsEndPoint(
                            creatorId = creatorId,
                            cursor = nextCursor ?: "",
                            useNetworkCache = IsFeatureFlag.useNetworkCache()
                        )
                        val postsResp: PostsResponse = GsonRs.gsonRs.fromJson(json, PostsResponse::class.java).let {
                            filterBlocked(it)
                        }
                        val ids = postsResp.posts
                            ?.mapNotNull { it?.id }
                            .orEmpty()
                        // Bails out before any stats or likes are loaded when a newer generation
                        // began while this page was being parsed, so a superseded fetch does no
                        // further network work.
                        if (isStaleFeedFetchGeneration(genAtLaunch)) return@launch
                        var statsRespHolder: PostStatsResponse? = null
                        var likedHolder: List<String> = emptyList()
                        if (ids.isNotEmpty()) {
                            // Loads post stats and liked post ids for the fetched page in parallel.
                            coroutineScope {
                                loadPostStatsAndLikes(
                                    { statsRespHolder = it },
                                    { likedHolder = it },
                                    this@CreatorShopHydrationVM,
                                    ids
                                )
                            }
                        }
                        // Checked again after the parallel stats and likes load, since that
                        // suspension is where a reset is most likely to land; stale stats are not
                        // written into recentPostsStats.
                        if (isStaleFeedFetchGeneration(genAtLaunch)) return@launch
                        statsRespHolder?.postStats?.let {
                            applyPostStatsToTarget(it, recentPostsStats)
                        }
                        applySavedPostIdsFromServer(postSavesCache, likedHolder)
                        if (likedHolder.isNotEmpty()) {
                            onLikedPostsResolved.invoke(likedHolder)
                        }
                        // Third check sits just before the feed state is mutated, so posts from a
                        // superseded fetch are never appended after a reset.
                        if (isStaleFeedFetchGeneration(genAtLaunch)) return@launch
                        // When posts already exist the page is appended to the current response in
                        // place; otherwise the response replaces it, which also covers the first
                        // page with a null value.
                        if (!recentPosts.value?.posts.isNullOrEmpty()) {
                            recentPosts.value?.appendInPlace(postsResp)
                        } else {
                            recentPosts.value = postsResp
                        }
                        recentPostsList.addAll(postsResp.posts.orEmpty())
                        // Records the cursor that was requested, not the next one, so
                        // shouldShortCircuitRecentFetch can skip asking for the same page twice.
                        lastFetchedRecentCursor = nextCursor
                        consecutiveRecentFetchFailures = 0
                    }
                } catch (ex: Exception) {
                    Timber.d("fetchRecentPosts -> error: ${ex.message}")
                    // Counted toward the cap of three checked at the top; only a successful page
                    // resets it to zero.
                    consecutiveRecentFetchFailures++
                } finally {
                    // Clears the in-flight flag only if this job's generation is still current, so
                    // a stale job cannot clear the flag of a newer fetch.
                    endFeedFetchJobIfCurrent(genAtLaunch) { isFetchingRecentPosts = false }
                }
            }
        }
    }

    @Volatile
    internal var lastFetchedRecentCursor: String? = null
}
