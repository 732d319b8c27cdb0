/*
 * Coordinates the creator shop screen by owning a hydration helper that fetches the creator's
 * profile, statistics, posts, videos and products, and a search helper for post and product
 * search. It re-exposes their state through pass-through properties so the UI works with one
 * object. Three tabs (all posts, videos, products) share a pager and each keeps its own grid
 * state. A nested scroll connection turns grid scroll deltas into a clamped offset for the profile
 * header. Fetches run on vmScope behind guard flags, and dispose cancels both helpers and the
 * scope before clearing every data holder.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.activity.ComponentActivity
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.appeventtracking.TrackingInfo
import com.cyrorio.liketoknowit.collections.api.responses.ApiResponseCollections
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandProfileDataVM
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandProfileVM
import com.cyrorio.liketoknowit.compose.carousel.viewmodels.CarouselVM
import com.cyrorio.liketoknowit.compose.collections.collectionscarousel.viewmodels.CollectionsCarouselVM
import com.cyrorio.liketoknowit.compose.collections.collectionscarousel.viewmodels.CollectionsDataVM
import com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels.FollowButtonVM
import com.cyrorio.liketoknowit.compose.following.vm.IBaseVM
import com.cyrorio.liketoknowit.compose.followinteraction.viewmodels.FollowInteractionRoundedVM
import com.cyrorio.liketoknowit.compose.followinteraction.viewmodels.FollowInteractionType
import com.cyrorio.liketoknowit.compose.interfaces.KeyData
import com.cyrorio.liketoknowit.compose.loading.viewmodels.IsLoadingVM
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LoaderVM
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductItemVMPlacement
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductVM
import com.cyrorio.liketoknowit.compose.productcarousel.viewholders.ProductCarouselComposableViewHolder
import com.cyrorio.liketoknowit.compose.productcarousel.viewmodels.ProductCarouselVM
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.compose.search.viewmodels.InfluencerSearchVM
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.influencercarousel.delegates.NotifyDelegate
import com.cyrorio.liketoknowit.notify.NotifyType
import com.cyrorio.liketoknowit.likes.ui.LikesViewModel
import com.cyrorio.liketoknowit.likes.ui.PostSavesCache
import com.cyrorio.liketoknowit.publishers.LtksByPublisherViewModel
import com.cyrorio.liketoknowit.publishers.SortFilterDelegate
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.ShareUtilities
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import common.extensions.KotlinExtensions.nullIfBlank
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import memorycache.MemoryCache
import models.PostV3
import models.Profile
import models.brands.response.brand.Brand
import models.brands.response.posts.BrandPosts
import models.brands.response.posts.Pagination
import models.brands.response.profiles.ConsumerProfile
import models.flows.followinglistflow.FollowingFollowerType
import models.flows.followinglistflow.FollowingListFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.java.KoinJavaComponent
import timber.log.Timber

/**
 * Screen state for one creator's shop. creatorId and creator are MutableState objects handed by
 * reference to both the hydration and search helpers, so a write through any of the three is seen
 * by all. Both start as null by default. The helpers report back through the onHydration* and
 * onSearchLikeToggled callbacks defined further down.
 */
