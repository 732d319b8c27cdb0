/*
 * Loads feed pages from user activities, the discover feed, bandit recommendations or a list of
 * liked posts, and turns each page into hero-image states, product carousels and hydrated like,
 * wish, comment and follower data. Each fetch records the delegate and starting list size, then
 * stores the parsed page in newActivities. processPosts then builds states from it, swaps
 * carousels into the caller's list and reports the sizes. A FetchSignature taken before each
 * request is compared after every network wait, and onRefresh bumps its generation, so late
 * responses are dropped. Network work runs on Dispatchers.IO, and Compose flags are written on the
 * main thread.
 */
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
import com.cyrorio.liketoknowit.utilities.mappers.toPostV3
import common.extensions.KotlinExtensions.nullIfBlank
import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.discover.model.needsRealProductImageHydration
import api.activities.BanditRecommendationsRequest
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.publishers.blockprofile.filterBlocked
import com.cyrorio.liketoknowit.utilities.networking.LowDataPagination
import android.os.SystemClock
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import com.cyrorio.liketoknowit.account.User
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.app.KotlinExtensions.nullIfFalse
import com.cyrorio.liketoknowit.compose.brands.brandbreaker.viemodels.BreakerType
import com.cyrorio.liketoknowit.compose.brands.brandprofile.createLtkHeroImageState
import com.cyrorio.liketoknowit.compose.following.ExactSimilarProducts
import com.cyrorio.liketoknowit.compose.following.viewmodels.ExactSimilarProductsVM
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.LtkHeroImageVM
import com.cyrorio.liketoknowit.compose.productcarousel.viewmodels.ProductCarouselVM
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.getProductItemVM
import com.cyrorio.liketoknowit.notify.NotifyType
import common.extensions.KotlinExtensions.nullIfEmpty
import models.PostV3
import androidx.compose.runtime.toMutableStateList
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.carousel.viewmodels.CarouselVM
import com.cyrorio.liketoknowit.compose.following.ExactSimilarProductItemContent
import com.cyrorio.liketoknowit.compose.following.viewmodels.SimilarProductVM
import com.cyrorio.liketoknowit.compose.lazyitem.interfaces.ILazyItem
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.productcarousel.viewholders.ProductCarouselComposableViewHolder
import com.cyrorio.liketoknowit.compose.recommendedcarousel.viewmodels.RecommendedCarouselVM
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.wishcollection.api.hydrateSavedWishStateForProducts
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import java.util.UUID
import models.flows.followinglistflow.FollowingFollowerType
import models.flows.followinglistflow.FollowingListFlow
import androidx.compose.runtime.snapshots.Snapshot
import com.cyrorio.liketoknowit.discover.model.isUsingCatalogProductImageFallback
import java.util.ConcurrentModificationException
import models.ProductDetails

/**
 * alsoFetchLikes and alsoFetchWishes gate the hydration in fetchFollowsWishesLikes and
 * hydrateWishesForPosts. alsoFetchProducts adds the product includes to the activities request.
 * createExactSimilar gates carousel building in getExactSimilarProducts. owner is handed to every
 * product item content that getExactSimilarProductItemContent builds.
 */
