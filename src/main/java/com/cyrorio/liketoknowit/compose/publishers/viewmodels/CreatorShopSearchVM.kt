package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList

import api.posts.Posts

import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.consumerlists.ConsumerListsRepository
import com.cyrorio.liketoknowit.likes.ui.LikesViewModel
import com.cyrorio.liketoknowit.likes.ui.PostSavesCache
import com.cyrorio.liketoknowit.publishers.blockprofile.filterBlocked
import com.cyrorio.liketoknowit.wishcollection.api.applyPostStatsFromServer
import com.cyrorio.liketoknowit.wishcollection.api.applySavedPostIdsFromServer
import com.cyrorio.liketoknowit.wishcollection.api.fetchSavedPostIdsFromLists
import com.cyrorio.liketoknowit.wishcollection.api.hydrateSavedWishStateForProducts
import com.cyrorio.liketoknowit.wishcollection.api.WishListFetcher

import common.api.Api
import com.cyrorio.liketoknowit.utilities.GsonRs
import common.format

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await

import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

import models.PostsV3Response
import models.searchservice.posts.ConsumerSearchFacetsRequest
import models.searchservice.posts.ConsumerSearchPostsRequest
import models.searchservice.posts.ConsumerSearchPostsResponse
import models.socialproof.PostStat
import models.socialproof.PostStatsResponse

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

import kotlin.math.ceil
import kotlin.math.max

/**
 * Owns search state and the fetch orchestration for the creator-shop product
 * search + filters + posts search surfaces.
 *
 * Lifecycle: instantiated with `creatorId`/`likedPostIds`/the on-like-toggle
 * callback as ctor params; the owner calls [dispose] so [vmScope] is torn
 * down once.
 *
 * Public entry points:
 *  - [dispose]                cancels [vmScope] + clears [likedPostIds]
 *  - [searchProducts]         product search; loadMore append
 *  - [clearProductSearch]     reset product-search state
 *  - [applyFiltersToSearch]   re-run the active product search with current filters
 *  - [clearAllFilters]        drop all retailer filters + re-run
 *  - [searchPosts]            posts search; loadMore append
 *  - [awaitSearchPostsRefresh]  suspending variant of searchPosts
 *  - [awaitSearchProductsRefresh]  suspending variant of searchProducts
 *  - [clearPostsSearch]       reset posts-search state
 *  - [fetchPostsFacets]       load media-type facets
 *  - [fetchProductsFacets]    load retailer-name facets (shared between Products + Posts tabs)
 *  - [togglePostsMediaTypeFilter]
 *  - [togglePostsRetailerFilter]
 *  - [clearAllPostsFilters]
 *  - [applyPostsFiltersToSearch]
 *  - [togglePostLike]
 */