@OptIn(ExperimentalFoundationApi::class)
class CreatorShopVM(
    val creatorId: MutableState<String?> = mutableStateOf(null),
    val creator: MutableState<Publisher?> = mutableStateOf(null),
) : IBaseVM, KoinComponent {

    // Fetching logic for the creator's API data; orchestrated by this VM.
    val hydration = CreatorShopHydrationVM(
        creatorId,
        creator,
        onProfileResolved = ::onHydrationProfileResolved,
        onLikedPostsResolved = ::onHydrationLikedPostsResolved,
        onNoVideoForBrandResolved = ::onHydrationNoVideoForBrandResolved,
    )

    // Search/filter state and functions.
    val search = CreatorShopSearchVM(creatorId, onLikeToggled = ::onSearchLikeToggled)

    /**
     * Resolved lazily through Koin on first use. Only syncOptimisticSaveCountToCache reads it.
     */
    private val postSavesCache: PostSavesCache by inject()

    /**
     * Created with its menu hidden. Its delegates and creator are attached later, in
     * onHydrationProfileResolved, once the profile has been fetched.
     */
    val influencerSearchVM = InfluencerSearchVM(false, false, "", false, false, false)
        .apply { isMenuVisible.value = false }

    /**
     * Its fetchData call and the dataCollections it fills are what fetchCollectionData reads from.
     */
    val collectionsDataVM = CollectionsDataVM()
    /**
     * Starts with a placeholder ProfileVM under a random id. setCollectionsCarouselVM replaces
     * profileVM and carouselVM once collection data arrives.
     */
    val collectionsCarouselVM = CollectionsCarouselVM(
        profileVM = ProfileVM(
            id = UUID.randomUUID().toString(),
        ),
        carouselVM = mutableStateOf(CarouselVM()),
    )

    /**
     * Injected through Koin and passed to influencerSearchVM.setDelegates when the profile
     * resolves.
     */
    private val ltksByPublisherViewModel: LtksByPublisherViewModel by inject()

    /**
     * Backed by Compose state, so composables that read isVisible recompose when it changes.
     */
    private val isVisibleState = mutableStateOf(true)
    var isVisible: Boolean
        get() = isVisibleState.value
        set(value) {
            isVisibleState.value = value
        }

    /**
     * Recomputed by hydration on every read rather than cached here.
     */
    val isOwnShop get() = hydration.isOwnShop()

    val trendingProductsState = LazyListState(0, 0)
    val trendingPostsState = LazyListState(0, 0)
    /**
     * Built once, at construction, from whatever creatorId holds at that moment; a null id becomes
     * "". Later writes to creatorId do not rebuild it.
     */
    val followerFlow = FollowingListFlow.createFollowingFlow(
        creatorId.value ?: "",
        FollowingFollowerType.CREATOR,
        false,
    )

    /**
     * Per-item carousel state keyed by string id, filled from outside this class and emptied in
     * dispose.
     */
    val productCarouselStates = mutableStateMapOf<String, MutableState<ProductCarouselVM>>()

    /**
     * Per-item LTK data keyed by string id, emptied in dispose.
     */
    val productLtks = mutableStateMapOf<String, MutableState<LtkWithPublisher>>()

    /**
     * Scrolled back to item 0 at the end of performPullToRefresh.
     */
    val listState: LazyListState = LazyListState(0, 0)
    /**
     * Each tab keeps its own grid state, so switching tabs keeps the scroll position of each grid.
     */
    val allGridState: MutableState<LazyGridState> = mutableStateOf(LazyGridState(0, 0))
    val videoGridState: MutableState<LazyGridState> = mutableStateOf(LazyGridState(0, 0))
    val productGridState: MutableState<LazyGridState> = mutableStateOf(LazyGridState(0, 0))

    /**
     * Picks a grid by flag precedence: posts first, then videos, then products. All three flags
     * start true, so with the defaults this returns allGridState. It returns videoGridState only
     * once isShowingPosts is false and isShowingVideos is true.
     */
    fun getGridState(): MutableState<LazyGridState> {
        return if (isShowingPosts.value) {
            allGridState
        } else if (isShowingVideos.value) {
            videoGridState
        } else {
            productGridState
        }
    }

    /**
     * Maps the same flag precedence to a tab index, for example isShowingPosts false and
     * isShowingVideos true gives VIDEO_POSTS (1). It is used to index postList.
     */
    val CREATOR_POSTS: Int
        get() = if (isShowingPosts.value) {
            ALL_POSTS
        } else if (isShowingVideos.value) {
            VIDEO_POSTS
        } else {
            PRODUCTS
        }

    /**
     * The data holder for the current tab. With the default flags this is postList[0].
     */
    val pList: BrandProfileDataVM
        get() = postList[CREATOR_POSTS].value

    /**
     * Three pages, matching the ALL_POSTS, VIDEO_POSTS and PRODUCTS indices 0 to 2, starting on
     * the all-posts page.
     */
    val pagerState = PagerState(currentPage = ALL_POSTS) { 3 }

    /**
     * Read by performPullToRefresh to decide which feed to reload.
     */
    val selectedTabIndex = mutableIntStateOf(ALL_POSTS)

    /**
     * Visible from construction until something outside this class clears isLoaderVisible.
     */
    val loader = LoaderVM(
        modifier = Modifier
            .fillMaxSize()
            .padding(bottom = 12.dp),
        loaderSize = 48.dp,
        isLoaderVisible = mutableStateOf(true),
    )

    /** Tracks whether a pull-to-refresh is currently in progress. */
    val isPullToRefreshInProgress = mutableStateOf(false)

    /**
     * Shares the isPullToRefreshInProgress state object itself. Its visibility therefore follows
     * the refresh flag that pullToRefresh sets and clears, with no extra syncing.
     */
    val refreshLoaderState = LoaderVM(
        isLoaderVisible = isPullToRefreshInProgress,
    )

    /**
     * Built during construction with this, but the connection only reads fields such as
     * profileHeightOffset and profileMaxHeight when a scroll happens. By then, all later property
     * initializers have run. Only the all and video grids get a connection here.
     */
    val allNestedScrollConnection = mutableStateOf(getNestedScrollConnection(this, allGridState))

    val videoNestedScrollConnection = mutableStateOf(
        getNestedScrollConnection(
            this,
            videoGridState
        )
    )
    /**
     * Follow pill bound to followerFlow. A 15.dp corner radius on a 30.dp height gives fully
     * rounded ends.
     */
    val followingInteractionPillState = FollowInteractionRoundedVM(
        followingFlow = followerFlow,
        interactionType = FollowInteractionType.PILL,
        width = 100.dp,
        height = 30.dp,
        rounded = 15.dp
    )
    /**
     * Passed to collectionsDataVM.fetchData, which requires a delegate.
     */
    private val notifyDelegate = object : NotifyDelegate {
        // The collections carousel is refreshed from fetchCollectionData's onComplete instead.
        override fun notifyChange(type: NotifyType?, sizeBefore: Int, sizeAfter: Int, data: MutableList<Any>?) {}
    }

    /**
     * Share callback for the creator profile. Created before [profileState],
     * which hands it to its follow button.
     */
    val onShare: () -> Unit = {
        RsApplication.appBase.latestActivity?.let { activity ->
            creator.value?.let { publisher ->
                ShareUtilities.sharePublisher(publisher, activity)
            }
        }
    }

    /**
     * Property initializers run top to bottom, so onShare must be declared above this line. If it
     * were declared below, it would still be null when apply assigns it.
     */
    val profileState = ProfileVM().apply {
        followButtonVM.shareButtonClick = onShare
    }

    // ---- Scroll / profile collapse ----

    var isShowingPosts = mutableStateOf(true)
    /**
     * Written only by onHydrationNoVideoForBrandResolved in this class.
     */
    var showNoVideoForBrand = mutableStateOf(false)
    /**
     * Like isShowingPosts and isShowingProducts, this starts true. getGridState and CREATOR_POSTS
     * therefore resolve to the all-posts tab until isShowingPosts is cleared.
     */
    var isShowingVideos = mutableStateOf(true)
    var isShowingProducts = mutableStateOf(true)

    /**
     * Any finite value counts as scrolled, including the 0.dp written by resetOffset.
     */
    fun userHasScrolled(offset: MutableState<Dp>): Boolean {
        // Dp.Infinity means the user hasn't scrolled yet.
        return offset.value != Dp.Infinity
    }

    /**
     * Inverse of userHasScrolled. True only while the offset still holds the Dp.Infinity marker.
     */
    fun hasNotScrolledYet(offset: MutableState<Dp>) = !userHasScrolled(offset)

    /** Sum of all scroll deltas of the full grid. */
    val trackFullDelta = mutableFloatStateOf(0f)

    /**
     * Header collapse offset. It holds Dp.Infinity until the first scroll delta, then stays
     * between -profileMaxHeight and 0.dp.
     */
    val profileHeightOffset = mutableStateOf(Dp.Infinity)

    /**
     * Starts at the same Dp.Infinity marker as the offset. Its value is passed to
     * resetUserHasScrolled as the new height.
     */
    val profileHeight = mutableStateOf(Dp.Infinity)

    /**
     * Until this is set, the clamp in onPreScroll is between -0.dp and 0.dp, so the header offset
     * stays at 0.dp.
     */
    val profileMaxHeight = mutableStateOf(0.dp)

    /**
     * Writing 0.dp, not Dp.Infinity, leaves the offset in the scrolled state. The next delta is
     * therefore added to zero rather than treated as a first movement.
     */
    fun resetOffset(offset: MutableState<Dp>) {
        offset.value = 0.dp
    }

    /**
     * The top means both the first visible item index and its pixel offset are zero. Being on item
     * 0 but partly scrolled does not count.
     */
    private fun isScrolledToTop(gridState: MutableState<LazyGridState>): Boolean {
        return gridState.value.firstVisibleItemIndex == 0 &&
            gridState.value.firstVisibleItemScrollOffset == 0
    }

    /**
     * Public wrapper so the nested scroll connection, which holds the VM as a parameter, can call
     * the private check.
     */
    fun isScrolledToTheTop(gridState: MutableState<LazyGridState>): Boolean =
        isScrolledToTop(gridState)

    /**
     * Resets the offset once the header is fully open again. For example, with maxHeight 200.dp, a
     * newHeight of 199.6.dp passes the 199.5.dp threshold and the offset is zeroed. Nothing
     * happens if the offset is still at its unscrolled marker.
     */
    fun resetUserHasScrolled(
        offset: MutableState<Dp>,
        newHeight: Dp,
        maxHeight: Dp
    ) {
        // The margin accounts for floating point imprecision.
        val profileHasBeenExpanded = newHeight >= maxHeight - 0.5.dp
        if (profileHasBeenExpanded && userHasScrolled(offset)) {
            resetOffset(offset)
        }
    }

    /**
     * Takes the VM explicitly and reads all header state through it. The returned connection only
     * tracks the header offset and leaves the grid's own scrolling alone.
     */
    fun getNestedScrollConnection(
        state: CreatorShopVM,
        gridState: MutableState<LazyGridState>,
    ): NestedScrollConnection = object : NestedScrollConnection {
        // Divisor that turns a raw scroll delta into a smaller Dp change. A delta of -40 becomes
        // -5.dp.
        private val FACTOR = 8

        // For side-effect scrolls, returning the whole available amount reports it as consumed
        // here. For any other source, Offset.Zero leaves the remainder for parent connections.
        override fun onPostScroll(
            consumed: Offset,
            available: Offset,
            source: NestedScrollSource
        ): Offset {
            return if (source == NestedScrollSource.SideEffect) {
                available
            } else {
                Offset.Zero
            }
        }

        // Returns Offset.Zero on every path, so the grid still receives the full delta. The header
        // offset is tracked alongside the grid scroll, not taken from it.
        override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
            // Reset the offset to zero whenever the first item is in view.
            if (state.isScrolledToTheTop(gridState)) {
                // At the top, the offset is forced to 0.dp and the delta is not added to
                // trackFullDelta.
                state.resetOffset(state.profileHeightOffset)
                return Offset.Zero
            }

            // Only the vertical component matters. Horizontal movement never changes the header
            // offset.
            val delta = available.y
            // Accumulates raw deltas in pixels, not divided by FACTOR.
            state.trackFullDelta.floatValue += delta

            // The first movement starts from zero instead of the "not scrolled yet" marker.
            val newHeightOffset = if (state.hasNotScrolledYet(state.profileHeightOffset)) {
                // First movement: a delta of -16 gives -2.dp, replacing the Dp.Infinity marker.
                val deltaDp = (delta / FACTOR).dp
                deltaDp
            } else {
                // Later movements accumulate. A current -10.dp plus a delta of 24 (3.dp) gives
                // -7.dp, before clamping.
                state.profileHeightOffset.value + (delta / FACTOR).dp
            }

            // Clamp the offset between -profileMaxHeight and 0.
            state.profileHeightOffset.value =
                newHeightOffset.coerceIn(-state.profileMaxHeight.value, 0.dp)

            // Nothing is consumed, so the grid scrolls by the full amount.
            return Offset.Zero
        }

        // Default behaviour; flings are not intercepted.
        override suspend fun onPreFling(available: Velocity): Velocity {
            return super.onPreFling(available)
        }

        // Default behaviour; post-fling velocity is not consumed.
        override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
            return super.onPostFling(consumed, available)
        }
    }

    // ---- Hydration state ----

    val followersStatistics get() = hydration.followersStatistics
    /**
     * Each getter reads through hydration on every access, so callers always see the objects
     * hydration currently holds.
     */
    val postsStatistics get() = hydration.postsStatistics
    val trendingPosts get() = hydration.trendingPosts
    val recentPosts get() = hydration.recentPosts
    val recentVideos get() = hydration.recentVideos
    val trendingPostsList get() = hydration.trendingPostsList
    val recentPostsList get() = hydration.recentPostsList
    val recentVideosList get() = hydration.recentVideosList
    val consumerProfiles get() = hydration.consumerProfiles
    val consumerProfilesWithAvatar get() = hydration.consumerProfilesWithAvatar
    val trendingPostsStats get() = hydration.trendingPostsStats
    val recentPostsStats get() = hydration.recentPostsStats
    val recentProductsData get() = hydration.recentProductsData
    val consumerLikes get() = hydration.consumerLikes
    val postList get() = hydration.postList
    val collectionsToUpdate get() = hydration.collectionsToUpdate
    val productSets get() = hydration.productSets
    val giftGuides get() = hydration.giftGuides

    /**
     * These setters write through to hydration, so each fetching flag has a single home shared
     * with the hydration helper.
     */
    var isFetchingTrendingPosts: Boolean
        get() = hydration.isFetchingTrendingPosts
        set(value) { hydration.isFetchingTrendingPosts = value }
    var isFetchingRecentPosts: Boolean
        get() = hydration.isFetchingRecentPosts
        set(value) { hydration.isFetchingRecentPosts = value }
    var isFetchingRecentVideos: Boolean
        get() = hydration.isFetchingRecentVideos
        set(value) { hydration.isFetchingRecentVideos = value }
    var isFetchingRecentProducts: Boolean
        get() = hydration.isFetchingRecentProducts
        set(value) { hydration.isFetchingRecentProducts = value }

    /** Marks products-tab data as requested; set before any coroutine launches. */
    var hasLoadedProductsTabData: Boolean
        get() = hydration.hasLoadedProductsTabData
        set(value) { hydration.hasLoadedProductsTabData = value }

    /** Marks videos-tab data as requested; set before any coroutine launches. */
    var hasLoadedVideosTabData: Boolean
        get() = hydration.hasLoadedVideosTabData
        set(value) { hydration.hasLoadedVideosTabData = value }

    // ---- Search state ----

    var productsSearchQuery: String
        get() = search.productsSearchQuery
        set(value) { search.productsSearchQuery = value }
    /**
     * Search flags and counters live in the search helper. The getters and setters here write
     * straight through to it.
     */
    var isSearchingProducts: Boolean
        get() = search.isSearchingProducts
        set(value) { search.isSearchingProducts = value }
    var isFetchingSearchProducts: Boolean
        get() = search.isFetchingSearchProducts
        set(value) { search.isFetchingSearchProducts = value }
    /**
     * Nulled in dispose along with the other response holders.
     */
    val searchedProductsData get() = search.searchedProductsData
    var searchTotalHits: Int
        get() = search.searchTotalHits
        set(value) { search.searchTotalHits = value }
    var searchCurrentPage: Int
        get() = search.searchCurrentPage
        set(value) { search.searchCurrentPage = value }
    var searchTotalPages: Int
        get() = search.searchTotalPages
        set(value) { search.searchTotalPages = value }
    val selectedRetailerFilters get() = search.selectedRetailerFilters
    val availableProductsRetailers get() = search.availableProductsRetailers

    var postsSearchQuery: String
        get() = search.postsSearchQuery
        set(value) { search.postsSearchQuery = value }
    var isSearchingPosts: Boolean
        get() = search.isSearchingPosts
        set(value) { search.isSearchingPosts = value }
    var isFetchingSearchPosts: Boolean
        get() = search.isFetchingSearchPosts
        set(value) { search.isFetchingSearchPosts = value }
    val searchedPostsData get() = search.searchedPostsData
    var postsSearchTotalHits: Int
        get() = search.postsSearchTotalHits
        set(value) { search.postsSearchTotalHits = value }
    var postsSearchCurrentPage: Int
        get() = search.postsSearchCurrentPage
        set(value) { search.postsSearchCurrentPage = value }
    var postsSearchComplete: Boolean
        get() = search.postsSearchComplete
        set(value) { search.postsSearchComplete = value }
    val searchedPostsStats get() = search.searchedPostsStats
    val selectedPostsMediaTypeFilters get() = search.selectedPostsMediaTypeFilters
    val selectedPostsRetailerFilters get() = search.selectedPostsRetailerFilters
    val availablePostsMediaTypes get() = search.availablePostsMediaTypes
    val availablePostsRetailers get() = search.availablePostsRetailers

    /**
     * The search helper's list. onHydrationLikedPostsResolved appends to it directly.
     */
    val likedPostIds get() = search.likedPostIds

    /** Highest post index seen in the All feed. Starts at -1. */
    var allMaxFeedPostsSeen = mutableIntStateOf(-1)

    /** Highest post index seen in the Videos feed. Starts at -1. */
    var videoMaxFeedPostsSeen = mutableIntStateOf(-1)

    val loadingState = IsLoadingVM()

    var useTopLoader = mutableStateOf(false)

    /**
     * Set once the initial creator shop reveal has completed for
     * [initialCreatorShopRevealCreatorId].
     */
    val isInitialCreatorShopRevealComplete = mutableStateOf(false)

    /**
     * Set once the initial data fetch for the current creator has finished.
     * Kept separate from [isInitialCreatorShopRevealComplete].
     */
    val isInitialCreatorShopFetchComplete = mutableStateOf(false)

    /** Records which creator the initial-reveal flags were prepared for. */
    private var initialCreatorShopRevealCreatorId: String? = creatorId.value

    /**
     * CoroutineScope tied to this ViewModel's lifetime.
     * Cancelled in [dispose] so that no in-flight coroutine can write to disposed state.
     */
    val vmScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Set once by [dispose]; checked before new fetch work is started. */
    @Volatile
    private var isDisposed = false

    /**
     * Records the creator id together with the flag. After a creator switch,
     * resetInitialCreatorShopRevealIfCreatorChanged and the ForCurrentCreator check can then
     * detect the mismatch.
     */
    fun markInitialCreatorShopRevealComplete() {
        initialCreatorShopRevealCreatorId = creatorId.value
        isInitialCreatorShopRevealComplete.value = true
    }

    /**
     * Only acts on a change. For example, if the flags were prepared for creator A and creatorId
     * is now B, the recorded id becomes B and both the reveal and fetch flags go back to false.
     */
    fun resetInitialCreatorShopRevealIfCreatorChanged() {
        val currentId = creatorId.value
        if (currentId == initialCreatorShopRevealCreatorId) return
        initialCreatorShopRevealCreatorId = currentId
        isInitialCreatorShopRevealComplete.value = false
        isInitialCreatorShopFetchComplete.value = false
    }

    /**
     * The id check covers the window after a creator switch where the flag may still be true from
     * the previous creator.
     */
    fun isInitialCreatorShopRevealCompleteForCurrentCreator(): Boolean =
        isInitialCreatorShopRevealComplete.value &&
            initialCreatorShopRevealCreatorId == creatorId.value

    /**
     * Cheap checks run first. A completed reveal for this creator wins outright. Otherwise it
     * needs a loaded creator, matching ids, a finished initial fetch, and at least one of trending
     * posts, recent posts, follower statistics or post statistics.
     */
    fun isInitialCreatorShopRevealContentReady(): Boolean {
        if (isInitialCreatorShopRevealCompleteForCurrentCreator()) return true
        if (creator.value == null) return false
        if (initialCreatorShopRevealCreatorId != creatorId.value) return false
        if (!isInitialCreatorShopFetchComplete.value) return false
        return trendingPosts.value != null || recentPosts.value != null ||
            followersStatistics.value != null || postsStatistics.value != null
    }

    fun fetchProfile() {
        hydration.fetchProfile()
    }

    /**
     * Entry point used by the composable to drive initial data fetching.
     * Runs on [vmScope] so that [dispose] cancels it if the fetch hasn't completed.
     */
    fun fetchInitialData(owner: LifecycleOwner) {
        // A disposed VM starts no new work; vmScope is already cancelled.
        if (isDisposed) return
        resetInitialCreatorShopRevealIfCreatorChanged()
        // With a creator and either post list already present, the fetch is skipped and marked
        // complete. For example, returning to a shop whose trending posts are still held starts no
        // network work.
        val hasCachedFirstContent = creator.value != null &&
            (trendingPosts.value != null || recentPosts.value != null)
        if (hasCachedFirstContent) {
            isInitialCreatorShopFetchComplete.value = true
            return
        }

        // Keep an already-complete reveal; otherwise gate on this fetch.
        if (!isInitialCreatorShopRevealComplete.value) {
            // Clearing the flag here makes isInitialCreatorShopRevealContentReady wait for this
            // fetch.
            isInitialCreatorShopFetchComplete.value = false
        }
        vmScope.launch {
            try {
                // The fetch calls above the launch are plain functions, so they run one after
                // another on this coroutine. coroutineScope then waits for the launched collection
                // fetch before control reaches the flag below.
                coroutineScope {
                    fetchProfile()
                    fetchFollowersStatistics()
                    fetchPostsStatistics()
                    fetchTrendingPosts()
                    fetchRecentPosts()
                    launch { fetchCollectionDataAsync(owner) }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Timber.d("fetchInitialData -> error: ${e.message}")
            }
            // Set after success or after any non-cancellation failure, so a failed fetch still
            // ends the wait for the reveal.
            isInitialCreatorShopFetchComplete.value = true
        }
    }

    /**
     * Fetches data for the products tab on first visit. Guards against duplicate
     * calls using [hasLoadedProductsTabData], and also requests the products facets.
     */
    fun fetchProductsTabData() {
        if (hasLoadedProductsTabData) return
        // Set before launching, so a second call arriving before the coroutine starts returns at
        // the guard.
        hasLoadedProductsTabData = true
        vmScope.launch {
            try {
                coroutineScope {
                    fetchRecentProducts(false)
                }
            } catch (e: Exception) {
                Timber.d("fetchProductsTabData -> error: ${e.message}")
            }
        }
        // Runs on the calling thread right after the launch, not inside the coroutine, so it does
        // not wait for the products fetch.
        fetchProductsFacets()
    }

    /**
     * Fetches data for the videos tab on first visit. Guards against duplicate
     * calls using [hasLoadedVideosTabData]. Runs on [vmScope] so [dispose] cancels it.
     */
    fun fetchVideosTabData() {
        if (hasLoadedVideosTabData) return
        // Set before launching so repeated tab visits start only one load.
        hasLoadedVideosTabData = true
        vmScope.launch {
            try {
                // Runs inside vmScope, so dispose cancels it.
                hydration.fetchRecentVideosAsync()
            } catch (e: Exception) {
                Timber.d("fetchVideosTabData -> error: ${e.message}")
            }
        }
    }

    /**
     * Called by hydration once the profile resolves. It passes the current creator.value, so the
     * search VM gets the fetched publisher rather than the initial null.
     */
    internal fun onHydrationProfileResolved() {
        influencerSearchVM.setDelegates(
            // The creator shop logs no sort or filter events of its own.
            object : SortFilterDelegate {
                override fun sortByShowResultsEvent(isRelevant: Boolean) {}
                override fun showPostmatchEvent(show: Boolean) {}
                override fun filterByShowResultsEvent(selectedRetailers: Set<String>, selectedMediaTypes: Set<String>) {}
                override fun filterRemoveEvent(name: String) {}
            },
            object : LifeCycleDelegate {},
            ltksByPublisherViewModel,
            creator.value
        )
    }

    /**
     * Appends only ids not already present. For example, an existing list [a, b] and new ids [b,
     * c] adds only c. Repeats within newIds itself are not filtered against each other.
     */
    internal fun onHydrationLikedPostsResolved(newIds: List<String>) {
        val newLikes = newIds.filterNot { search.likedPostIds.contains(it) }
        if (newLikes.isNotEmpty()) {
            search.likedPostIds.addAll(newLikes)
        }
    }

    internal fun onHydrationNoVideoForBrandResolved(noVideo: Boolean) {
        // Drives the no-video state shown for the videos tab.
        showNoVideoForBrand.value = noVideo
    }

    /**
     * Applies the like change to the matching stat in both trending and recent lists, since a post
     * can appear in each. For example, likes 3 with a delta of -1 becomes 2, and null likes with
     * -1 is held at 0.
     */
    internal fun onSearchLikeToggled(postId: String, likeDelta: Int) {
        hydration.trendingPostsStats?.let { stats ->
            stats.indexOfFirst { it.postId == postId }.takeIf { it >= 0 }?.let { index ->
                val stat = hydration.trendingPostsStats!![index]
                hydration.trendingPostsStats!![index] =
                    stat.copy(likes = ((stat.likes ?: 0) + likeDelta).coerceAtLeast(0))
            }
        }
        hydration.recentPostsStats?.let { stats ->
            stats.indexOfFirst { it.postId == postId }.takeIf { it >= 0 }?.let { index ->
                val stat = hydration.recentPostsStats!![index]
                hydration.recentPostsStats!![index] =
                    stat.copy(likes = ((stat.likes ?: 0) + likeDelta).coerceAtLeast(0))
            }
        }
        syncOptimisticSaveCountToCache(postId, likeDelta)
    }

    /**
     * Looks for a count in search results first, then trending, then recent; by now the last two
     * already include the delta. With a count, the cache gets that count and the direction.
     * Without one, the post is only marked saved or unsaved, and a zero delta changes nothing.
     */
    private fun syncOptimisticSaveCountToCache(postId: String, likeDelta: Int) {
        val currentLikes = search.searchedPostsStats.firstOrNull { it.postId == postId }?.likes
            ?: hydration.trendingPostsStats?.firstOrNull { it.postId == postId }?.likes
            ?: hydration.recentPostsStats?.firstOrNull { it.postId == postId }?.likes
        when {
            currentLikes != null -> postSavesCache.setOptimisticCount(postId, currentLikes, likeDelta > 0)
            likeDelta > 0 -> postSavesCache.markSaved(postId)
            likeDelta < 0 -> postSavesCache.markUnsaved(postId)
        }
    }

    /**
     * Tears down this ViewModel's lifetime-scoped resources and clears its data holders.
     *
     * Idempotent.
     */
    fun dispose() {
        // Repeat calls return here, so teardown runs once.
        if (isDisposed) return
        isDisposed = true

        // Cancel in-flight coroutines first so no result can write through after disposal.
        search.dispose()
        // The helpers are disposed and the scope cancelled before any holder is cleared, so no
        // in-flight result writes into state after it has been emptied.
        hydration.dispose()
        vmScope.cancel()

        // Null the response holders.
        trendingPosts.value = null
        recentPosts.value = null
        recentVideos.value = null
        recentProductsData.value = null
        searchedProductsData.value = null
        searchedPostsData.value = null

        // Clear all SnapshotStateList data holders.
        trendingPostsList.clear()
        recentPostsList.clear()
        recentVideosList.clear()
        consumerProfiles.clear()
        consumerProfilesWithAvatar.clear()
        consumerLikes.clear()
        // The stats lists are nullable and are skipped when absent.
        trendingPostsStats?.clear()
        recentPostsStats?.clear()
        searchedPostsStats.clear()
        collectionsToUpdate.clear()
        productSets.clear()
        giftGuides.clear()

        // Clear the per-item carousel caches.
        productCarouselStates.clear()
        // The per-item carousel maps are emptied too, dropping every cached carousel and LTK.
        productLtks.clear()
    }

    fun pullToRefresh(owner: LifecycleOwner) {
        // Ignore duplicate pull-to-refresh requests while one is already in-flight
        // so we do not stack overlapping refresh jobs on the same VM.
        if (isDisposed || isPullToRefreshInProgress.value) return
        // Set before launching so a second pull returns at the guard. The finally block clears it
        // on success, failure and cancellation alike, which also hides refreshLoaderState.
        isPullToRefreshInProgress.value = true
        vmScope.launch {
            try {
                performPullToRefresh(owner)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Timber.d("pullToRefresh -> error: ${e.message}")
            } finally {
                isPullToRefreshInProgress.value = false
            }
        }
    }

    /**
     * Active searches take priority. A posts search is refreshed first, then a products search;
     * only with no search active is the current tab's feed reloaded.
     */
    private suspend fun performPullToRefresh(owner: LifecycleOwner) {
        // If the user is currently searching posts, pull-to-refresh re-fetches
        // search results for the existing query.
        if (search.isSearchingPosts) {
            val query = search.postsSearchQuery
            // Awaited, so the refresh flag stays set until the search results are back.
            search.awaitSearchPostsRefresh(query, false)
            return
        }

        // If the user is currently searching products, pull-to-refresh re-fetches
        // search results for the existing query.
        if (search.isSearchingProducts) {
            val query = search.productsSearchQuery
            search.awaitSearchProductsRefresh(query, false)
            return
        }

        // The tab index decides both which feed state is reset and which fetch runs.
        val tab = selectedTabIndex.intValue
        val isProductsTab = tab == PRODUCTS
        val isVideosTab = tab == VIDEO_POSTS
        hydration.resetFeedStateForPullToRefresh(isProductsTab, isVideosTab)

        // coroutineScope suspends until every launched child finishes, so
        // fetchConsumerProfiles() runs after the feed refresh.
        coroutineScope {
            // Videos are fetched as a child coroutine. Products, trending and recent posts are
            // started by direct plain calls.
            when {
                isVideosTab -> launch { hydration.fetchRecentVideosAsync() }
                isProductsTab -> fetchRecentProducts(false)
                else -> {
                    fetchTrendingPosts()
                    fetchRecentPosts()
                }
            }
            // The collections carousel is refreshed alongside every tab's feed.
            launch { fetchCollectionDataAsync(owner) }
        }

        // Refresh the retailer facets on the products tab.
        if (isProductsTab) {
            // Requested after the scope above completes.
            search.fetchProductsFacets()
        }

        fetchConsumerProfiles()

        // Ensure we are at the top of the list and profile is shown
        withContext(Dispatchers.Main) {
            // vmScope runs on Dispatchers.IO, so the scroll is moved to the main dispatcher.
            listState.scrollToItem(0)
        }
    }

    /**
     * Rebuilds the carousel from a collections response. If the creator is not loaded yet, a
     * Publisher built from just the id stands in for the follow button.
     */
    private fun setCollectionsCarouselVM(data: ApiResponseCollections) {
        val currentCreator = creator.value
            ?: Publisher(ProfileLegacy(creatorId.value ?: ""))
        collectionsCarouselVM.run {
            profileVM = ProfileVM(
                id = creatorId.value ?: "",
                followButtonVM = FollowButtonVM.create(
                    cacheKey = creatorId.value ?: "",
                    publisher = mutableStateOf(currentCreator),
                ),
            )
            // Counts every returned collection, though only the first five are kept. For example,
            // 8 collections gives collectionsCount 8 with 5 in the list.
            collectionsCount = data.collections?.size ?: 0
            carouselVM = mutableStateOf(
                CarouselVM(
                    Modifier
                        .padding(start = 8.dp)
                        .fillMaxWidth()
                )
            )
            collections.run {
                // Collections, items and postsV3 are replaced, so repeated calls do not add to
                // those lists.
                clear()
                addAll(data.collections?.take(5) ?: emptyList())
            }
            // Items become the latest items followed by the featured items. The second block
            // appends without clearing.
            items.run {
                clear()
                addAll(data.latestItems ?: emptyList())
            }
            items.run {
                addAll(data.featuredItems ?: emptyList())
            }
            postsV3.run {
                clear()
                addAll(data.postsV3 ?: emptyList())
            }
        }
    }

    /**
     * Logs a publisher selection. A pagedCount of 3 reports true and 3, while 0 reports false and
     * 0. A null creator is replaced by an empty Publisher.
     */
    fun sendCollectionEvent(
        pagedCount: Int = 0,
        creator: Publisher? = null,
    ) {
        EventTrackingManager.selectPublisher(
            creator ?: Publisher(ProfileLegacy()),
            pagedCount > 0,
            pagedCount,
            "pushed-to",
            "",
            "",
            "",
            null,
        )
    }

    /**
     * A suspend wrapper so the fetch can be started with launch inside a coroutineScope. It adds
     * no suspension of its own.
     */
    internal suspend fun fetchCollectionDataAsync(owner: LifecycleOwner) {
        fetchCollectionData(owner)
    }

    /**
     * The carousel and collectionsToUpdate are updated only when latestItems is non-empty. The
     * selection event is sent on every callback, counting collections from the result. A result
     * that is not an ApiResponseCollections counts as 0.
     */
    fun fetchCollectionData(owner: LifecycleOwner) {
        collectionsDataVM.fetchData(
            owner,
            notifyDelegate,
            KeyData(
                keyId = creatorId.value,
                isBrandFeedEnabled = true,
                lambda = { result ->
                    val dataCollections = collectionsDataVM.collectionsViewModel.dataCollections
                    if (dataCollections.latestItems?.isNotEmpty() == true) {
                        setCollectionsCarouselVM(dataCollections)
                        // Runs after setCollectionsCarouselVM so the items come from the freshly
                        // replaced lists.
                        collectionsCarouselVM.setCarouselItems(owner = owner)
                        // Replaced rather than appended, so repeated callbacks do not duplicate
                        // collections.
                        collectionsToUpdate.clear()
                        dataCollections.collections?.let { models ->
                            collectionsToUpdate.addAll(models)
                        }
                    }
                    val pageCount = (result as? ApiResponseCollections)?.collections?.size ?: 0
                    sendCollectionEvent(pageCount, creator.value)
                },
            )
        )
    }

    /**
     * The fetch and search functions below forward directly to the hydration or search helper.
     */
    fun fetchProductSets() {
        hydration.fetchProductSets()
    }

    fun fetchGiftGuides() {
        hydration.fetchGiftGuides()
    }

    fun fetchRecentProducts(loadMore: Boolean = false) {
        hydration.fetchRecentProducts(loadMore)
    }

    /**
     * Returns the helper's Job, or null, so callers can track the search.
     */
    fun searchProducts(query: String, loadMore: Boolean = false): Job? =
        search.searchProducts(query, loadMore)

    fun clearProductSearch() {
        search.clearProductSearch()
    }

    fun toggleRetailerFilter(retailer: String) {
        search.toggleRetailerFilter(retailer)
    }

    fun clearAllFilters() {
        search.clearAllFilters()
    }

    fun applyFiltersToSearch() {
        search.applyFiltersToSearch()
    }

    fun searchPosts(query: String, loadMore: Boolean = false): Job? =
        search.searchPosts(query, loadMore)

    fun clearPostsSearch() {
        search.clearPostsSearch()
    }

    fun fetchPostsFacets() {
        search.fetchPostsFacets()
    }

    fun fetchProductsFacets() {
        search.fetchProductsFacets()
    }

    fun togglePostsMediaTypeFilter(mediaType: String) {
        search.togglePostsMediaTypeFilter(mediaType)
    }

    fun togglePostsRetailerFilter(retailer: String) {
        search.togglePostsRetailerFilter(retailer)
    }

    fun clearAllPostsFilters() {
        search.clearAllPostsFilters()
    }

    fun applyPostsFiltersToSearch() {
        search.applyPostsFiltersToSearch()
    }

    fun togglePostLike(postId: String) {
        search.togglePostLike(postId)
    }

    fun fetchFollowersStatistics() {
        hydration.fetchFollowersStatistics()
    }

    fun fetchPostsStatistics() {
        hydration.fetchPostsStatistics()
    }

    fun fetchRecentPosts() {
        hydration.fetchRecentPosts()
    }

    fun fetchRecentVideos() {
        hydration.fetchRecentVideos()
    }

    fun fetchTrendingPosts() {
        hydration.fetchTrendingPosts()
    }

    fun fetchConsumerProfiles() {
        hydration.fetchConsumerProfiles()
    }

    /**
     * Looks up the cached profile and returns the RS account id to use for it,
     * falling back to the creator's account id.
     */
    fun resolveRsAccountId(profileId: String): Pair<String, Profile?> {
        // Starts from the creator's account id, or "" when the creator or id is absent.
        var accountId = creator.value?.profile?.accountId?.toString() ?: ""
        val profile = MemoryCache.generalMemoryCache.fetchProfile(accountId, profileId, false)
        // A non-blank rsAccountId on the cached profile replaces the creator's id. For example, a
        // creator id of 10 with a cached rsAccountId of 42 returns "42" and the profile. With no
        // cached profile, it returns the creator id and null.
        profile?.rsAccountId?.toString()?.takeIf { it.isNotBlank() }?.let { accountId = it }
        return accountId to profile
    }

    companion object {
        /**
         * These indices match the pager pages and the postList positions used by CREATOR_POSTS.
         */
        const val ALL_POSTS = 0
        const val VIDEO_POSTS = 1
        const val PRODUCTS = 2
        /**
         * Number of pages with no progress after which computePostsSearchComplete stops
         * pagination.
         */
        const val STALL_TOLERANCE_PAGES = 2

        /**
         * Declared in the companion, so all instances share one lazily injected LikesViewModel.
         */
        val likesViewModel: LikesViewModel by KoinJavaComponent.inject(LikesViewModel::class.java)

        /**
         * Builds a carousel for one post. When the latest activity is not a ComponentActivity, the
         * state is returned with no carousel items set.
         */
        fun createProductCarouselState(
            id: String,
            postV3: PostV3,
            productLtk: MutableState<LtkWithPublisher>?,
            size: Dp,
        ): ProductCarouselVM {
            val state = ProductCarouselVM(
                mutableStateOf(id),
                CarouselVM(),
                ProductCarouselComposableViewHolder.Item(id, false, true, mutableStateListOf(), postV3),
            )
            (RsApplication.appBase.latestActivity as? ComponentActivity)?.let { activity ->
                val someProducts =
                    productLtk?.value?.products?.map { LtkWithProduct(productLtk.value, it) }
                        ?.toMutableStateList() ?: mutableStateListOf()
                // A null productLtk gives an empty item list. The same size is passed for both the
                // width and height parameters.
                state.setProductCarouselItems(
                    someProducts,
                    "",
                    false,
                    ProductVM(
                        ProductCarouselComposableViewHolder.emptyLtkWithProduct,
                        onClick = { _, _ -> },
                    ),
                    activity,
                    true,
                    size,
                    size,
                    28.dp,
                    14.dp,
                    true,
                    ContentScale.Crop,
                    onClick = { _, _ -> },
                )
                // Product details and favourite buttons are hidden, and decorations shown, on
                // every item the carousel created.
                for (content in state.itemContents) {
                    content.state.value.run {
                        showDetails = ProductItemVMPlacement.NONE
                        favoriteVM?.isFavoriteVisible()?.value = false
                    }
                    content.productImageState.showDecorations.value = true
                }
            }
            return state
        }

        /**
         * Width of one of three grid columns after 32.dp of spacing. For example, 360.dp gives
         * (360 - 32) / 3, about 109.3.dp.
         */
        fun Dp.gridProductWidth(): Dp = (this - 32.dp) / 3f

        /**
         * Guards the pagination loop against triggering more fetches.
         *
         * Complete when ANY of:
         *  - All known posts from the server total have been collected.
         *  - The server has stopped advancing for [STALL_TOLERANCE_PAGES]
         *    consecutive pages.
         */
        internal fun computePostsSearchComplete(
            currentPostsCount: Int,
            totalHits: Int,
            consecutiveStallPages: Int,
        ): Boolean = when {
            // A totalHits of 0 is complete immediately, even with no posts. 40 posts against 40
            // hits is also complete.
            currentPostsCount >= totalHits -> true
            // For example, two pages in a row that add nothing reach the tolerance of 2 and end
            // pagination.
            consecutiveStallPages >= STALL_TOLERANCE_PAGES -> true
            else -> false
        }

        const val trackingName = "publisher"

        /**
         * Every tracking name apart from the navigation path uses the same trackingName value.
         */
        val trackingInfo = TrackingInfo(
            trackNavigationName = "/page/publisher",
            viewTrackingName = trackingName,
            incrementPropertyName = trackingName,
            logNavigationEventName = trackingName,
        )

        suspend fun fetchData(
            state: BrandProfileVM,
        ) {
            // A brand with an id loads its posts directly and returns.
            if (state.brand.value.id != null) {
                state.fetchPostsForBrand()
                return
            }
            val consumerProfiles = mutableStateListOf<ConsumerProfile>()

            // Without an id, the update is launched on the shared IO scope and this function
            // returns without waiting. It passes null posts and an empty profile list, so the
            // brand is set to a default Brand and no profiles are added.
            common.CoroutineScope.ioScope.launch {
                setBrandAndConsumerProfiles(
                    state,
                    null,
                    consumerProfiles
                )
            }
        }

        /**
         * Null posts leave the brand as a default Brand. Profiles are appended, not replaced, so
         * calling this twice adds them twice.
         */
        internal fun setBrandAndConsumerProfiles(
            state: BrandProfileVM,
            posts: BrandPosts?,
            consumerProfiles: List<ConsumerProfile>,
        ) {
            state.brand.value = posts?.brand ?: Brand()
            state.consumerProfiles.addAll(consumerProfiles)
            // Only profiles with a non-blank avatar URL are added to the avatar list.
            state.consumerProfilesWithAvatar.addAll(
                consumerProfiles.filterNot { it.avatarUrl.nullIfBlank() == null }
                    .toMutableStateList()
            )
        }

        /**
         * Null posts give a default Pagination, empty lists and null meta. A response without
         * postsV3 gives empty lists for each of the postsV3 fields.
         */
        internal fun createBrandPostsDataState(posts: BrandPosts?) = BrandProfileDataVM(
            pagination = posts?.pagination ?: Pagination(),
            posts = (posts ?: BrandPosts()).posts.toMutableStateList(),
            postsV3Posts = posts?.postsV3?.posts?.toMutableStateList() ?: mutableStateListOf(),
            postsV3Products = posts?.postsV3?.products?.toMutableStateList() ?: mutableStateListOf(),
            postsV3Profiles = posts?.postsV3?.profiles?.toMutableStateList() ?: mutableStateListOf(),
            postsV3MediaObjects = posts?.postsV3?.mediaObjects?.toMutableStateList()
                ?: mutableStateListOf(),
            postsV3Meta = posts?.postsV3?.meta
        )

        const val GRID_HEIGHT_MULTIPLIER = 1.5f
    }
}