class FetchPosts(
    private val alsoFetchLikes: Boolean,
    private val alsoFetchWishes: Boolean,
    private val alsoFetchProducts: Boolean,
    val createExactSimilar: Boolean,
    val owner: LifecycleOwner,
    /** Whether to also hydrate aggregate like counts for the fetched posts. */
    private val alsoHydrateAggregateLikeCounts: Boolean = false,
    /** Whether to show all of a post's products. */
    val showAllProducts: Boolean = false
) : KoinComponent {
    companion object {
        /**
         * Base page size for the activities request; fetchUserActivities passes it through
         * LowDataPagination.halveIfSlow before sending.
         */
        const val DEFAULT_USER_ACTIVITIES_LIMIT = 20
        /** Page size for the for-you feed. */
        const val FOR_YOU_PAGE_SIZE = 10
        /** Maximum number of retries after an empty first fetch. */
        const val MAX_FIRST_FETCH_EMPTY_RETRIES = 3
        /** Base delay between retries after an empty first fetch. */
        const val FIRST_FETCH_EMPTY_RETRY_BASE_DELAY_MS = 1500L
        /** Maximum number of attempts to materialize a page. */
        private const val MATERIALIZE_MAX_ATTEMPTS = 8
        /**
         * Patch [products] from hydrated [fetchedDetails] rows.
         */
        internal fun mergeHydratedProductImages(
            products: List<Product>,
            fetchedDetails: List<ProductDetails>,
        ) {
            // Keys the fetched rows by stripped legacy id, so a product's productDetailsId and a
            // row id written in different legacy forms still meet. When two rows strip to the same
            // key, associateBy keeps the later one.
            val byStrippedLegacyId = fetchedDetails.associateBy { KotlinExtensions.getStrippedLegacyId(it.id) }
            // Products with no productDetailsId, or with no matching fetched row, are left
            // untouched.
            products.forEach { product ->
                val key = product.productDetailsId ?: return@forEach
                val details = byStrippedLegacyId[KotlinExtensions.getStrippedLegacyId(key)] ?: return@forEach
                // The details object is attached even when the product keeps its existing image.
                product.productDetails = details
                // The image is replaced only when the fetched image is non-blank and the product
                // has no image or shows the catalog fallback. For example, a blank product image
                // with fetched "a.jpg" becomes "a.jpg", while a product with its own non-fallback
                // image keeps it.
                if (!details.imageUrl.isNullOrBlank() && (product.imageUrl.isNullOrBlank() || product.isUsingCatalogProductImageFallback())) {
                    product.imageUrl = details.imageUrl
                }
            }
        }

        /**
         * Same tolerant copy as materializeListTolerant, typed for posts, with eight attempts by
         * default.
         */
        fun materializePostsTolerant(
            posts: List<LtkWithPublisher>,
            maxAttempts: Int = 8
        ): List<LtkWithPublisher>? {
            return materializeListTolerant(posts, maxAttempts)
        }

        /**
         * Copies [items] inside a read-only snapshot, retrying up to [maxAttempts] times when the
         * copy races with a concurrent modification. Returns null if every attempt failed.
         */
        internal fun <T> materializeListTolerant(
            items: List<T>,
            maxAttempts: Int = 8
        ): List<T>? {
            // Each attempt copies the list inside a fresh read-only snapshot. A copy that collides
            // with a concurrent writer throws ConcurrentModificationException or
            // IndexOutOfBoundsException, is swallowed and retried. Any other exception propagates
            // after the snapshot is disposed.
            repeat(maxAttempts) {
                var copied: List<T>? = null
                val snapshot = Snapshot.takeSnapshot()
                try {
                    // For a SnapshotStateList, reading inside the entered snapshot sees one
                    // consistent state of the list. A plain list is copied as it stands at that
                    // moment.
                    copied = snapshot.enter { ArrayList(items) }
                } catch (_: ConcurrentModificationException) {
                } catch (_: IndexOutOfBoundsException) {
                } finally {
                    // Disposing in finally releases the snapshot on success and on every caught or
                    // uncaught failure, so no attempt leaks it.
                    snapshot.dispose()
                }
                copied?.let { return it }
                // Yields the thread between failed attempts to give the competing writer a chance
                // to finish before the next copy.
                Thread.yield()
            }
            return null
        }

        /**
         * Flattens the products of every post into a map keyed by product id. The later product
         * wins on a duplicate id, and the map is empty when the tolerant copy fails.
         */
        internal fun snapshotProductMap(posts: List<LtkWithPublisher>): Map<String, Product> {
            val snapshot = materializePostsTolerant(posts) ?: return emptyMap()
            return snapshot.flatMap { it.products?.toList() ?: emptyList() }.associateBy { it.id }
        }
    }
    /**
     * Injected lazily through Koin. Reading api while initialising postsApi resolves it as soon as
     * an instance is built.
     */
    val api by inject<Api>()
    val postsApi: Posts = api.posts
    private val wishListFetcher by inject<WishListFetcher>()
    private val ltksRepository by inject<LtksRepository>()
    private val likesViewModel by inject<LikesViewModel>()
    private val postReactionVM by inject<PostReactionVM>()
    /**
     * Saved state and like counts per LTK id. fetchFollowsWishesLikes marks liked posts saved here
     * and reads counts back.
     */
    val postSavesCache by inject<PostSavesCache>()
    private val commentCountStore by inject<CommentCountStore>()
    /**
     * Replaced by each fetch before the page is processed. Reading it before the first fetch
     * assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var newActivities: UserActivitiesVM
    /**
     * Consumed by the next createHeroImageStates call. That call drops posts whose hero image is
     * in this set and then resets it to empty, so an exclusion applies to one page only.
     */
    var excludeHeroImages: Set<String> = emptySet() // hero image urls to cross-check against
    /**
     * Accumulates one PostState per distinct post across all pages and is cleared only by
     * onRefresh. It drives id de-duplication, likes and aggregate-count hydration, and tells the
     * empty-fetch cascade whether any content has arrived.
     */
    var ltkHeroImageStates = mutableStateListOf<PostState>()
    /**
     * Holds only the current page's posts. createHeroImageStates clears and refills it, and
     * product images, wishes and carousels then read it.
     */
    var newPosts = mutableStateListOf<LtkWithPublisher>()
    /**
     * Set by initUserActivities or createPostsForLikes. notifyFetchComplete needs it set before
     * any completion is reported.
     */
    lateinit var notifyDelegate: NotifyDelegate
    /**
     * Pagination state of the activities feed. Its next cursor is sent with the following request,
     * and isDone treats a null or blank cursor as the end outside bandit mode.
     */
    var meta = Meta()
    /**
     * List size captured when a fetch starts. It is reported as the "before" size to notifyChange,
     * so the delegate sees the growth from here to the final size.
     */
    var sizeBefore = 0
    /** When true, fetch through the single-interest entry point. */
    var useSingleInterestEntryPoint: Boolean = false
    /**
     * Makes isDone follow banditReachedEnd, turns off the network cache for activity requests, and
     * makes onRefresh clear the engagement tracker. It is also part of FetchSignature.
     */
    var isBanditMode: Boolean = false
    /** True once the bandit feed has reached its end. */
    private var banditReachedEnd: Boolean = false
    /**
     * True until a response has been parsed. While true, fetchForYou treats an empty or failed
     * page as eligible for the empty-first-fetch recovery.
     */
    var isFirstFetch = true
    /** Elapsed-realtime deadline for retrying empty first fetches. */
    var emptyRetryDeadlineElapsedRealtimeMs: Long = 0L
    /** Keeps pull-to-refresh keyed work distinct even when segment and mode are unchanged. */
    private var fetchGeneration: Int = 0
    /** How many times an empty first fetch has been retried. */
    internal var firstFetchEmptyRetryCount: Int = 0
    /**
     * Chooses between the home, interest and single-interest bandit requests. Changing it makes
     * any in-flight response stale through FetchSignature.
     */
    var interestId: String? = null
    /**
     * Captured before a request and compared afterwards, so a change to any of the four fields
     * marks the response stale. For example, onRefresh moving the generation from 3 to 4 makes a
     * response requested under 3 unequal, and it is dropped.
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
    /** True while a reload of an empty feed shows its loading state. */
    val isLoading = mutableStateOf(false)
    /** True when the last fetch failed; [errorMessage] tells why. */
    val error = mutableStateOf(false)
    /**
     * Within this class, error and errorMessage are only reset, in
     * finishBanditFetchWithoutContent.
     */
    val errorMessage = mutableStateOf<String?>(null)
    /** Receives the activities of a page when they are complete. */
    var notifyCompleteActivities: ((UserActivitiesVM) -> Unit)? = null
    /** The UI list the empty-first-fetch cascade fills; its reloads add their posts to it. */
    private var reloadTarget: SnapshotStateList<ActivityVM>? = null
    /** Lets only one cascade reload at a time write the page state and the post lists. */
    private val reloadMutex = Mutex()

    /** Shows that an empty first page is being fetched again. */
    private fun prepareEmptyFirstFetchRetry() {
        // Called on the main thread before the probe cascade starts, so the UI can show that an
        // empty first page is being retried.
        isRetryingEmptyFetch.value = true
    }

    /** The bandit feed gave nothing; user activities are fetched instead of retrying it. */
    private fun prepareActivitiesFallback() {
        // Callers run this on the main thread just before falling back to user activities.
        isRetryingEmptyFetch.value = false
    }

    /** An appended bandit page brought posts, so no empty-fetch retry is running any more. */
    private fun appendedPostsReady() {
        isRetryingEmptyFetch.value = false
    }

    /** The bandit feed has no more pages. */
    private fun finishBanditEnd(isFetching: MutableState<Boolean>) {
        // Callers run this on the main thread. After it, isDone returns true in bandit mode until
        // onRefresh resets the flag.
        banditReachedEnd = true
        isFetching.value = false
        isRetryingEmptyFetch.value = false
    }

    /**
     * One reload of an empty feed within [timeoutMs]: a bandit page with posts is shown in the
     * cascade's list. True when such a page came; [showUiLoading] shows the loading state meanwhile.
     */
    private suspend fun tryReloadFeedAfterEmpty(showUiLoading: Boolean, timeoutMs: Long): Boolean {
        // With no list registered by maybeRetryEmptyFirstFetch, no probe runs and the reload
        // counts as failed.
        val items = reloadTarget ?: return false
        // Loading is shown only when the caller asks, which the cascade does while the feed is
        // visible.
        if (showUiLoading) withContext(Dispatchers.Main) { isLoading.value = true }
        return try {
            // A probe still running at the deadline is cancelled. withTimeoutOrNull then yields
            // null, which becomes false.
            withTimeoutOrNull(timeoutMs) {
                val page = probeBanditPageForCascade()
                // A null or empty page leaves newActivities and every list untouched.
                if (page?.posts.isNullOrEmpty()) {
                    false
                } else {
                    // Probes overlap in time, and processPosts reads newActivities and newPosts.
                    // The lock keeps two successful probes from interleaving those writes.
                    reloadMutex.withLock {
                        // The page is known to be non-null here because the empty check above
                        // returned first.
                        newActivities = page!!
                        newActivities.inflatePosts()
                        processPosts(items)
                    }
                    true
                }
            } ?: false
        } finally {
            // NonCancellable lets the loading flag clear even when this probe is cancelled, for
            // example by cancelChildren after another probe wins.
            if (showUiLoading) withContext(NonCancellable + Dispatchers.Main) { isLoading.value = false }
        }
    }
    /**
     * Resets pagination, retry and end-of-feed state for pull-to-refresh, and drops accumulated
     * hero states and page posts. Call it before the next fetch so that fetch starts from the
     * first page.
     */
    fun onRefresh() {
        meta = Meta()
        isFirstFetch = true
        firstFetchEmptyRetryCount = 0
        emptyRetryDeadlineElapsedRealtimeMs = 0L
        uncachedEmptyFirstPageConfirmed = false
        // Reset so the next fetch is not treated as the end of the feed.
        banditReachedEnd = false
        isRetryingEmptyFetch.value = false
        // Bumping the generation changes currentFetchSignature, so every fetch still in flight
        // sees its response as stale and discards it.
        fetchGeneration++
        ltkHeroImageStates.clear()
        newPosts.clear()
        // The engagement tracker is cleared only in bandit mode, since only the bandit requests
        // send its seen posts and engagements.
        if (isBanditMode) {
            PostEngagementTracker.clearForRefresh()
        }
    }
    /** True when the bandit feed has reached its end. */
    fun getBanditReachedEnd(): Boolean = banditReachedEnd
    /**
     * In bandit mode the end comes only from banditReachedEnd. Otherwise the feed is done when
     * meta.next is null or blank; for example, next = "" counts as done.
     */
    fun isDone(): Boolean = if (isBanditMode) {
        banditReachedEnd
    } else {
        with(KotlinExtensions) { meta.next?.nullIfBlank() } == null
    }
    /**
     * Runs the private activities fetch on IO and then processes the page into uiItems. The caller
     * may pass its own staleness test; fetchForYou does, tying it to the bandit request's
     * signature.
     */
    suspend fun fetchUserActivities(
        uiItems: SnapshotStateList<ActivityVM>,
        featuredPosts: Boolean = false,
        isFetching: MutableState<Boolean>,
        isVisible: MutableState<Boolean>,
        notifyDelegate: NotifyDelegate,
        isStale: (() -> Boolean)? = null
    ) = withContext(Dispatchers.IO) {
        initUserActivities(uiItems, notifyDelegate)
        // The signature is taken after initUserActivities but before any network call, so the
        // default stale check compares against the state at entry.
        val fetchSignature = currentFetchSignature()
        val staleCheck = isStale ?: { currentFetchSignature() != fetchSignature }
        fetchUserActivities(
            featuredPosts = featuredPosts,
            isFetching = isFetching,
            isVisible = isVisible,
            isStale = staleCheck
        )
        // Checked again after the fetch returns, so a change during the request skips processing.
        // The delegate is then told about zero items instead of the page.
        if (staleCheck()) {
            Timber.d(
                "fetchUserActivities: dropping stale activities fallback — segment/config changed while in flight"
            )
            // Still notify completion for the dropped fetch.
            notifyComplete(emptyList<ActivityVM>())
            return@withContext
        }
        // Runs even when the fetch failed and left an empty newActivities, so the caller is still
        // notified with the current list.
        processPosts(uiItems)
    }
    suspend fun fetchFeaturedPosts(
        isFetching: MutableState<Boolean>,
        notifyDelegate: NotifyDelegate
    ) {
        // Same as passing a null or blank hashtag to the overload that takes a hashtag.
        fetchDiscoverFeed(isFetching, notifyDelegate, DiscoverFeedSelection.GlobalFeatured)
    }

    suspend fun fetchDiscoverFeed(
        isFetching: MutableState<Boolean>,
        notifyDelegate: NotifyDelegate,
        hashtagSansHash: String? = null,
    ) {
        // A null or blank hashtag selects the global featured feed. For example, "" gives
        // GlobalFeatured and "summer" gives Hashtag("summer"); the tag is expected without its
        // leading '#'.
        val selection =
            if (hashtagSansHash.isNullOrBlank()) DiscoverFeedSelection.GlobalFeatured
            else DiscoverFeedSelection.Hashtag(hashtagSansHash)
        fetchDiscoverFeed(isFetching, notifyDelegate, selection)
    }

    suspend fun fetchDiscoverFeed(
        isFetching: MutableState<Boolean>,
        notifyDelegate: NotifyDelegate,
        selection: DiscoverFeedSelection,
    ) {
        // A fresh, empty list is used here, so sizeBefore is recorded as 0 for every discover
        // fetch.
        val uiItems = mutableStateListOf<ActivityVM>()
        initUserActivities(uiItems, notifyDelegate)
        try {
            withContext(Dispatchers.IO) {
                sizeBefore = uiItems.size
                // fetchDiscoverFeedRequest receives this instance, the new list and the fetching
                // flag.
                fetchDiscoverFeedRequest(selection, this@FetchPosts, uiItems, isFetching)
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown untouched so structured concurrency can unwind. The flag is
            // still reset in finally.
            throw e
        } catch (e: Exception) {
            // Other failures are logged with the selection and rethrown, so the caller sees the
            // error rather than an empty page.
            Timber.e(e, "fetchDiscoverFeed failed selection=%s", selection)
            throw e
        } finally {
            // Always reset the fetching flag on the main thread, even when cancelled
            withContext(NonCancellable + Dispatchers.Main) {
                isFetching.value = false
            }
        }
    }

    /**
     * Builds hero states and hydration for an already loaded list of liked posts, without a
     * network page fetch. Completion goes to notifyCompleteActivities rather than through the
     * NotifyDelegate.
     */
    suspend fun createPostsForLikes(
        ltksWithPublisher: List<LtkWithPublisher>,
        notifyDelegate: NotifyDelegate
    ) {
        withContext(Dispatchers.IO) {
            this@FetchPosts.notifyDelegate = notifyDelegate
            // Here sizeBefore is the number of liked posts passed in, not the size of a UI list.
            sizeBefore = ltksWithPublisher.size

            // Convert LtkWithPublisher to PostV3
            val posts = ltksWithPublisher.map { ltk ->
                ltk.toPostV3()
            }

            // Create UserActivitiesVM with posts
            newActivities = UserActivitiesVM()
            // Must be set before createHeroImageStates, which pairs each LtkWithPublisher with
            // newActivities.posts at the same index.
            newActivities.posts = posts

            // Marks the first fetch as done, so a later fetchForYou on this instance is not
            // treated as a first page.
            isFirstFetch = false
            createHeroImageStates(ltksWithPublisher)
            fetchFollowsWishesLikes()
            if (alsoHydrateAggregateLikeCounts) {
                // Blank LTK ids are dropped before the counts are requested.
                val ids =
                    ltksWithPublisher
                        .mapNotNull { it.ltk.id.nullIfBlank() }
                hydrateAggregateLikeCountsForPostIds(ids)
            }
            notifyComplete(newActivities)
            posts
        }
    }

    /**
     * The order matters. createHeroImageStates fills newPosts from newActivities, and the image,
     * wish and carousel steps then read newPosts. The follower, like and wish pass reads all
     * accumulated hero states. The brand breaker is marked after carousels are swapped in, and
     * notification comes last so it reports the final list size.
     */
    internal suspend fun processPosts(uiItems: SnapshotStateList<ActivityVM>) {
        withContext(Dispatchers.IO) {
            createHeroImageStates()
            hydrateProductImages()
            hydrateWishesForPosts(newPosts)
            getExactSimilarProducts(uiItems)
            fetchFollowsWishesLikes()
            if (alsoHydrateAggregateLikeCounts) {
                val postIds = newPosts
                    .mapNotNull { KotlinExtensions.nullIfBlank(it.ltk.id) }
                    .distinct()
                hydrateAggregateLikeCountsForPostIds(postIds)
            }

            // Runs after the carousel swap so the breaker flag is set on the item now in place.
            identifyBrandBreaker(uiItems)

            notifyComplete(uiItems)
        }
    }

    private suspend fun hydrateProductImages() {
        // Limits hydration to the current page's posts.
        hydrateProductImages(newPosts)
    }

    /**
     * Fetches product details for the products whose images still need hydrating and
     * applies the real images on the main thread.
     */
    internal suspend fun hydrateProductImages(posts: List<LtkWithPublisher>) {
        // Collects every product on the given posts that still needs its real image; the test is
        // needsRealProductImageHydration.
        val productsNeedingImageFix = posts.flatMap { post -> post.products.orEmpty() }
            .filter { product -> product.needsRealProductImageHydration() }
        if (productsNeedingImageFix.isEmpty()) return

        // Requests each productDetailsId once. Products without one cannot be matched and are
        // skipped.
        val numericIds = productsNeedingImageFix
                .mapNotNull { product -> product.productDetailsId }
                .distinct()
        if (numericIds.isEmpty()) return

        var idsWithRealImages: List<ProductDetails> = emptyList()
        // Only the list the callback has stored by the time this call returns is used. If none was
        // stored, nothing is changed.
        Product().fetchProductDetails(numericIds, { products -> idsWithRealImages = products })
        if (idsWithRealImages.isEmpty()) return

        // Image URLs are written on the main thread, since products may already be shown.
        withContext(Dispatchers.Main) {
            // Ids are compared exactly here, whereas mergeHydratedProductImages compares stripped
            // legacy ids.
            productsNeedingImageFix.forEach { product ->
                val pid = product.productDetailsId ?: return@forEach
                // Takes the first non-blank image among fetched details with a matching id;
                // products without one keep their current image.
                val thumb =
                    idsWithRealImages.asSequence()
                        .filter { item ->item.id == pid }
                        .mapNotNull { item -> KotlinExtensions.nullIfBlank(item.imageUrl) }
                        .firstOrNull()
                if (!thumb.isNullOrBlank()) {
                    product.imageUrl = thumb
                }
            }
        }
    }

    /**
     * Fetches the "For You" feed from bandit recommendations. Empty pages and failures fall back
     * to activities or to an empty-first-fetch retry, depending on interest-led discovery.
     */
    suspend fun fetchForYou(
        uiItems: SnapshotStateList<ActivityVM>,
        isFetching: MutableState<Boolean>,
        isVisible: MutableState<Boolean>,
        notifyDelegate: NotifyDelegate,
    ) {
        withContext(Dispatchers.IO) {
            Timber.d("fetchForYou: bandit recommendations")
            initUserActivities(uiItems, notifyDelegate)
            // Tells an append to visible content apart from a first page. Only an append can mark
            // the bandit stream as ended.
            val hadPriorPosts = uiItems.isNotEmpty()
            // The recovery stays allowed after the first page while a cascade has set
            // firstFetchEmptyRetryCount. For example, the first call is allowed through
            // isFirstFetch. After content arrives and the count is reset to 0, later empty pages
            // are not allowed.
            val retryEmptyFirstFetchAllowed = isFirstFetch || firstFetchEmptyRetryCount > 0
            // Captured before any suspension so every later check compares against the routing in
            // force when the request was built.
            val requestSignature = currentFetchSignature()
            // Stays 0 when the request fails before the queued engagements are drained.
            var piggybackToken = 0L
            try {
                // Asks for 10 posts, passed through LowDataPagination.halveIfSlow so slow
                // connections get a smaller page.
                val pageSize = LowDataPagination.halveIfSlow(10)
                // A local copy keeps the branch choice and the request on the same interest id
                // even if the property changes meanwhile.
                val interestId = this@FetchPosts.interestId
                // Takes the queued engagements together with a token. The token acknowledges the
                // batch after the request returns, or puts it back in the queue when the request
                // throws.
                val drainResult = PostEngagementTracker.popQueuedEngagementsWithToken()
                piggybackToken = drainResult.token
                val piggybackEngagements = drainResult.engagements
                // An interest id with useSingleInterestEntryPoint selects the single-interest
                // request, and an interest id alone selects the interest feed. Without an interest
                // id the home feed is used, whatever useSingleInterestEntryPoint says.
                val banditRequest = when {
                    interestId != null && useSingleInterestEntryPoint -> {
                        BanditRecommendationsRequest.forSingleInterestPosts(
                            interestId,
                            PostEngagementTracker.seenPosts(),
                            piggybackEngagements,
                            PostEngagementTracker.previousTab,
                            pageSize,
                        )
                    }
                    interestId != null -> {
                        BanditRecommendationsRequest.forInterestFeed(
                            interestId,
                            PostEngagementTracker.seenPosts(),
                            piggybackEngagements,
                            PostEngagementTracker.previousTab,
                            pageSize,
                        )
                    }
                    else -> {
                        BanditRecommendationsRequest.forHomeFeed(
                            PostEngagementTracker.seenPosts(),
                            piggybackEngagements,
                            PostEngagementTracker.previousTab,
                            pageSize,
                        )
                    }
                }
                val banditAttemptSeenCount = PostEngagementTracker.seenPosts().size
                val json = api.activities.fetchBanditRecommendations(banditRequest)
                // Acknowledged before the stale check, so engagements the server received are not
                // sent again even if the response is then dropped.
                PostEngagementTracker.recordPiggybackFlushCompleted(piggybackToken, piggybackEngagements.size)
                if (currentFetchSignature() != requestSignature) {
                    Timber.d("fetchForYou: dropping stale bandit response — segment/config changed while in flight")
                    finishFetchAsStale(isFetching)
                    return@withContext
                }
                // Posts from blocked profiles are removed by filterBlocked before anything else
                // reads the page.
                newActivities = UserActivitiesVM.fromJsonString(json).filterBlocked()
                // Set as soon as a response parses, so later eligibility for recovery rests only
                // on firstFetchEmptyRetryCount.
                isFirstFetch = false
                withContext(Dispatchers.Main) {
                    // The fetching flag is cleared before hydration, so the rest of this page's
                    // processing does not block the next load.
                    isFetching.value = false
                    isVisible.value = true
                }
                val banditPostIds: List<String> = newActivities.posts?.mapNotNull { it.id }
                    ?: emptyList()
                // Registers the loaded ids with PostEngagementTracker.
                PostEngagementTracker.registerLoadedPosts(banditPostIds)
                val hasAppendedContent = !newActivities.posts.isNullOrEmpty()
                // For an empty page without interest-led discovery, the feed falls back to user
                // activities. With interest-led discovery, the choice is a retry cascade when
                // recovery is allowed, otherwise the end of the feed when content is visible,
                // otherwise a plain finish with no content.
                if (!hasAppendedContent) {
                    val interestLedMode = IsFeatureFlag.interestLedDiscoveryEnabled()
                    // An empty page appended to visible items ends the bandit stream, unless
                    // the first-fetch recovery is still running.
                    val shouldMarkEnd = hadPriorPosts && !retryEmptyFirstFetchAllowed
                    // For example, a second page that comes back empty under visible posts, with
                    // no cascade running, sets banditReachedEnd.
                    if (shouldMarkEnd) {
                        // Set even on the non-interest-led path that falls back to activities
                        // next, so isDone in bandit mode reports the end afterwards.
                        banditReachedEnd = true
                        Timber.d(
                            if (interestLedMode) {
                                "fetchForYou: empty appended bandit page; skipping activities fallback (interest-led discovery); banditReachedEnd=true"
                            } else {
                                "fetchForYou: empty appended bandit page, falling back to activities"
                            },
                        )
                    } else if (hadPriorPosts) {
                        Timber.d("fetchForYou: empty bandit page with non-empty uiItems during first-fetch recovery — not marking banditReachedEnd")
                    }
                    if (!interestLedMode) {
                        if (retryEmptyFirstFetchAllowed) {
                            withContext(Dispatchers.Main) {
                                prepareActivitiesFallback()
                            }
                        }
                        // The fallback carries the bandit request's own stale test, so a refresh
                        // during the activities call drops its result too.
                        fetchUserActivities(
                            uiItems,
                            isFetching = isFetching,
                            isVisible = isVisible,
                            notifyDelegate = notifyDelegate,
                        ) { currentFetchSignature() != requestSignature }
                        // When stale, the public fallback has already notified with an empty list,
                        // so this simply leaves.
                        if (currentFetchSignature() != requestSignature) return@withContext
                        // A no-op unless recovery is allowed. It also returns at once when the
                        // fallback produced hero states.
                        maybeRetryEmptyFirstFetch(retryEmptyFirstFetchAllowed, requestSignature, uiItems, isFetching, isVisible, notifyDelegate)
                        return@withContext
                    }
                    if (retryEmptyFirstFetchAllowed) {
                        withContext(Dispatchers.Main) {
                            // Interest-led discovery never falls back to activities. An empty
                            // first page goes straight into the probe cascade instead.
                            prepareEmptyFirstFetchRetry()
                        }
                        maybeRetryEmptyFirstFetch(retryEmptyFirstFetchAllowed, requestSignature, uiItems, isFetching, isVisible, notifyDelegate)
                        return@withContext
                    }
                    if (shouldMarkEnd) {
                        if (currentFetchSignature() == requestSignature) {
                            // Ends the stream on the main thread and still notifies, so the
                            // delegate sees that no items were added.
                            withContext(Dispatchers.Main) { finishBanditEnd(isFetching) }
                            notifyComplete(uiItems)
                        } else {
                            finishFetchAsStale(isFetching)
                        }
                        return@withContext
                    }
                    // Reached with interest-led discovery, no visible content and no recovery
                    // allowed. The fetch finishes quietly without marking the end, so a later
                    // fetch can try again.
                    finishBanditFetchWithoutContent(isFetching, uiItems, requestSignature)
                    return@withContext
                }
                // Content arrived, so the recovery counters and any earlier end-of-feed mark are
                // cleared.
                firstFetchEmptyRetryCount = 0
                emptyRetryDeadlineElapsedRealtimeMs = 0L
                banditReachedEnd = false
                withContext(Dispatchers.Main) { appendedPostsReady() }
                // Posts are inflated before the counts are hydrated, because hydrateCommentCounts
                // writes onto newActivities.posts.
                newActivities.inflatePosts()
                // Counts are fetched before processPosts, so the PostV3 objects already carry them
                // when the hero states are created from them.
                hydrateCommentCounts(banditPostIds)
                hydrateReactionCounts(banditPostIds)
                processPosts(uiItems)
            } catch (ex: CancellationException) {
                // NonCancellable so the rollback survives our own cancellation.
                withContext(NonCancellable) {
                    // The flag is cleared only when the signature is unchanged, so a newer fetch
                    // that took over keeps its own fetching state.
                    if (currentFetchSignature() == requestSignature) {
                        isFetching.value = false
                    }
                }
                throw ex
            } catch (e: Exception) {
                // The token is still 0 when the request failed before the drain.
                PostEngagementTracker.requeuePiggybackBatch(piggybackToken)
                if (currentFetchSignature() != requestSignature) {
                    finishFetchAsStale(isFetching)
                    return@withContext
                }
                val interestLedMode = IsFeatureFlag.interestLedDiscoveryEnabled()
                // The failure handling mirrors the empty-page handling. Interest-led discovery on
                // a first page retries through the cascade. Otherwise activities are the fallback,
                // visible content ends the stream, or the fetch finishes with no content.
                if (interestLedMode && retryEmptyFirstFetchAllowed) {
                    withContext(Dispatchers.Main) {
                        prepareEmptyFirstFetchRetry()
                    }
                    maybeRetryEmptyFirstFetch(retryEmptyFirstFetchAllowed, requestSignature, uiItems, isFetching, isVisible, notifyDelegate)
                    return@withContext
                }
                if (!interestLedMode) {
                    withContext(Dispatchers.Main) {
                        prepareActivitiesFallback()
                    }
                    // Here the fallback runs regardless of recovery eligibility, and no cascade
                    // follows it.
                    fetchUserActivities(
                        uiItems,
                        isFetching = isFetching,
                        isVisible = isVisible,
                        notifyDelegate = notifyDelegate,
                    ) { currentFetchSignature() != requestSignature }
                    return@withContext
                }
                if (hadPriorPosts) {
                    if (currentFetchSignature() == requestSignature) {
                        withContext(Dispatchers.Main) { finishBanditEnd(isFetching) }
                        notifyComplete(uiItems)
                    } else {
                        finishFetchAsStale(isFetching)
                    }
                    return@withContext
                }
                finishBanditFetchWithoutContent(isFetching, uiItems, requestSignature)
            }
        }
    }

    /**
     * Used when a bandit fetch or cascade ends with nothing new to show. It clears every loading
     * and error flag and notifies with the list unchanged, so the delegate sees no growth.
     */
    private suspend fun finishBanditFetchWithoutContent(
        isFetching: MutableState<Boolean>,
        uiItems: SnapshotStateList<ActivityVM>,
        retrySignature: FetchSignature,
    ) {
        // A stale call only resets isFetching and reports zero items, leaving the counters to the
        // newer fetch.
        if (currentFetchSignature() != retrySignature) {
            finishFetchAsStale(isFetching)
            return
        }
        firstFetchEmptyRetryCount = 0
        emptyRetryDeadlineElapsedRealtimeMs = 0L
        withContext(Dispatchers.Main) {
            isFetching.value = false
            isLoading.value = false
            error.value = false
            errorMessage.value = null
        }
        notifyComplete(uiItems)
    }

    /**
     * Resets the flag even during cancellation and reports an empty list, so the delegate's
     * after-size is 0 for a dropped fetch.
     */
    suspend fun finishFetchAsStale(isFetching: MutableState<Boolean>) {
        withContext(NonCancellable + Dispatchers.Main) {
            isFetching.value = false
        }
        notifyComplete(emptyList())
    }

    private suspend fun maybeRetryEmptyFirstFetch(
        isEligibleForEmptyRetry: Boolean,
        retrySignature: FetchSignature,
        uiItems: SnapshotStateList<ActivityVM>,
        isFetching: MutableState<Boolean>,
        isVisible: MutableState<Boolean>,
        notifyDelegate: NotifyDelegate,
    ) {
        // Ineligible callers return at once without touching any state.
        if (!isEligibleForEmptyRetry) return
        // Probes append their page to this list. The field is not cleared when the cascade ends.
        reloadTarget = uiItems
        // Existing hero states, for example from the activities fallback, mean there is content,
        // so the recovery resets and stops.
        if (ltkHeroImageStates.isNotEmpty()) {
            firstFetchEmptyRetryCount = 0
            emptyRetryDeadlineElapsedRealtimeMs = 0L
            withContext(Dispatchers.Main) {
                isRetryingEmptyFetch.value = false
            }
            return
        }
        val nowMs = SystemClock.elapsedRealtime()
        // The first entry starts a 15000 ms window. Later entries during the same recovery reuse
        // it, so repeated calls cannot extend it.
        if (emptyRetryDeadlineElapsedRealtimeMs == 0L) {
            emptyRetryDeadlineElapsedRealtimeMs = nowMs + 15000L
        }
        val deadlineMs = emptyRetryDeadlineElapsedRealtimeMs
        val remainingWindowMs = deadlineMs - nowMs
        // An exhausted window clears the deadline and finishes without content.
        if (remainingWindowMs <= 0) {
            emptyRetryDeadlineElapsedRealtimeMs = 0L
            finishBanditFetchWithoutContent(isFetching, uiItems, retrySignature)
            return
        }
        if (currentFetchSignature() != retrySignature) {
            Timber.d("fetchForYou: abandoning empty-fetch cascade — segment/config already changed")
            finishFetchAsStale(isFetching)
            return
        }
        withContext(Dispatchers.Main) {
            // Shows the feed as fetching while the probes run. Both the success and the failure
            // paths below clear the flag.
            isFetching.value = true
        }
        // One probe per started second left in the window, staggered 1s apart
        val probes = ((remainingWindowMs / 1000L).toInt() + 1)
            .coerceIn(1, 16)
        // A non-zero count keeps retryEmptyFirstFetchAllowed true for fetchForYou until content
        // arrives or the window closes.
        firstFetchEmptyRetryCount = probes
        Timber.d(
            "fetchForYou: empty first page — cascading %d overlapping bandit probes (stagger %dms, deadline in %dms)",
            probes,
            1000L,
            remainingWindowMs
        )
        // Completed by the first probe that reloads a page and leaves hero states non-empty.
        val firstHit = CompletableDeferred<Unit>()
        // supervisorScope keeps a failing probe from cancelling its siblings. Each probe also
        // catches and logs its own failures.
        supervisorScope {
            for (i in 1..probes) {
                launch {
                    if (i > 1) {
                        // Probe i starts (i - 1) seconds in; for example, probe 3 starts at 2000
                        // ms. With 16 probes, the last waits 15 s.
                        delay((i - 1).toLong() * 1000L)
                    }
                    // Skips a probe whose turn comes after cancellation, after another probe won,
                    // after a routing change or after the deadline.
                    if (!coroutineContext.isActive) return@launch
                    if (firstHit.isCompleted) return@launch
                    if (currentFetchSignature() != retrySignature) return@launch
                    val msUntilDeadline = deadlineMs - SystemClock.elapsedRealtime()
                    if (msUntilDeadline <= 0) return@launch
                    try {
                        Timber.d("fetchForYou: cascade probe $i/$probes (hero=${ltkHeroImageStates.size})")
                        // The probe's timeout is the time left until the shared deadline, so no
                        // probe outlives the window.
                        val didReload = tryReloadFeedAfterEmpty(showUiLoading = isVisible.value, timeoutMs = msUntilDeadline)
                        // A reload whose posts were all dropped as duplicates or excluded leaves
                        // no hero state and does not count as a hit.
                        if (didReload && ltkHeroImageStates.isNotEmpty()) {
                            firstHit.complete(Unit)
                        }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (t: Throwable) {
                        Timber.w(t, "fetchForYou: cascade probe $i/$probes failed")
                    }
                }
            }
            // Waits for the first hit for at most the whole window. Null means no probe produced
            // content in time.
            val winner = withTimeoutOrNull(remainingWindowMs) { firstHit.await() }
            // Cancels the probes still waiting or running once a winner is found or the window
            // ends.
            coroutineContext.cancelChildren()
            // Success resets the counters, clears all the progress flags and reports the list now
            // filled by the winning probe.
            if (ltkHeroImageStates.isNotEmpty()) {
                firstFetchEmptyRetryCount = 0
                emptyRetryDeadlineElapsedRealtimeMs = 0L
                withContext(Dispatchers.Main) {
                    isFetching.value = false
                    isLoading.value = false
                    isRetryingEmptyFetch.value = false
                }
                notifyComplete(uiItems)
                return@supervisorScope
            }
            val timedOut = winner == null
            withContext(Dispatchers.Main) {
                isFetching.value = false
                isLoading.value = false
                isRetryingEmptyFetch.value = false
            }
            // Reached when a probe won but the hero states were emptied afterwards, for example by
            // onRefresh. A changed signature is then reported as stale.
            if (!timedOut && ltkHeroImageStates.isEmpty()) {
                if (currentFetchSignature() != retrySignature) {
                    finishFetchAsStale(isFetching)
                    return@supervisorScope
                }
            }
            // A timeout or an unchanged signature ends the recovery with no content.
            finishBanditFetchWithoutContent(isFetching, uiItems, retrySignature)
        }
    }

    internal suspend fun probeBanditPageForCascade(): UserActivitiesVM? {
        // Only probe for a signed-in user with a non-blank token who is still the current user.
        val user = User.currentUser?.userId ?: return null
        // Probing stops for a blank user id or a missing or blank access token.
        if (user.isBlank()) return null
        if (User.currentUser?.authToken?.accessToken?.trim().orEmpty().isBlank()) return null
        if (User.currentUser?.userId != user) return null

        // Uses the same page size rule as fetchForYou.
        val count = LowDataPagination.halveIfSlow(10)
        val probeRequest = when {
            // Probes send no engagements, so the queued batch is left for the next real
            // fetchForYou request.
            interestId != null && useSingleInterestEntryPoint -> BanditRecommendationsRequest.forSingleInterestPosts(
                interestId = interestId!!,
                seenPosts = PostEngagementTracker.seenPosts(),
                engagements = emptyList(),
                previousTab = PostEngagementTracker.previousTab,
                limit = count,
            )
            interestId != null -> BanditRecommendationsRequest.forInterestFeed(
                interestId = interestId!!,
                seenPosts = PostEngagementTracker.seenPosts(),
                engagements = emptyList(),
                previousTab = PostEngagementTracker.previousTab,
                limit = count,
            )
            else -> BanditRecommendationsRequest.forHomeFeed(
                seenPosts = PostEngagementTracker.seenPosts(),
                engagements = emptyList(),
                previousTab = PostEngagementTracker.previousTab,
                limit = count,
            )
        }
        // Network or parsing errors propagate to the calling probe, which logs them.
        val raw = api.activities.fetchBanditRecommendations(probeRequest)
        return UserActivitiesVM.fromJsonString(raw).filterBlocked()
    }

    internal suspend fun hydrateCommentCounts(postIds: List<String>) {
        // An empty id list sends no request.
        if (postIds.isEmpty()) return
        try {
            // Requests comment counts for exactly these ids, with the limit set to their number so
            // one page covers them all.
            val response = ltksRepository.getPostsFromV3PostsWithFollowsApi(
                listOf(Posts.Companion.Includes.COMMENT_COUNTS),
                ids = postIds,
                limit = postIds.size,
            )
            val dtos = response?.commentCounts ?: return
            // Ids are trimmed and lower-cased on both sides, so "ABC " from the server matches a
            // post id "abc". Entries with a missing or blank id or a missing count are dropped,
            // and toMap keeps the last count for a repeated id.
            val countMap = dtos.mapNotNull { dto ->
                val postId = dto.postId?.trim()?.lowercase() ?: return@mapNotNull null
                val count = dto.commentCount ?: return@mapNotNull null
                if (postId.isEmpty()) return@mapNotNull null
                postId to count
            }.toMap()
            newActivities.posts?.forEach { vm ->
                val postId = vm.id.trim().lowercase()
                countMap[postId]?.let { vm.commentCount = it }
            }
            // The same map is also stored in the shared CommentCountStore.
            commentCountStore.setAll(countMap)
        } catch (t: Exception) {
            // A failure leaves the posts without counts; the page is still processed.
            Timber.d(t, "hydrateCommentCounts: failed, comment counts will be absent")
        }
    }

    internal suspend fun hydrateReactionCounts(postIds: List<String>) {
        try {
            // A failure is logged, and the page still loads without these counts.
            postReactionVM.fetchReactionCountsSuspending(postIds)
        } catch (t: Exception) {
            Timber.d(t, "hydrateReactionCounts: failed, like counts will appear later")
        }
    }

    /**
     * Called at the start of each public fetch. Completion then uses this delegate and the list's
     * size at this moment as the before size.
     */
    private fun initUserActivities(
        uiItems: SnapshotStateList<ActivityVM>,
        delegate: NotifyDelegate,
    ) {
        notifyDelegate = delegate
        sizeBefore = uiItems.size
    }

    /**
     * Always requests six includes and optionally adds POSTS and three product includes. For
     * example, (true, false) yields 7 entries and (true, true) yields 10.
     */
    private fun getIncludes(includePosts: Boolean, includeProducts: Boolean): List<Posts.Companion.Includes> = buildList {
        add(Posts.Companion.Includes.PROFILES)
        add(Posts.Companion.Includes.MEDIA_OBJECTS)
        add(Posts.Companion.Includes.COVER_PHOTOS)
        add(Posts.Companion.Includes.COMMENT_COUNTS)
        add(Posts.Companion.Includes.ATTRIBUTES)
        add(Posts.Companion.Includes.MENTIONS)
        if (includePosts) add(Posts.Companion.Includes.POSTS)
        if (includeProducts) {
            addAll(listOf(Posts.Companion.Includes.PRODUCTS, Posts.Companion.Includes.PRODUCT_REFERENCES,
                Posts.Companion.Includes.PRODUCT_MEDIA_OBJECTS))
        }
    }

    // Fetches the next page of user activities, shows them and moves the pagination meta
    // forward. isFetching is always reset on the way out.
    private suspend fun fetchUserActivities(
        featuredPosts: Boolean,
        isFetching: MutableState<Boolean>,
        isVisible: MutableState<Boolean>,
        isStale: () -> Boolean
    ) {
        try {
            val includes = getIncludes(true, alsoFetchProducts)
            // Page size, halved on slow connections
            val limit = LowDataPagination.halveIfSlow(DEFAULT_USER_ACTIVITIES_LIMIT)

            // A null or blank cursor means the first page, which is the only page given the
            // uncached retry below.
            val next = meta.next

            // Use the network cache unless in bandit mode
            val isUseCache = IsFeatureFlag.useNetworkCache() && !isBanditMode
            val res = api.activities.fetchUserActivities(includes, limit, next, featuredPosts, isUseCache)

            // Drop the response if the feed's segment/config changed while the request was in flight.
            if (isStale()) {
                Timber.d("fetchUserActivities: dropping stale activities response — segment/config changed while in flight")
                return
            }

            // Blocked profiles are filtered out before the emptiness checks below.
            var userActivities = UserActivitiesVM.fromJsonString(res).filterBlocked()

            // An empty cached first page gets one uncached retry, unless an empty first page
            // has already been confirmed.
            val needsUncachedRetry = isUseCache && next.isNullOrBlank() &&
                !uncachedEmptyFirstPageConfirmed &&
                userActivities.posts.isNullOrEmpty()

            // Runs at most once per call. If the uncached first page is also empty, that is
            // remembered, and later empty cached first pages skip the retry until a non-empty page
            // arrives or onRefresh resets the flag.
            if (needsUncachedRetry) {
                Timber.w("fetchUserActivities: empty first-page cached response, retrying uncached")
                val uncachedRes = api.activities.fetchUserActivities(includes, limit, next, featuredPosts, false)
                // The segment may have changed during the retry
                if (isStale()) {
                    Timber.d("fetchUserActivities: dropping stale uncached-retry response — segment/config changed while in flight")
                    return
                }
                userActivities = UserActivitiesVM.fromJsonString(uncachedRes).filterBlocked()
                uncachedEmptyFirstPageConfirmed = userActivities.posts.isNullOrEmpty()
            } else if (!userActivities.posts.isNullOrEmpty()) {
                uncachedEmptyFirstPageConfirmed = false
            }

            // newActivities is replaced only with a response that was not stale.
            newActivities = userActivities
            newActivities.inflatePosts()

            // Show the posts on the main thread
            withContext(Dispatchers.Main) {
                isVisible.value = true
            }

            // Pagination advances only on success. On failure meta keeps its old cursor, so the
            // next call asks for the same page again.
            this.meta = newActivities.meta ?: Meta()
            this.isFirstFetch = false
        } catch (e: CancellationException) {
            // Rethrow so the cancellation propagates
            throw e
        } catch (e: Exception) {
            Timber.w(e, "fetchUserActivities failed (next=%s featured=%s); showing empty-safe state", this.meta.next, featuredPosts)

            // Show an empty state unless the response is stale
            if (!isStale()) {
                newActivities = UserActivitiesVM()
                withContext(NonCancellable + Dispatchers.Main) {
                    isVisible.value = true
                }
            }
        } finally {
            // Runs on success, failure and cancellation, so isFetching can't stay stuck
            withContext(NonCancellable + Dispatchers.Main) {
                isFetching.value = false
            }
        }
    }

    /**
     * Pairs each LtkWithPublisher with newActivities.posts at the same index, using null when that
     * list is shorter. Exclusion is by the paired post's hero image, so an unpaired entry is
     * always kept.
     */
    private fun createHeroImageStates(ltksWithPublisher: List<LtkWithPublisher>) {
        newPosts.clear()
        val posts = if (excludeHeroImages.isNotEmpty()) {
            ltksWithPublisher.mapIndexedNotNull { i, ltkWithPublisher ->
                val post = newActivities.posts?.getOrNull(i)
                if (post?.heroImage in excludeHeroImages)
                    null
                else
                    Pair(ltkWithPublisher, post)
            }
        } else {
            ltksWithPublisher.mapIndexed { i, ltkWithPublisher ->
                Pair(ltkWithPublisher, newActivities.posts?.getOrNull(i))
            }
        }.also { excludeHeroImages = emptySet() }

        // Drop posts whose LTK ID already has a hero image state; blank IDs are always kept
        val seenIds = HashSet<String>(ltkHeroImageStates.size)
        for (postState in ltkHeroImageStates) {
            // Collects the LTK ids that already have a state, so posts seen on earlier pages are
            // not added again.
            val id = (postState.ltkHeroImageState.value as LtkHeroImageVM).ltkWithPublisher.value.ltk.id
            if (id.isNotBlank()) seenIds.add(id)
        }
        val filtered = posts.filter { post ->
            val id = post.first.ltk.id
            // HashSet.add returns false for an id already present, so a repeated id on the same
            // page is kept only the first time. For example, ids [a, b, a] with "b" already shown
            // keep only the first "a".
            id.isBlank() || seenIds.add(id)
        }

        // The index passed on is the position in the filtered page, not in the input list.
        val states = filtered.mapIndexed { i, post ->
            val state = mutableStateOf(
                post.second ?: PostV3()
            )
            // A missing PostV3 is replaced by an empty PostV3 in the state, while the hero state
            // is built from the LtkWithPublisher.
            val ltkHeroImageState =
                createLtkHeroImageState(post.first, post.second, i, 140.dp, autoCollapse = false, hideHeroIndicator = true)
            // newPosts receives the LtkWithPublisher held by the new hero state, and later
            // hydration works on that object.
            newPosts.add(ltkHeroImageState.ltkWithPublisher.value)
            PostState(
                state,
                mutableStateOf(ltkHeroImageState)
            )
        }

        ltkHeroImageStates.addAll(states)
    }

    /**
     * Builds states from newActivities.posts alone, passing no LtkWithPublisher, for pages fetched
     * from the network. Posts with a null or blank id are never de-duplicated.
     */
    private fun createHeroImageStates() {
        newPosts.clear()
        val posts = if (excludeHeroImages.isNotEmpty()) {
            newActivities.posts?.filter { it.heroImage !in excludeHeroImages }
        } else {
            // When newActivities.posts is null, no state is added, though newPosts is still
            // cleared.
            newActivities.posts
        }.also { excludeHeroImages = emptySet() }

        // Drop posts whose ID already has a hero image state; missing or blank IDs are always kept
        val seenIds = HashSet<String>(ltkHeroImageStates.size)
        for (postState in ltkHeroImageStates) {
            val id = (postState.ltkHeroImageState.value as LtkHeroImageVM).ltkWithPublisher.value.ltk.id
            if (id.isNotBlank()) seenIds.add(id)
        }
        val filtered = posts?.filter { post ->
            val id = post.id
            id.isNullOrBlank() || seenIds.add(id)
        }

        val states = filtered
            ?.mapIndexed { i, post ->
                val state = mutableStateOf(post)
                val ltkHeroImageState = createLtkHeroImageState(null, post, mutableStateListOf(), i, 140.dp, autoCollapse = false)
                newPosts.add(ltkHeroImageState.ltkWithPublisher.value)
                PostState(
                    state,
                    mutableStateOf(ltkHeroImageState)
                )
            }

        ltkHeroImageStates.addAll(
            states ?: mutableStateListOf()
        )
    }

    private suspend fun getExactSimilarProducts(
        uiItems: SnapshotStateList<ActivityVM>
    ) {
        // Nothing is built unless the constructor enabled createExactSimilar.
        if(!createExactSimilar) return

        // Works on a tolerant copy of newPosts and gives up quietly when every copy attempt
        // collides with a writer.
        val posts = materializePostsTolerant(newPosts) ?: return
        val exactSimilarProductsStates = mutableStateListOf<ExactSimilarProductsVM>()
        posts.forEachIndexed { index, post ->
            val products = post.products
            // Posts with a null or empty product list get no carousel.
            if ((products != null) && (products.nullIfEmpty() != null)) {
                // showAllProducts builds a carousel of all products with matching cleared.
                // Otherwise the carousel holds the exact products plus a similar-products
                // placeholder.
                if(showAllProducts) createAllProductsCarousel(post, exactSimilarProductsStates, index)
                else createExactSimilarProducts(post, exactSimilarProductsStates, index)
            }
        }

        // Carousels are built on IO and only assigned to the UI items on the main thread.
        processExactSimilarProducts(uiItems, exactSimilarProductsStates)
    }

    private fun createAllProductsCarousel(
        ltkWithPublisher: LtkWithPublisher,
        exactSimilarProductsStates: SnapshotStateList<ExactSimilarProductsVM>,
        index: Int
    ){
        // Clears each product's matching label before ExactSimilarProducts receives the products.
        ltkWithPublisher.products?.forEach {
            it.matching = null
        }
        val exactSimilarProducts = ExactSimilarProducts(ltkWithPublisher).apply {
            noExactSimilar = true
            update(ltkWithPublisher.products)
            // The post's product list is replaced by the ExactSimilarProducts result, so the
            // carousel below is built from that list.
            ltkWithPublisher.products = exactProducts
        }

        exactSimilarProductsStates.add(
            ExactSimilarProductsVM(ltkWithPublisher, getProductCarouselState(ltkWithPublisher, exactSimilarProducts, index))
        )
    }

    fun createExactSimilarProducts(
        ltkWithPublisher: LtkWithPublisher,
        exactSimilarProductsVM: SnapshotStateList<ExactSimilarProductsVM>,
        index: Int
    ) {
        // Replaces the post's products with the exact products first.
        val exactSimilarProducts = createExactProductCarouselState(ltkWithPublisher)

        // Appends the placeholder before the carousel is built, so the placeholder gets an item of
        // its own in the carousel.
        appendSimilarIfNeeded(ltkWithPublisher, exactSimilarProducts)

        exactSimilarProductsVM.add(
            ExactSimilarProductsVM(ltkWithPublisher, getProductCarouselState(ltkWithPublisher, exactSimilarProducts, index))
        )
    }

    suspend fun processExactSimilarProducts(
        uiItems: SnapshotStateList<ActivityVM>,
        exactSimilarProductsStates: List<ExactSimilarProductsVM>
    ) {
        // Assigning to activity state is done on Main. The loop is a nested scan costing carousels ×
        // activities.
        withContext(Dispatchers.Main) {
            // Every UI item whose LTK id matches is replaced, not only the first. For example, 10
            // carousels against 30 items make 300 comparisons.
            exactSimilarProductsStates.forEach { exactSimilarProductsVM ->
                uiItems.forEach { activityVM ->
                    if (activityVM.item.value.ltkWithPublisher.ltk.id == exactSimilarProductsVM.ltkWithPublisher.ltk.id) {
                        activityVM.item.value = exactSimilarProductsVM
                    }
                }
            }
        }
    }

    suspend fun notifyFetchComplete(uiItems: List<Any>, sizeAfter: Int) {
        withContext(Dispatchers.Main) {
            // Reports the change as NotifyType.ACTIVITIES. For example, sizeBefore 20 and a final
            // list of 30 items report (20, 30).
            notifyDelegate.notifyChange(NotifyType.ACTIVITIES, sizeBefore, sizeAfter, uiItems)
        }
    }

    suspend fun notifyComplete(helperItems: List<Any>) {
        withContext(Dispatchers.Main) {
            // The after size is the size of the list passed in, so the empty list used for stale
            // fetches reports 0.
            notifyFetchComplete(helperItems, helperItems.size)
        }

    }

    private suspend fun notifyComplete(activitiesVM: UserActivitiesVM) {
        withContext(Dispatchers.Main) {
            // Does nothing when no callback is set.
            notifyCompleteActivities?.invoke(activitiesVM)
        }
    }

    private fun identifyBrandBreaker(uiItems: SnapshotStateList<ActivityVM>) {
        if (IsFeatureFlag.showBrandProfileAllElements()) {
            // Marks the item at position 6, or the last item on shorter lists. For example, 10
            // items mark index 6, 3 items mark index 2, and an empty list gives -1 and marks
            // nothing.
            val index = kotlin.math.min(6, uiItems.size - 1)
            (index > -1).nullIfFalse()?.let {
                uiItems[index].breakerType = BreakerType.BRAND_BREAKER
            }
        }
    }

    /**
     * Builds a carousel for each external post, keyed by LTK id. A later post with the same id
     * replaces the earlier entry.
     */
    suspend fun processExternalPosts(posts: MutableList<LtkWithPublisher>) : Map<String, ProductCarouselVM?> {
        return withContext(Dispatchers.IO) {
            posts.associate {
                // A post with a null LTK id aborts the whole call with IllegalArgumentException.
                val id =
                    it.ltk?.id ?: throw IllegalArgumentException("ltk $it.ltk?.id was null")
                val exactProducts = ExactSimilarProducts(it, false).apply {
                    update(it.products)
                    // Each post's product list is replaced in place by the exact products.
                    it.products = exactProducts
                }

                // Every carousel here gets 1 as its index, so each one's id is "1".
                id to getProductCarouselState(it, exactProducts, 1)

            }
        }
    }

    /**
     * Changes the post itself: its products become the exact products, and the
     * ExactSimilarProducts object is returned for carousel building.
     */
    fun createExactProductCarouselState(ltkWithPublisher: LtkWithPublisher)
    : ExactSimilarProducts {
        val exactProducts = ExactSimilarProducts(ltkWithPublisher).apply {
            update(ltkWithPublisher.products)
            Timber.d("recompHomeFeed: getExactProductCarouselVM() products=... "+ltkWithPublisher.ltk.id)
            ltkWithPublisher.products = exactProducts
        }
        return exactProducts
    }
    fun appendSimilarIfNeeded( ltkWithPublisher: LtkWithPublisher, exactSimilarProducts: ExactSimilarProducts) {
        // Nothing is appended unless the similar count is positive.
        if (exactSimilarProducts.numOfSimilarProducts > 0f) {
            Timber.d("recompHomeFeed: appendSimilarIfNeeded() append similar ${ltkWithPublisher.ltk.id}")
            // apply sets ltk on the shared RecommendedCarouselVM.emptyLtkWithPublisher instance
            // itself, not on a copy. Its productIds list gets one blank entry per similar product, for
            // example three entries for a count of 3.
            val ltkWithPublisherSimilar =
                RecommendedCarouselVM.emptyLtkWithPublisher.apply {
                    ltk = Ltk(
                        productIds = MutableList(exactSimilarProducts.numOfSimilarProducts)
                        { "" }
                    )
                }
            // The placeholder gets a random UUID id, so it never matches a real product by id. It
            // carries the similar-products image and the "SIMILAR" matching label.
            val emptyProduct = Product(
                id = UUID.randomUUID().toString())
            emptyProduct.imageUrl = exactSimilarProducts.similarProductImageUrl
            emptyProduct.matching = "SIMILAR"
            val ltkWithProductSimilar = LtkWithProduct(
                ltkWithPublisherSimilar,
                emptyProduct
            )
            // A new mutable copy with the placeholder appended replaces the list. A post whose
            // products are null is left as it is.
            ltkWithPublisher.products?.let {
                ltkWithPublisher.products = it.toMutableList().apply { add(ltkWithProductSimilar.product) }
            }
        }
    }
    fun getProductCarouselState(
        ltkWithPublisher: LtkWithPublisher,
        exactSimilarProducts: ExactSimilarProducts,
        index: Int
    ) : ProductCarouselVM {
        // One item is built for each of the post's current products, in order. The LtkWithProduct
        // is then taken back out of each item for the carousel's item list.
        val itemContents = getItemsContents(ltkWithPublisher, exactSimilarProducts)
        val ltksWithProduct =
            itemContents.map { ((it as ExactSimilarProductItemContent).state.productItemState.productVM.ltkWithProduct.value) as LtkWithProduct }
        // The caller's index becomes the string id of both the carousel and its item; for example,
        // index 3 gives "3".
        return getProductCarouselState(itemContents, ltksWithProduct, index)
    }
    private fun getProductCarouselState(
        itemContents: SnapshotStateList<ILazyItem>,
        ltksWithProduct: List<LtkWithProduct>,
        numProducts: Int
    ): ProductCarouselVM =
        ProductCarouselVM(
            id = mutableStateOf(numProducts.toString()),
            carouselVM = CarouselVM(
                itemContents = itemContents
            ),
            item = ProductCarouselComposableViewHolder.Item(
                id = numProducts.toString(),
                showPublisher = true,
                showFavorite = true,
                ltksWithProduct = ltksWithProduct.toMutableStateList()
            )).apply {
            isVisible = mutableStateOf(true)
        }

    private fun getItemsContents(
        ltkWithPublisher: LtkWithPublisher,
        exactSimilarProducts: ExactSimilarProducts
    ): SnapshotStateList<ILazyItem> {
        // A post with null products yields an empty item list.
        return ltkWithPublisher.products?.mapIndexed { index, product ->
            getExactSimilarProductItemContent(ltkWithPublisher, exactSimilarProducts, product, index)
        }
            ?.toMutableStateList() ?: mutableStateListOf()
    }

    /**
     * A click opens the product card for the same post and product. A null post is replaced by a
     * fake LtkWithPublisher both for display and for the click.
     */
    private fun getExactSimilarProductItemContent(ltkWithPublisher: LtkWithPublisher?, exactSimilarProducts: ExactSimilarProducts, product: Product, index: Int): ExactSimilarProductItemContent {
        return ExactSimilarProductItemContent(
            state = SimilarProductVM(
                index = index,
                productItemState = LtkWithProduct.getProductItemVM(
                    LtkWithProduct(
                        ltkWithPublisher = ltkWithPublisher
                            ?: LtkWithPublisher.createFakeLtkWithPublisher(),
                        product = product
                    ),
                    onProductClick = { _, _ ->
                        ScreenNavigation.productCardXState.value.showProductCard(
                            LtkWithProduct(
                                ltkWithPublisher
                                    ?: LtkWithPublisher.createFakeLtkWithPublisher(),
                                product
                            )
                        )
                    },
                    isRedesignFullVersion = true,
                    activitySimpleName = RsApplication.appContext.getString(R.string.exactsimilarproducts),
                    highlighted = false,
                    index = index,
                    postV3 = null
                )
                    .apply { isExactSimilarProduct = true },
                onClick = { }
            ).apply {
                // Every item carries the carousel-wide similar count, image and first related
                // sale.
                numOfSimilarProducts = exactSimilarProducts.numOfSimilarProducts
                similarProductImageUrl = exactSimilarProducts.similarProductImageUrl
                firstRelatedSale = exactSimilarProducts.firstRelatedSale
            },
            owner = owner
        )
    }

    private suspend fun fetchFollowsWishesLikes() {
        // Requests follower state for the creator ids of the page's profiles, using the network
        // cache when the flag is on.
        newActivities.profiles?.let { profiles ->
            FollowingListFlow.fetchFollowers(
                profileIds = profiles.mapNotNull { it.id },
                useCacheFeatureFlag = IsFeatureFlag.useNetworkCache(),
                followerType = FollowingFollowerType.CREATOR
            )
        }
        val postsSnapshotForHydration: List<PostState>? =
            if (alsoFetchLikes || alsoFetchWishes) {
                // One tolerant copy of all accumulated hero states serves both likes and wishes,
                // and it is taken before the likes request is sent.
                materializeListTolerant(ltkHeroImageStates)
                    ?: run {
                        Timber.w(
                            "fetchFollowsWishesLikes: skipped likes/wishes hydration after hero-state snapshot contention",
                        )
                        // When copying fails, the likes request is still sent but its results are
                        // not applied, and wish hydration is skipped.
                        null
                    }
            } else {
                null
            }
        if (alsoFetchLikes) {
            newActivities.posts?.let { posts ->
                likesViewModel.fetchLikesForLtkIdsRx(
                    ltkIds = posts.mapNotNull { it.id },
                ) { response ->
                    response?.likes?.nullIfEmpty()?.let { delta ->
                        postsSnapshotForHydration?.forEach { post: PostState ->
                            val ltkWithPublisher =
                                post.ltkHeroImageState.value.ltkWithPublisher.value
                            // Each state scans the returned likes linearly, so the cost is states
                            // times likes.
                            val like = delta.firstOrNull { delta ->
                                delta.ltkId == ltkWithPublisher.ltk.id
                            }
                            if (like != null) {
                                // A matching like is stored on the post and marks the video as
                                // liked.
                                ltkWithPublisher.like = like
                                (post.postV3.value).setHasLikedVideoImmediate(true)
                                // Blank LTK ids are skipped for the cache. Otherwise the post is
                                // marked saved from the server, and the cached count, when
                                // present, replaces the post's like count.
                                ltkWithPublisher.ltk.id.takeIf { it.isNotBlank() }?.let { ltkId ->
                                    postSavesCache.setSavedFromServer(ltkId, true)
                                    postSavesCache.getCount(ltkId)?.let { apiCount ->
                                        post.postV3.value.setLikesCountImmediate(apiCount.toInt())
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (!alsoFetchWishes) return
        val posts = postsSnapshotForHydration ?: return
        // Wishes are applied to the products of every accumulated hero state, not only the current
        // page.
        val productsList = posts.map { post ->
            ((post.ltkHeroImageState.value)
                .ltkWithPublisher.value.products).orEmpty()
        }.flatten()
        val productMap = productsList.associateBy { it.id }
        applySavedWishStateToProducts(productMap)
    }

    suspend fun hydrateWishesForPosts(posts: List<LtkWithPublisher>) {
        // Runs only when wishes were requested in the constructor and the copied posts carry
        // products.
        if (!alsoFetchWishes) return
        val productMap = snapshotProductMap(posts)
        if (productMap.isEmpty()) return
        applySavedWishStateToProducts(productMap)
    }

    /** Applies the saved wish state from the wish list to the given products. */
    private suspend fun applySavedWishStateToProducts(productMap: Map<String, Product>) {
        if (productMap.isEmpty()) return
        wishListFetcher.hydrateSavedWishStateForProducts(
            products = productMap.values,
        )
    }

    /**
     * A no-op unless the constructor enabled aggregate like counts.
     */
    suspend fun refreshAggregateLikeCountsForPostIds(postIds: List<String>) {
        if (!alsoHydrateAggregateLikeCounts) return
        hydrateAggregateLikeCountsForPostIds(postIds)
    }

    /**
     * Signals that the fetch cascade ran out of time.
     */
    class CascadeDeadlineExhausted : Exception()

    private suspend fun hydrateAggregateLikeCountsForPostIds(postIds: List<String>) {
        /**
         * Blank and duplicate ids are removed first. An empty input returns from the whole
         * function.
         */
        val distinctIds = postIds.ifEmpty { return }.distinct().filter { it.isNotBlank() }
        if (distinctIds.isEmpty()) return

        // Fetch like counts in chunks of 50 ids.
        distinctIds.chunked(50).forEach { chunk ->
            val response = ltksRepository.getLikesCountForThePostIds(chunk)
            // The hero states are copied again for each chunk after its response arrives. Ids are
            // sent 50 at a time, so 120 ids become requests of 50, 50 and 20, and a failed copy
            // skips only that chunk.
            val states = materializeListTolerant(ltkHeroImageStates) ?: run {
                Timber.w("hydrateAggregateLikeCountsForPostIds: skipped chunk after hero-state snapshot contention")
                return@forEach
            }
            withContext(Dispatchers.Main) {
                // Applied on the main thread, because the hydration writes to state the UI reads.
                hydrateAggregateLikeCounts(response, states, this@FetchPosts)
            }
        }
    }

    /**
     * Pairs a post's PostV3 state with its hero image VM. The LTK id inside the hero VM is what
     * the de-duplication and the like hydration read.
     */
    data class PostState(
        val postV3: MutableState<PostV3>,
        val ltkHeroImageState: MutableState<LtkHeroImageVM>
    )

    /**
     * Routing inputs captured for a feed fetch call.
     */
    data class FetchSignature(
        val generation: Int,
        val interestId: String?,
        val isBanditMode: Boolean,
        val useSingleInterestEntryPoint: Boolean,
    )
}
