package com.cyrorio.liketoknowit.compose.posts

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.LifecycleOwner
import api.activities.UserActivitiesVM
import api.comments.CommentCountStore
import api.posts.Posts
import com.cyrorio.liketoknowit.compose.discoverv2.DiscoverFeedSelection
import com.cyrorio.liketoknowit.compose.following.PostEngagementTracker
import com.cyrorio.liketoknowit.compose.following.reactions.PostReactionVM
import com.cyrorio.liketoknowit.compose.following.viewmodels.ActivityVM
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.influencercarousel.delegates.NotifyDelegate
import com.cyrorio.liketoknowit.likes.ui.LikesViewModel
import com.cyrorio.liketoknowit.likes.ui.PostSavesCache
import com.cyrorio.liketoknowit.wishcollection.api.WishListFetcher
import common.api.Api
import common.extensions.KotlinExtensions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import models.Meta
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class FetchPosts(
    private val alsoFetchLikes: Boolean,
    private val alsoFetchWishes: Boolean,
    private val alsoFetchProducts: Boolean,
    private val createExactSimilar: Boolean,
    private val owner: LifecycleOwner,
    /** Whether to also hydrate aggregate like counts for the fetched posts. */
    private val alsoHydrateAggregateLikeCounts: Boolean = false,
    /** Whether to show all of a post's products. */
    private val showAllProducts: Boolean = false
) : KoinComponent {
    companion object {
        const val DEFAULT_USER_ACTIVITIES_LIMIT = 20
        /** Page size for the for-you feed. */
        const val FOR_YOU_PAGE_SIZE = 10
        /** Maximum number of retries after an empty first fetch. */
        const val MAX_FIRST_FETCH_EMPTY_RETRIES = 3
        /** Base delay between retries after an empty first fetch. */
        const val FIRST_FETCH_EMPTY_RETRY_BASE_DELAY_MS = 1500L
        /** Maximum number of attempts to materialize a page. */
        private const val MATERIALIZE_MAX_ATTEMPTS = 8
    }
    private val api by inject<Api>()
    private val postsApi: Posts = api.posts
    private val wishListFetcher by inject<WishListFetcher>()
    private val ltksRepository by inject<LtksRepository>()
    private val likesViewModel by inject<LikesViewModel>()
    private val postReactionVM by inject<PostReactionVM>()
    private val postSavesCache by inject<PostSavesCache>()
    private val commentCountStore by inject<CommentCountStore>()
    lateinit var newActivities: UserActivitiesVM
    var excludeHeroImages: Set<String> = emptySet() // hero image urls to cross-check against
    var ltkHeroImageStates = mutableStateListOf<PostState>()
    var newPosts = mutableStateListOf<LtkWithPublisher>()
    lateinit var notifyDelegate: NotifyDelegate
    var meta = Meta()
    var sizeBefore = 0
    /** When true, fetch through the single-interest entry point. */
    var useSingleInterestEntryPoint: Boolean = false
    var isBanditMode: Boolean = false
    /** True once the bandit feed has reached its end. */
    private var banditReachedEnd: Boolean = false
    var isFirstFetch = true
    /** Elapsed-realtime deadline for retrying empty first fetches. */
    private var emptyRetryDeadlineElapsedRealtimeMs: Long = 0L
    /** Keeps pull-to-refresh keyed work distinct even when segment and mode are unchanged. */
    private var fetchGeneration: Int = 0
    /** How many times an empty first fetch has been retried. */
    internal var firstFetchEmptyRetryCount: Int = 0
    var interestId: String? = null
    /**
     * Any change in these four values marks an in-flight fetch as stale.
     */
    internal fun currentFetchSignature(): FetchSignature =
        FetchSignature(
            fetchGeneration,
            interestId,
            isBanditMode,
            useSingleInterestEntryPoint
        )

    /** True once an uncached first page has come back empty. */
    private var uncachedEmptyFirstPageConfirmed: Boolean = false
    /** True while an empty first fetch is being retried. */
    var isRetryingEmptyFetch = mutableStateOf(false)
    fun onRefresh() {
        // A fresh Meta starts paging from the first page again; any cursor left here would make
        // the next fetch continue the old feed.
        meta = Meta()
        isFirstFetch = true
        firstFetchEmptyRetryCount = 0
        emptyRetryDeadlineElapsedRealtimeMs = 0L
        uncachedEmptyFirstPageConfirmed = false
        // Reset so the next fetch is not treated as the end of the feed.
        banditReachedEnd = false
        isRetryingEmptyFetch.value = false
        // Bumping the generation changes currentFetchSignature even when interestId and both mode
        // flags are unchanged, so in-flight work started before the refresh reports itself stale.
        fetchGeneration++
        ltkHeroImageStates.clear()
        newPosts.clear()
        // Engagement tracking is only cleared in bandit mode, matching isDone, which relies on
        // banditReachedEnd instead of the page cursor.
        if (isBanditMode) {
            PostEngagementTracker.clearForRefresh()
        }
    }
    /** True when the bandit feed has reached its end. */
    fun getBanditReachedEnd(): Boolean = banditReachedEnd
    /**
     * In bandit mode the end is tracked by a flag; otherwise the feed is done when meta.next is
     * null or blank, so a fresh Meta with no next also reads as done.
     */
    fun isDone(): Boolean = if (isBanditMode) {
        banditReachedEnd
    } else {
        with(KotlinExtensions) { meta.next?.nullIfBlank() } == null
    }
    /**
     * Runs entirely on Dispatchers.IO; callers may pass their own isStale to override the
     * signature check.
     */
    suspend fun fetchUserActivities(
        uiItems: SnapshotStateList<ActivityVM>,
        featuredPosts: Boolean = false,
        isFetching: MutableState<Boolean>,
        isVisible: MutableState<Boolean>,
        notifyDelegate: NotifyDelegate,
        isStale: (() -> Boolean)? = null
    ) = withContext(Dispatchers.IO) {
        // Runs before the signature is captured, so the delegate and list are set for this call
        // even if the fetch is later dropped.
        initUserActivities(uiItems, notifyDelegate)
        val fetchSignature = currentFetchSignature()
        // When no isStale is given, the fetch counts as stale once the signature captured here no
        // longer matches, e.g. after onRefresh bumps fetchGeneration or interestId or either mode
        // flag changes mid-flight.
        val staleCheck = isStale ?: { currentFetchSignature() != fetchSignature }
        fetchUserActivities(
            featuredPosts = featuredPosts,
            isFetching = isFetching,
            isVisible = isVisible,
            isStale = staleCheck
        )
        // Checked after the inner fetch returns so results started under an older signature are
        // never processed into uiItems.
        if (staleCheck()) {
            Timber.d(
                "fetchUserActivities: dropping stale activities fallback — segment/config changed while in flight"
            )
            // Still notify completion for the dropped fetch.
            notifyComplete(emptyList<ActivityVM>())
            return@withContext
        }
        processPosts(uiItems)
    }
    suspend fun fetchFeaturedPosts(
        isFetching: MutableState<Boolean>,
        notifyDelegate: NotifyDelegate
    ) {
        // Featured posts go through the discover feed with the global featured selection rather
        // than the activities path.
        fetchDiscoverFeed(isFetching, notifyDelegate, DiscoverFeedSelection.GlobalFeatured)
    }
}