class CreatorShopSearchVM(
    /** Influencer profile id whose shop is being searched. May be null. */
    val creatorId: MutableState<String?> = mutableStateOf(null),
    /** Reactive store of liked post ids. */
    val likedPostIds: SnapshotStateList<String> = mutableStateListOf(),
    /**
     * Optimistic-UI hook fired when a search-side like toggle happens. Called with
     * (postId, incrementStatsBy = +1 or -1) so the owner can adjust its own counts.
     */
    val onLikeToggled: (postId: String, incrementStatsBy: Int) -> Unit = { _, _ -> },
    /**
     * Optional override for [togglePostLike]'s network call. Accepts `(postId,
     * isAdding)`. Defaults to null (the consumer-lists repository is used).
     */
    val performLikeToggle: (suspend (postId: String, isAdding: Boolean) -> Unit)? = null,
) : KoinComponent {

    companion object {
        /** Centralized log tag so logcat can be filtered with a single regex. */
        private const val TAG = "CreatorShopSearchVM"
        private const val SEARCH_FETCH_IDLE_POLL_MS = 16L

        /** Consecutive non-growing loadMore pages after which posts search counts as complete. */
        const val STALL_TOLERANCE_PAGES = 2

        /** Media types the posts filter dropdown is allowed to show. */
        private val KNOWN_POST_MEDIA_TYPES = setOf("picture", "video")

        internal fun pagingStateAfterLoadMorePageWithZeroRenderableProductIds(
            combinedTotal: Int,
            requestPage: Int,
            limit: Int,
        ): Triple<Int, Int, Int> {
            // Gives the same result as the page count in searchProducts. For example,
            // combinedTotal = 45 and limit = 20 give 3 pages, and a total of 0 gives 1 page.
            // requestPage is returned unchanged as the current page.
            val totalPages = max(1, ceil(combinedTotal.toDouble() / limit).toInt())
            return Triple(combinedTotal, requestPage, totalPages)
        }

        /** Prefers a positive parsed total; otherwise falls back to the scraped hint. */
        internal fun creatorShopSearchTotalForPaging(parsedTotal: Int?, scrapedTotalHint: Int): Int =
            parsedTotal?.takeIf { it > 0 } ?: scrapedTotalHint

        internal fun parseCreatorShopProductsSearchResponse(raw: String): ParsedCreatorShopProductsSearch =
            CreatorShopProductSearchResponseAdapter.parseCreatorShopProductsSearchResponse(raw)

        internal fun parseCreatorShopPostsSearchResponse(raw: String): ParsedCreatorShopProductsSearch =
            CreatorShopProductSearchResponseAdapter.parseCreatorShopPostsSearchResponse(raw)

        internal fun creatorShopPostsSearchRequest(
            query: String,
            userId: String,
            selectedMediaTypeFilters: List<String>,
            selectedRetailerFilters: List<String>,
            page: Int,
            limit: Int,
        ): ConsumerSearchPostsRequest =
            CreatorShopProductSearchResponseAdapter.creatorShopPostsSearchRequest(
                query,
                userId,
                selectedMediaTypeFilters,
                selectedRetailerFilters,
                page,
                limit,
            )

        internal fun creatorShopProductsSearchRequest(
            query: String,
            userId: String,
            selectedRetailerFilters: List<String>,
            page: Int,
            limit: Int,
        ): ConsumerSearchPostsRequest =
            CreatorShopProductSearchResponseAdapter.creatorShopProductsSearchRequest(
                query,
                userId,
                selectedRetailerFilters,
                page,
                limit,
            )

        internal fun creatorShopPostIds(response: ConsumerSearchPostsResponse): List<String> =
            CreatorShopProductSearchResponseAdapter.creatorShopPostIds(response)

        internal fun creatorShopProductIds(response: ConsumerSearchPostsResponse): List<String> =
            CreatorShopProductSearchResponseAdapter.creatorShopProductIds(response)

        internal fun creatorShopProductReferenceChildProductIds(response: ConsumerSearchPostsResponse): Map<String, String> =
            CreatorShopProductSearchResponseAdapter.creatorShopProductReferenceChildProductIds(response)

        internal fun creatorShopProductReferenceChildPostIds(response: ConsumerSearchPostsResponse): Map<String, String> =
            CreatorShopProductSearchResponseAdapter.creatorShopProductReferenceChildPostIds(response)

        /**
         * Posts search is complete once everything reported by the total is loaded, or
         * after [STALL_TOLERANCE_PAGES] consecutive loadMore pages that added nothing.
         */
        internal fun computePostsSearchComplete(
            currentPostsCount: Int,
            totalHits: Int,
            consecutiveStallPages: Int,
        ): Boolean = currentPostsCount >= totalHits || consecutiveStallPages >= STALL_TOLERANCE_PAGES
    }

    // === Lifecycle ===

    @Volatile
    private var isDisposed = false

    /**
     * Consecutive loadMore pages of `searchPosts` that added no new posts. Resets
     * when a page grows the loaded list, and on `loadMore=false`. Feeds
     * [computePostsSearchComplete] for [postsSearchComplete].
     */
    var postsSearchConsecutiveStallPages: Int = 0

    /**
     * Per-VM scope. SupervisorJob so one failed search doesn't kill siblings;
     * Dispatchers.IO for network. Cancelled by [dispose].
     */
    val vmScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // === Clients / caches resolved via Koin ===

    internal val api: Api by inject()
    private val postSavesCache: PostSavesCache by inject()
    private val wishListFetcher: WishListFetcher by inject()
    private val likesViewModel: LikesViewModel by inject()
    private val consumerListsRepository by lazy { ConsumerListsRepository() }

    // === Product Search State ===
    var productsSearchQuery by mutableStateOf("")
    var isSearchingProducts by mutableStateOf(false)
    // True only while a search fetch is actively running (not just showing results).
    // Used to prevent overlapping searchProducts calls.
    var isFetchingSearchProducts by mutableStateOf(false)
    // Identifies the latest product search; older jobs leave state alone once it moves on.
    @Volatile
    private var searchProductsGeneration = 0
    private var searchProductsJob: Job? = null
    // Full response so existing products UI (which takes PostsResponse) can render
    // search results in the search mode of the products tab.
    val searchedProductsData: MutableState<PostsResponse?> = mutableStateOf(null)
    var searchTotalHits by mutableIntStateOf(0)
    var searchCurrentPage by mutableIntStateOf(0)
    var searchTotalPages by mutableIntStateOf(0)

    /**
     * Filter selections for the creator-shop product search. Retailer names as reported
     * by the search service (e.g. "Amazon").
     */
    val selectedRetailerFilters = mutableStateListOf<String>()
    val availableProductsRetailers = mutableStateListOf<String>()

    // === Posts Search State (same pattern as products search) ===
    var postsSearchQuery by mutableStateOf("")
    var isSearchingPosts by mutableStateOf(false)
    // True only while a search fetch is actively running. Prevents overlapping calls.
    var isFetchingSearchPosts by mutableStateOf(false)
    // Identifies the latest posts search; older jobs leave state alone once it moves on.
    @Volatile
    private var searchPostsGeneration = 0
    private var searchPostsJob: Job? = null
    // Full resolved posts response so the existing posts UI can render
    // search results in the search mode of the posts tab.
    val searchedPostsData: MutableState<PostsV3Response?> = mutableStateOf(null)
    var postsSearchTotalHits by mutableIntStateOf(0)
    var postsSearchCurrentPage by mutableIntStateOf(1) // Influencer search uses 1-based pages
    var postsSearchComplete by mutableStateOf(false)
    val searchedPostsStats = mutableStateListOf<PostStat>()

    /** Filter selections for creator shop posts search. Multi-select. */
    val selectedPostsMediaTypeFilters = mutableStateListOf<String>()
    val selectedPostsRetailerFilters = mutableStateListOf<String>()
    val availablePostsMediaTypes = mutableStateListOf<String>()
    val availablePostsRetailers = mutableStateListOf<String>()

    /**
     * Tear down the per-VM coroutine scope. Also clears the shared [likedPostIds]
     * store so the heart state is dropped.
     */
    fun dispose() {
        // Only the first call cancels the scope and clears the liked ids. @Volatile makes a call
        // from another thread see the flag.
        if (isDisposed) return
        isDisposed = true
        vmScope.cancel()
        // likedPostIds can be passed in by the owner, so clearing it here also empties the owner's
        // list.
        likedPostIds.clear()
    }

    // === Product Search Methods ===

    /**
     * Searches the creator's shop products.
     */
    fun searchProducts(query: String, loadMore: Boolean = false): Job? {
        // Empty query with no filters = clear search. Empty query WITH filters = filter-only search.
        if (query.isBlank() && selectedRetailerFilters.isEmpty()) {
            clearProductSearch()
            return null
        }
        // Concurrency guard prevents overlap, not user-initiated queries.
        if (isFetchingSearchProducts) return null
        // searchTotalPages is 0 only before the first page lands or after a reset. In that state 0
        // >= 0 holds, so a loadMore before any page has loaded is refused.
        if (loadMore && searchCurrentPage >= searchTotalPages) return null
        // This check runs before any state is changed, so a missing creator leaves the busy flags
        // untouched. searchPosts checks inside the coroutine instead. There, a null id ends the
        // job with nothing loaded, but the flags were already set and the counters already reset.
        val resolvedProfileId = creatorId.value?.trim()?.takeIf { it.isNotEmpty() }
        if (resolvedProfileId == null) {
            Timber.tag(TAG).w("searchProducts: bail — creatorId is null or blank (query=%s)", query)
            return null
        }

        productsSearchQuery = query
        isSearchingProducts = true
        // This flag is set on the calling thread before the launch, so a second call made right
        // away sees it and returns null. It is cleared in finally on the IO scope.
        isFetchingSearchProducts = true
        if (!loadMore) {
            searchCurrentPage = 0
            searchTotalHits = 0
            searchTotalPages = 0
        }

        val generation = ++searchProductsGeneration
        return vmScope.launch {
            try {
                val request = creatorShopProductsSearchRequest(
                    query = query,
                    userId = User.currentUser?.userId.orEmpty(),
                    selectedRetailerFilters = selectedRetailerFilters.toList(),
                    page = searchCurrentPage + 1,
                    limit = 20,
                )
                val responseRaw = api.search.fetchInfluencerPostsFromSearchApi(
                    request = request,
                    profileID = resolvedProfileId,
                    useCacheFeatureFlag = false,
                )
                val parsedSearchResponse = parseCreatorShopProductsSearchResponse(responseRaw)
                val totalHits = creatorShopSearchTotalForPaging(
                    parsedTotal = parsedSearchResponse.response.total,
                    scrapedTotalHint = parsedSearchResponse.scrapedTotalHint,
                )
                // The same raw body is decoded twice: once above for the total and once here for
                // the product list the UI renders.
                val freshProductsData = GsonRs.gsonRs.fromJson(responseRaw, PostsResponse::class.java)
                if (generation != searchProductsGeneration) return@launch
                val existing = searchedProductsData.value
                searchedProductsData.value = if (loadMore && existing != null) {
                    // A loadMore appends this page's products without removing duplicates. Only
                    // the posts merge applies distinctBy.
                    existing.copy(
                        products = ArrayList(existing.products.orEmpty() + freshProductsData.products.orEmpty())
                    )
                } else {
                    freshProductsData
                }
                searchTotalHits = totalHits
                // The request page is 1-based, so after the first fetch searchCurrentPage is 1.
                // The guard searchCurrentPage >= searchTotalPages uses that value.
                searchCurrentPage = request.current_page
                // Products pages are 0-based in state but requested as searchCurrentPage + 1, with
                // a limit of 20. For example, a total of 45 gives ceil(45 / 20) = 3 pages. A total
                // of 0 still gives 1 page, so a loadMore after the first page is refused by the
                // guard at the top.
                searchTotalPages = max(1, ceil(totalHits.toDouble() / 20).toInt())
                // Called after the merged list is stored, so the wish state covers every loaded
                // product, not just the new page.
                syncWishStatesForSearchedProducts()
            } catch (e: Exception) {
                Timber.e(e, "searchProducts -> error")
            } finally {
                if (generation == searchProductsGeneration) {
                    isFetchingSearchProducts = false
                    // Replay any filter changes the user made while this search was in flight.
                    if (pendingFilterRetry) {
                        pendingFilterRetry = false
                        // Re-runs from the first page with the current query and filters. If both are
                        // now empty, this clears the product search instead.
                        applyFiltersToSearch()
                    }
                }
            }
        }.also { searchProductsJob = it }
    }

    fun clearProductSearch() {
        productsSearchQuery = ""
        isSearchingProducts = false
        // Clearing the busy flag while a job is still running lets a new search start at once. The
        // old job is cancelled, and its results and finally no longer touch this state.
        searchProductsGeneration++
        searchProductsJob?.cancel()
        isFetchingSearchProducts = false
        // Clears any deferred retry, so a fetch still in flight that ends after a clear does not
        // start the search again.
        pendingFilterRetry = false
        searchedProductsData.value = null
        searchTotalHits = 0
        searchCurrentPage = 0
        searchTotalPages = 0
    }

    /** Toggles a retailer filter and immediately re-runs search (even with empty query). */
    fun toggleRetailerFilter(retailer: String) {
        if (selectedRetailerFilters.contains(retailer)) {
            selectedRetailerFilters.remove(retailer)
        } else {
            selectedRetailerFilters.add(retailer)
        }
        // If a search is already in flight, defer the re-run to avoid stale results.
        if (isFetchingSearchProducts) {
            pendingFilterRetry = true
            return
        }
        applyFiltersToSearch()
    }

    /** Clears all retailer filters and re-runs so search results match an empty-filter baseline. */
    fun clearAllFilters() {
        selectedRetailerFilters.clear()
        if (productsSearchQuery.isBlank()) {
            clearProductSearch()
        } else {
            applyFiltersToSearch()
        }
    }

    /** Re-runs the current search with the present query and selected filters. */
    fun applyFiltersToSearch() {
        if (selectedRetailerFilters.isEmpty() && productsSearchQuery.isBlank()) {
            clearProductSearch()
            return
        }
        searchProducts(productsSearchQuery)
    }

    /**
     * Updates the cached wish state for the searched products so hearts render
     * correctly on search results. Fire-and-forget — failure doesn't block the search.
     * Delegates to [hydrateSavedWishStateForProducts].
     */
    internal fun syncWishStatesForSearchedProducts() {
        val products = searchedProductsData.value?.products?.filterNotNull() ?: return
        if (products.isEmpty()) return
        vmScope.launch {
            try {
                wishListFetcher.hydrateSavedWishStateForProducts(products)
            } catch (e: Exception) {
                Timber.w(e, "syncWishStatesForSearchedProducts failed")
            }
        }
    }

    /**
     * Searches the creator's shop posts.
     * Uses the 1-based pagination of the influencer search API.
     */
    fun searchPosts(query: String, loadMore: Boolean = false): Job? {
        // Empty query with no filters = clear search. Filter-only search is allowed.
        if (query.isBlank() && selectedPostsMediaTypeFilters.isEmpty() && selectedPostsRetailerFilters.isEmpty()) {
            clearPostsSearch()
            return null
        }
        if (isFetchingSearchPosts) return null
        // postsSearchComplete is reset only on a non-loadMore search, so once it is set, loadMore
        // is refused until a fresh search or a clear.
        if (loadMore && postsSearchComplete) return null

        postsSearchQuery = query
        isSearchingPosts = true
        isFetchingSearchPosts = true
        if (!loadMore) {
            postsSearchCurrentPage = 1
            postsSearchTotalHits = 0
            postsSearchComplete = false
            postsSearchConsecutiveStallPages = 0
        }

        val generation = ++searchPostsGeneration
        return vmScope.launch {
            try {
                val resolvedProfileId = creatorId.value?.trim()?.takeIf { it.isNotEmpty() }
                if (resolvedProfileId != null) {
                    val request = creatorShopPostsSearchRequest(
                        query = query,
                        userId = User.currentUser?.userId.orEmpty(),
                        selectedMediaTypeFilters = selectedPostsMediaTypeFilters,
                        selectedRetailerFilters = selectedPostsRetailerFilters,
                        page = if (loadMore) postsSearchCurrentPage else 1,
                        limit = 20,
                    )
                    val responseRaw = api.search.fetchInfluencerPostsFromSearchApi(
                        request = request,
                        profileID = resolvedProfileId,
                        useCacheFeatureFlag = false,
                    )
                    val parsedSearchResponse = parseCreatorShopPostsSearchResponse(responseRaw)
                    val searchResponse = parsedSearchResponse.response

                    val totalHits = creatorShopSearchTotalForPaging(
                        parsedTotal = searchResponse.total,
                        scrapedTotalHint = parsedSearchResponse.scrapedTotalHint,
                    )
                    postsSearchTotalHits = totalHits

                    val postIds = creatorShopPostIds(searchResponse)
                    if (postIds.isNotEmpty()) {
                        Timber.d("searchPosts -> fetching posts for IDs: ${postIds.take(5)}")
                        // Fetch resolved post data for the given IDs so the posts UI can render
                        val postsResponseRaw = api.posts.fetchPostsFromV3PostsApi(
                            postIds = postIds,
                            includes = listOf(
                                Posts.Companion.Includes.MEDIA_OBJECTS,
                                Posts.Companion.Includes.PRODUCTS,
                                Posts.Companion.Includes.PROFILES,
                                Posts.Companion.Includes.COVER_PHOTOS,
                            ),
                        )
                        // Blocked content is filtered before merging and counting, so a page where
                        // every post is blocked counts as a stall on loadMore.
                        val freshPostsData = filterBlocked(
                            format.decodeFromString(PostsV3Response.serializer(), postsResponseRaw)
                        )
                        Timber.d("searchPosts -> postsData: posts=${freshPostsData.posts?.size}, mediaObjects=${freshPostsData.mediaObjects?.size}, coverPhotos=${freshPostsData.coverPhotos?.size}")
                        // Count what this load added vs what we already had, so page-over-page
                        // stalls can be detected. The stall counter only moves on loadMore
                        // pages, never on the first page.
                        val priorPostsCount = if (loadMore) (searchedPostsData.value?.posts?.size ?: 0) else 0
                        if (loadMore && searchedPostsData.value != null) {
                            val existing = searchedPostsData.value
                            searchedPostsData.value = PostsV3Response(
                                posts = (existing?.posts.orEmpty().filterNotNull() + freshPostsData.posts.orEmpty().filterNotNull())
                                    .distinctBy { it.id }
                                    .toMutableList(),
                                profiles = (existing?.profiles.orEmpty().filterNotNull() + freshPostsData.profiles.orEmpty().filterNotNull())
                                    .distinctBy { it.id },
                                mediaObjects = (existing?.mediaObjects.orEmpty().filterNotNull() + freshPostsData.mediaObjects.orEmpty().filterNotNull())
                                    .distinctBy { it.id },
                                coverPhotos = (existing?.coverPhotos.orEmpty().filterNotNull() + freshPostsData.coverPhotos.orEmpty().filterNotNull())
                                    .distinctBy { it.id },
                            )
                        } else {
                            searchedPostsData.value = freshPostsData
                        }
                        val newPostsCount = searchedPostsData.value?.posts?.size ?: 0
                        val grewThisPage = newPostsCount > priorPostsCount
                        // The counter only climbs on loadMore pages that added nothing and resets
                        // to 0 on any growth. For example, with 40 loaded out of a total of 100,
                        // two loadMore pages that return only duplicates reach
                        // STALL_TOLERANCE_PAGES and end paging early.
                        postsSearchConsecutiveStallPages = if (loadMore && !grewThisPage) {
                            postsSearchConsecutiveStallPages + 1
                        } else {
                            0
                        }
                        postsSearchComplete = computePostsSearchComplete(
                            currentPostsCount = newPostsCount,
                            totalHits = postsSearchTotalHits,
                            consecutiveStallPages = postsSearchConsecutiveStallPages,
                        )
                        Timber.d("searchPosts -> searchedPostsData set, posts=$newPostsCount, total=$postsSearchTotalHits, complete=$postsSearchComplete (grewThisPage=$grewThisPage, consecutiveStalls=$postsSearchConsecutiveStallPages)")
                        // The page advances only after a non-empty page. The empty-id branch below
                        // sets it from request.page instead, so both paths move past the page just
                        // asked for.
                        postsSearchCurrentPage++

                        // Fetch post stats and saved status for the found posts
                        try {
                            val statsResponse = api.postStats.getPostStatsForPosts(postIds)
                            val newStats = format.decodeFromString(PostStatsResponse.serializer(), statsResponse).postStats
                            if (newStats != null) {
                                // A first-page search replaces the stats. A loadMore only adds
                                // stats for post ids not yet in the list, and only those new ones
                                // are pushed to the shared cache.
                                if (!loadMore) searchedPostsStats.clear()
                                val existingIds = searchedPostsStats.map { it.postId }.toSet()
                                val filtered = newStats.filter { it.postId !in existingIds }
                                searchedPostsStats.addAll(filtered)
                                // Merge the server stats into the shared cache.
                                applyPostStatsFromServer(postSavesCache, filtered)
                            }
                        } catch (e: Exception) {
                            Timber.e(e, "searchPosts -> error fetching stats")
                        }

                        // Fetch saved-post state so the heart reflects current server truth.
                        try {
                            val savedIds = fetchSavedPostIdsFromLists(postIds)
                            // A first-page search resets the liked ids to what the server reports
                            // as saved. A loadMore only adds ids, so hearts toggled locally stay
                            // as they are.
                            if (!loadMore) likedPostIds.clear()
                            val newIds = savedIds.filter { it !in likedPostIds }
                            likedPostIds.addAll(newIds)
                            applySavedPostIdsFromServer(postSavesCache, newIds)
                            Timber.d("searchPosts -> fetched saved posts, likedPostIds: ${likedPostIds.size}")
                        } catch (e: Exception) {
                            Timber.e(e, "searchPosts -> error fetching saved posts")
                        }
                    } else {
                        Timber.d("searchPosts -> no post IDs found (page=${request.current_page})")
                        if (!loadMore) {
                            // An empty first page shows an empty response rather than null and
                            // marks the search complete, so loadMore does nothing.
                            searchedPostsData.value = PostsV3Response()
                            postsSearchTotalHits = 0
                            postsSearchComplete = true
                        } else {
                            // An empty page (no ids) counts as a stall.
                            postsSearchConsecutiveStallPages += 1
                            val loaded = searchedPostsData.value?.posts?.size ?: 0
                            postsSearchComplete = computePostsSearchComplete(
                                currentPostsCount = loaded,
                                totalHits = postsSearchTotalHits,
                                consecutiveStallPages = postsSearchConsecutiveStallPages,
                            )
                            // Advance page so a follow-up loadMore-style retry doesn't re-ask
                            // for the same offset.
                            postsSearchCurrentPage = request.current_page + 1
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.e(e, "searchPosts -> error")
            } finally {
                if (generation == searchPostsGeneration) {
                    isFetchingSearchPosts = false
                    // Replay any filter changes the user made while this search was in flight.
                    if (pendingPostsFilterRetry) {
                        pendingPostsFilterRetry = false
                        applyPostsFiltersToSearch()
                    }
                }
            }
        }.also { searchPostsJob = it }
    }

    /**
     * Runs [searchPosts] and suspends until the fetch started by this call completes.
     * When no fetch was started, waits until any in-flight posts fetch has finished.
     */
    internal suspend fun awaitSearchPostsRefresh(query: String, loadMore: Boolean = false) {
        // A null job can mean the search was cleared, blocked by a fetch in flight, or already
        // complete. In every case the wait falls back to polling the busy flag.
        val job = searchPosts(query, loadMore)
        if (job != null) {
            job.join()
        } else {
            awaitSearchPostsFetchIdle()
        }
    }

    internal suspend fun awaitSearchProductsRefresh(query: String, loadMore: Boolean = false) {
        val job = searchProducts(query, loadMore)
        if (job != null) {
            job.join()
        } else {
            awaitSearchProductsFetchIdle()
        }
    }

    private suspend fun awaitSearchPostsFetchIdle() {
        // searchPosts skips early-return paths before launching; poll the shared guard
        // so suspend helpers satisfy their contract even when a prior fetch is still running.
        while (isFetchingSearchPosts) {
            // Polls about once per frame. The wait never ends while the busy flag stays set.
            kotlinx.coroutines.delay(SEARCH_FETCH_IDLE_POLL_MS)
        }
    }

    private suspend fun awaitSearchProductsFetchIdle() {
        // Mirror [awaitSearchPostsFetchIdle] for products: the early-return paths in
        // [searchProducts] never return a Job, so a prior fetch may still be running
        // while we wait. Poll the shared in-flight flag until it clears.
        while (isFetchingSearchProducts) {
            kotlinx.coroutines.delay(SEARCH_FETCH_IDLE_POLL_MS)
        }
    }

    /**
     * Set when a filter toggle mutated the posts selections while a prior search was
     * already in flight; the search replays once it finishes. Mirrors the guard pattern
     * in [searchProducts].
     */
    var pendingPostsFilterRetry = false

    /**
     * Same pattern as [pendingPostsFilterRetry] but for the products search. Toggling a
     * retailer filter while a search is mid-flight defers the re-run; we replay it once
     * [isFetchingSearchProducts] flips back to false so the grid reflects the new filter
     * set.
     */
    var pendingFilterRetry = false

    fun clearPostsSearch() {
        postsSearchQuery = ""
        isSearchingPosts = false
        // The running search is cancelled, and its results and finally no longer touch this state.
        searchPostsGeneration++
        searchPostsJob?.cancel()
        isFetchingSearchPosts = false
        pendingPostsFilterRetry = false
        searchedPostsData.value = null
        searchedPostsStats.clear()
        // Also empties likedPostIds, which can be shared with the owner.
        likedPostIds.clear()
        postsSearchTotalHits = 0
        postsSearchCurrentPage = 1
        postsSearchComplete = false
        postsSearchConsecutiveStallPages = 0
    }

    /** Fetches available media_type facets for the creator shop. */
    fun fetchPostsFacets() {
        vmScope.launch {
            try {
                val profileId = creatorId.value
                if (profileId.isNullOrBlank()) {
                    Timber.d("fetchPostsFacets -> profileId null/blank, skipping")
                    return@launch
                }
                val request = ConsumerSearchFacetsRequest(
                    "",
                    false,
                    userId = User.currentUser?.userId ?: "",
                    indexes = listOf("post"),
                    facetFields = listOf("media_type")
                )
                val responseRaw = api.search.fetchFiltersFromSearchApi(
                    request = request,
                    profileID = profileId,
                    useCacheFeatureFlag = false,
                )
                val json = format.parseToJsonElement(responseRaw).jsonObject
                val facetsArray = json["facets"]?.jsonArray
                facetsArray?.forEach { facetElement ->
                    val facetObj = facetElement.jsonObject
                    val field = facetObj["field"]?.jsonPrimitive?.content
                    val values = facetObj["values"]?.jsonArray
                    when (field) {
                        "media_type" -> {
                            val types = values?.mapNotNull {
                                it.jsonObject["value"]?.jsonPrimitive?.content
                            } ?: emptyList()
                            // Defense-in-depth: if the facet endpoint ever returns media types
                            // outside KNOWN_POST_MEDIA_TYPES, drop them so the filter dropdown
                            // only shows options the user can view.
                            val displayTypes = types.filter {
                                // Compared in lowercase, but the value is stored as the server
                                // sent it, so the selections hold the server's casing.
                                it.lowercase() in KNOWN_POST_MEDIA_TYPES
                            }
                            // The lists are replaced only when the response has the media_type
                            // facet, so a response without it keeps the previous options.
                            availablePostsMediaTypes.clear()
                            availablePostsMediaTypes.addAll(displayTypes)
                        }
                    }
                }
                Timber.d("fetchPostsFacets -> done, mediaTypes=${availablePostsMediaTypes.size}")
            } catch (e: Exception) {
                Timber.e(e, "fetchPostsFacets -> error")
            }
        }
    }

    /**
     * Fetches retailer facet values (index `product`) from the creator-shop search API
     * and reuses them for both the Products and Posts grids.
     */
    fun fetchProductsFacets() {
        vmScope.launch {
            try {
                val profileId = creatorId.value
                if (profileId.isNullOrBlank()) {
                    Timber.d("fetchProductsFacets -> profileId null/blank, skipping")
                    return@launch
                }
                val request = ConsumerSearchFacetsRequest(
                    "",
                    false,
                    userId = User.currentUser?.userId ?: "",
                    indexes = listOf("product"),
                    facetFields = listOf("retailer_names"),
                )
                val responseRaw = api.search.fetchFiltersFromSearchApi(
                    request = request,
                    profileID = profileId,
                    useCacheFeatureFlag = false,
                )
                val json = format.parseToJsonElement(responseRaw).jsonObject
                val facetsArray = json["facets"]?.jsonArray
                facetsArray?.forEach { facetElement ->
                    val facetObj = facetElement.jsonObject
                    val field = facetObj["field"]?.jsonPrimitive?.content
                    val values = facetObj["values"]?.jsonArray
                    when (field) {
                        // Single source: populate the products dropdown, then mirror to the
                        // posts dropdown so both toolbars share the same retailer list.
                        "retailer_names" -> {
                            // Sorted without regard to case, so the dropdown order does not depend
                            // on how the server orders or capitalizes names.
                            val retailers = values?.mapNotNull { it.jsonObject["value"]?.jsonPrimitive?.content }
                                ?.sortedWith(String.CASE_INSENSITIVE_ORDER)
                                ?: emptyList()
                            availableProductsRetailers.clear()
                            availableProductsRetailers.addAll(retailers)
                            // The same list fills both dropdowns.
                            availablePostsRetailers.clear()
                            availablePostsRetailers.addAll(retailers)
                        }
                    }
                }
                Timber.d("fetchProductsFacets -> done, retailers=${availableProductsRetailers.size}")
            } catch (e: Exception) {
                Timber.e(e, "fetchProductsFacets -> error")
            }
        }
    }

    /** Toggles a media type filter and re-runs search. */
    fun togglePostsMediaTypeFilter(mediaType: String) {
        if (selectedPostsMediaTypeFilters.contains(mediaType)) {
            selectedPostsMediaTypeFilters.remove(mediaType)
        } else {
            selectedPostsMediaTypeFilters.add(mediaType)
        }
        if (isFetchingSearchPosts) {
            pendingPostsFilterRetry = true
            return
        }
        applyPostsFiltersToSearch()
    }

    /** Toggles a retailer filter and re-runs search. */
    fun togglePostsRetailerFilter(retailer: String) {
        if (selectedPostsRetailerFilters.contains(retailer)) {
            selectedPostsRetailerFilters.remove(retailer)
        } else {
            selectedPostsRetailerFilters.add(retailer)
        }
        if (isFetchingSearchPosts) {
            pendingPostsFilterRetry = true
            return
        }
        applyPostsFiltersToSearch()
    }

    /** Clears all posts filters and re-runs without filters. */
    fun clearAllPostsFilters() {
        selectedPostsMediaTypeFilters.clear()
        selectedPostsRetailerFilters.clear()
        if (postsSearchQuery.isBlank()) {
            clearPostsSearch()
        } else {
            applyPostsFiltersToSearch()
        }
    }

    /** Re-runs posts search with current query and selected filters. */
    fun applyPostsFiltersToSearch() {
        if (selectedPostsMediaTypeFilters.isEmpty() && selectedPostsRetailerFilters.isEmpty() && postsSearchQuery.isBlank()) {
            clearPostsSearch()
            return
        }
        searchPosts(postsSearchQuery)
    }

    /**
     * Toggles the heart/save state for a post found via shop search.
     * Updates the shared [likedPostIds] + the search-local [searchedPostsStats] for optimistic UI,
     * then invokes [onLikeToggled] so the owner can mirror the change.
     */
    fun togglePostLike(postId: String) {
        val wasLiked = postId in likedPostIds
        val delta = if (wasLiked) -1 else 1
        // The like is applied first, before the network call, and undone in the catch below if the
        // call fails.
        if (wasLiked) likedPostIds.remove(postId) else likedPostIds.add(postId)
        val statIndex = searchedPostsStats.indexOfFirst { it.postId == postId }
        if (statIndex >= 0) {
            val stat = searchedPostsStats[statIndex]
            searchedPostsStats[statIndex] = stat.copy(
                likes = ((stat.likes ?: 0) + delta).coerceAtLeast(0)
            )
        }
        onLikeToggled(postId, delta)
        vmScope.launch {
            try {
                val override = performLikeToggle
                if (override != null) {
                    // The override gets the new state: true means save and false means remove.
                    override(postId, !wasLiked)
                } else if (wasLiked) {
                    // The Likes tab is notified only after the repository call succeeds. The
                    // override path sends no notification.
                    consumerListsRepository.removePost(postId).await()
                    // Notify Likes-tab listeners to drop the item from their local list.
                    likesViewModel.emitBookmarkRemovedForLtkId(postId)
                } else {
                    consumerListsRepository.savePost(postId).await()
                    // Symmetric to the branch above: notify Likes-tab listeners to add the
                    // newly-saved bookmark locally.
                    likesViewModel.emitBookmarkAddedForLtkId(postId)
                }
            } catch (e: Exception) {
                Timber.e(e, "togglePostLike -> error")
                // Revert both shared and local state on failure.
                if (wasLiked) likedPostIds.add(postId) else likedPostIds.remove(postId)
                val revertIndex = searchedPostsStats.indexOfFirst { it.postId == postId }
                if (revertIndex >= 0) {
                    val stat = searchedPostsStats[revertIndex]
                    searchedPostsStats[revertIndex] = stat.copy(
                        likes = ((stat.likes ?: 0) - delta).coerceAtLeast(0)
                    )
                }
                // The owner gets the opposite delta, so its own counts cancel the earlier call.
                onLikeToggled(postId, -delta)
            }
        }
    }
}
