/*
 * Holds the state of a brand profile screen with two tabs, all posts and video posts, and loads
 * their pages from the Brands API. fetchData decides whether reopening the screen can reuse what
 * is loaded, clears the state when the requested brand changes, and then either calls
 * fetchPostsForBrand or fetches the first page itself on the IO scope. fetchPostsForBrand fetches
 * the active tab's page, spreads products over posts and matches them with details, builds a
 * product carousel per post, requests likes, and appends the page through saveBrandPostsState.
 * postList starts with two slots, and brand changes rebuild it with two; the accessors read the
 * slot chosen by isShowingPosts. The initial fetch and reveal flags tell the screen when its first
 * content may be shown.
 */
package com.cyrorio.liketoknowit.compose.brands.viewmodels

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import api.activities.UserActivitiesVM
import api.brands.Brands
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.appeventtracking.TrackingInfo
import com.cyrorio.liketoknowit.appeventtracking.impressions.interfaces.IImpressionState
import com.cyrorio.liketoknowit.compose.carousel.viewmodels.CarouselVM
import com.cyrorio.liketoknowit.compose.following.vm.IBaseVM
import com.cyrorio.liketoknowit.compose.followinteraction.viewmodels.FollowInteractionRoundedVM
import com.cyrorio.liketoknowit.compose.followinteraction.viewmodels.FollowInteractionType
import com.cyrorio.liketoknowit.compose.loading.viewmodels.IsLoadingVM
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LoaderVM
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductItemVM
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductItemVMPlacement
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductVM
import com.cyrorio.liketoknowit.compose.productcarousel.viewholders.ProductCarouselComposableViewHolder
import com.cyrorio.liketoknowit.compose.productcarousel.viewmodels.ProductCarouselVM
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.likes.model.Like
import com.cyrorio.liketoknowit.likes.ui.LikesViewModel
import com.cyrorio.liketoknowit.utilities.GsonRs
import com.cyrorio.liketoknowit.utilities.ShareUtilities
import com.cyrorio.liketoknowit.utilities.mappers.toLegacyLtkWithPublisher
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import common.CoroutineScope
import common.extensions.KotlinExtensions.nullIfBlank
import common.extensions.KotlinExtensions.nullIfEmpty
import common.extensions.KotlinExtensions.strippedLegacyId
import kotlinx.coroutines.launch
import models.Meta
import models.PostV3
import models.Product
import models.ProductDetails
import models.brands.response.advertisers.BrandAdvertisers
import models.brands.response.brand.Brand
import models.brands.response.posts.BrandPosts
import models.brands.response.posts.Pagination
import models.brands.response.profiles.ConsumerProfile
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.java.KoinJavaComponent
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException

/**
 * The constructor defaults to an empty brand and two empty post slots; a caller sets
 * showThisBrandIdOnEntry before calling fetchData to pick the brand to load.
 */
class BrandProfileVM(
    val showThisBrandIdOnEntry: MutableState<String?> = mutableStateOf(null),
    val brand: MutableState<Brand> = mutableStateOf(Brand()),
    val consumerProfiles: SnapshotStateList<ConsumerProfile> = mutableStateListOf(),
    val consumerProfilesWithAvatar: SnapshotStateList<ConsumerProfile> = mutableStateListOf(),
    val consumerLikes: SnapshotStateList<Like> = mutableStateListOf(),

    val postList: SnapshotStateList<MutableState<BrandProfileDataVM>> = mutableStateListOf(
        mutableStateOf(
            BrandProfileDataVM()
        ),
        mutableStateOf(
            BrandProfileDataVM()
        )
    ),
) : IBaseVM, IImpressionState, KoinComponent {
    /**
     * Injected through Koin and used by fetchPostsForBrand to request likes for the post ids of
     * each fetched page.
     */
    private val likesViewModel by inject<LikesViewModel>()

    /**
     * A new random UUID for every instance, so each view model has its own id for impression
     * tracking.
     */
    override val uniqueId: String = UUID.randomUUID().toString()

    /**
     * Passes this instance to Eventing, which reads its uniqueId.
     */
    override fun onImpressionEvent() {
        Eventing.onImpressionEvent(this)
    }

    internal var brandAdvertisers: BrandAdvertisers? = null

    /**
     * Keyed by post id and filled in the callback that fetchPostsForBrand passes to
     * fetchProductDetails, after the product details come back.
     */
    val productCarouselStates: SnapshotStateMap<String, MutableState<ProductCarouselVM>> =
        mutableStateMapOf()
    /**
     * Keyed by ltk id and filled by fetchProductDetails with the legacy form of each post; read
     * when the carousels are built.
     */
    val productLtks: SnapshotStateMap<String, MutableState<LtkWithPublisher>> = mutableStateMapOf()

    val listState = LazyListState()

    /**
     * Each tab has its own grid state, so each keeps its own scroll position; getGridState picks
     * one by isShowingPosts.
     */
    val allGridState = mutableStateOf(LazyGridState())
    val videoGridState = mutableStateOf(LazyGridState())

    /**
     * Two pages, matching the ALL_POSTS and VIDEO_POSTS slots of postList.
     */
    val pagerState = PagerState(pageCount = { 2 })

    /**
     * Visible from the start, filling the screen with 12.dp bottom padding and a 48.dp loader.
     */
    val loader: LoaderVM = LoaderVM(
        modifier = Modifier
            .fillMaxSize()
            .padding(bottom = 12.dp),
        loaderSize = 48.dp,
        isLoaderVisible = mutableStateOf(true)
    )

    /**
     * True selects slot 0 and the all-posts request; false selects slot 1 and the video request.
     */
    var isShowingPosts = mutableStateOf(true)
    /**
     * Set by fetchBrandPosts once a video request comes back empty; after that, video requests are
     * skipped. resetForBrandIdChange sets it back to false.
     */
    var showNoVideoForBrand = mutableStateOf<Boolean>(false)

    /**
     * Set to loading at the start of fetchPostsForBrand and cleared in its finally block, whatever
     * the outcome.
     */
    val loadingState = IsLoadingVM()

    /**
     * True for the initial fetch of the posts tab (no cursor yet); false for pagination and the video tab.
     */
    var useTopLoader = mutableStateOf(false)

    /** Set once the initial brand profile reveal has finished. */
    val isInitialBrandProfileRevealComplete = mutableStateOf(false)

    /** Content is ready once the reveal completed, the first page has posts, or the initial fetch finished. */
    fun isInitialBrandProfileRevealContentReady(): Boolean {
        // Once the reveal has completed, later emptiness of the first slot does not hide the
        // content again.
        if (isInitialBrandProfileRevealComplete.value) return true
        // Checks slot 0, the all-posts tab, even while the video tab is active.
        if (postList[0].value.postsV3Posts.isNotEmpty()) return true
        // also ready when the initial fetch finished without any posts
        return isInitialBrandProfileFetchFinished.value
    }

    /** Set false while [fetchPostsForBrand] runs the initial posts fetch; true after it finishes. */
    val isInitialBrandProfileFetchFinished = mutableStateOf(false)

    /**
     * Reads brand.value.followerFlow once, when the view model is created, so it takes the flow of
     * the brand held at that moment.
     */
    val followingInteractionPillState = FollowInteractionRoundedVM(
        interactionType = FollowInteractionType.PILL,
        followingFlow = brand.value.followerFlow,
        width = 100.dp,
        height = 30.dp,
        rounded = 15.dp
    )

    /**
     * Does nothing unless there is a latest activity and the brand has a consumer slug.
     */
    @Suppress("AssignedValueIsNeverRead")
    val onShare: () -> Unit = {
        RsApplication.appBase.latestActivity?.let { context ->
            brand.value.consumerSlug?.let { slug ->
                ShareUtilities.shareBrand(slug, context)
            }
        }
    }

    /**
     * Makes the share button of the profile header call onShare.
     */
    val profileState = ProfileVM().also {
        it.followButtonVM.shareButtonClick = onShare
    }

    companion object {

        /**
         * Indices into postList and pages of pagerState.
         */
        const val ALL_POSTS = 0
        const val VIDEO_POSTS = 1

        const val GRID_HEIGHT_MULTIPLIER = 1.5f

        const val trackingName = "brand-page"
        /**
         * With the name above, the navigation name becomes "/page/brand-page" and the other three
         * names are "brand-page".
         */
        val trackingInfo = TrackingInfo(
            trackNavigationName = "/page/$trackingName",
            viewTrackingName = trackingName,
            incrementPropertyName = trackingName,
            logNavigationEventName = trackingName
        )

        val likesViewModel by KoinJavaComponent.inject<LikesViewModel>(LikesViewModel::class.java)

        /**
         * Picks a suffix by range and shows one decimal, using the default locale's format: 999
         * stays "999", 1500 gives "1.5k", 2_340_000 gives "2.3m".
         */
        fun abbreviateNumber(number: Int): String {
            return when {
                number < 1000 -> number.toString()
                number < 1_000_000 -> String.format("%.1f", number / 1000f) + "k"
                number < 1_000_000_000 -> String.format("%.1f", number / 1_000_000f) + "m"
                // Compared as Long against a Long range; 1_500_000_000 gives "1.5b".
                number.toLong() in 1_000_000_000L until 1_000_000_000_000L ->
                    String.format("%.1f", number / 1_000_000_000f) + "b"
                else -> String.format("%.1f", number / 1_000_000_000_000f) + "t"
            }
        }

        /**
         * Sends one request per id, one after another, with the same cursor for all; the posts tab
         * uses the all-posts endpoint and the video tab the video endpoint.
         */
        private suspend fun fetchBrandPosts(
            state: BrandProfileVM,
            brandIds: List<String>,
            cursor: String?
        ): List<BrandPosts?> {
            return if (state.isShowingPosts.value) {
                brandIds.map {
                    val posts =
                        Brands.fetchBrandAllPosts(
                            id = it,
                            cursor = cursor,
                            includePostsV3 = true
                        )
                    posts
                }
            } else {
                brandIds.map {
                    // Once the brand is known to have no video, video requests are not sent and
                    // null stands in the result list.
                    val posts = if (!state.showNoVideoForBrand.value) {
                        Brands.fetchBrandVideoPosts(
                            id = it,
                            cursor = cursor,
                            includePostsV3 = true
                        )
                    } else {
                        null
                    }
                    // A null response or an empty post list both count as no video, so the first
                    // such video page sets the flag for this brand.
                    if (posts?.postsV3?.posts.isNullOrEmpty() && !state.showNoVideoForBrand.value) {
                        state.showNoVideoForBrand.value = true
                    }
                    posts
                }
            }
        }

        /**
         * Replaces the brand, using an empty Brand when posts is null, and appends the users; the
         * avatar list keeps only profiles whose avatarUrl is not blank. The lists are appended to,
         * not replaced; resetForBrandIdChange is what clears them.
         */
        fun setBrandAndConsumerProfiles(
            state: BrandProfileVM,
            posts: BrandPosts?,
            users: List<ConsumerProfile>
        ) {
            state.brand.value = posts?.brand ?: Brand()
            state.consumerProfiles.addAll(
                users
            )
            state.consumerProfilesWithAvatar.addAll(
                users.filter { profile -> profile.avatarUrl.nullIfBlank() != null }
                    .toMutableStateList()
            )
        }

        /**
         * A null response gives an empty state with default pagination, empty lists and null meta.
         */
        fun createBrandPostsDataState(posts: BrandPosts?): BrandProfileDataVM {
            return BrandProfileDataVM(
                pagination = posts?.pagination ?: Pagination(),
                posts = (posts ?: BrandPosts()).posts.toMutableStateList(),
                postsV3Posts = posts?.postsV3?.posts.orEmpty().toMutableStateList(),
                postsV3Products = posts?.postsV3?.products.orEmpty().toMutableStateList(),
                postsV3Profiles = posts?.postsV3?.profiles.orEmpty().toMutableStateList(),
                postsV3MediaObjects = posts?.postsV3?.mediaObjects.orEmpty().toMutableStateList(),
                postsV3Meta = posts?.postsV3?.meta
            )
        }

        /** True when the brand id is set and the first page already holds posts. */
        internal fun isBrandProfileAlreadyLoaded(state: BrandProfileVM): Boolean {
            // Looks only at slot 0, the all-posts tab.
            val data = state.postList.getOrNull(0)?.value
            val hasBrand = !state.brand.value.id.isNullOrBlank()
            // Either v3 posts or v2 posts count as loaded.
            val hasGridPayload = (data?.postsV3Posts?.isNotEmpty() == true) ||
                (data?.posts?.isNotEmpty() == true)
            return hasBrand && hasGridPayload
        }

        /**
         * Whether [fetchData] should skip refreshing on this open.
         *
         * Returns false when [requestedBrandId] is missing, belongs to another brand, or when the first
         * page has another page ([Pagination.hasMore] with a non-blank [Pagination.nextCursor]).
         */
        internal fun shouldSkipReentryRefresh(state: BrandProfileVM, requestedBrandId: String?): Boolean {
            // Example: requested "b1" while brand "b1" is loaded; if slot 0 has hasMore true and
            // nextCursor "c", it returns false and fetchData goes on; with hasMore false and posts
            // in slot 0, it returns true and fetchData stops.
            val id = requestedBrandId ?: return false
            if (id != state.brand.value.id) return false
            val pagination = state.postList.getOrNull(0)?.value?.pagination
            val paginationHasMore = pagination?.hasMore == true &&
                !pagination.nextCursor.isNullOrBlank()
            if (paginationHasMore) return false
            return isBrandProfileAlreadyLoaded(state)
        }

        /**
         * Restores the constructor defaults for the brand, profiles, likes, post slots and flags,
         * so the old brand's data does not show under the new one. isShowingPosts, the grid
         * states, productCarouselStates and productLtks are left as they are.
         */
        private fun resetForBrandIdChange(state: BrandProfileVM) {
            state.brand.value = Brand()
            state.consumerProfiles.clear()
            state.consumerProfilesWithAvatar.clear()
            state.consumerLikes.clear()
            // The slots are replaced with new MutableState objects rather than emptied in place.
            state.postList.clear()
            state.postList.addAll(
                listOf(
                    mutableStateOf(BrandProfileDataVM()),
                    mutableStateOf(BrandProfileDataVM())
                )
            )
            state.isInitialBrandProfileFetchFinished.value = false
            state.isInitialBrandProfileRevealComplete.value = false
            state.showNoVideoForBrand.value = false
        }

        /**
         * Entry point for opening the screen: it may return early, may reset, and then loads
         * either through fetchPostsForBrand or through a direct first-page request.
         */
        suspend fun fetchData(
            state: BrandProfileVM
        ) {
            // A blank id is treated as no request, and shouldSkipReentryRefresh then returns
            // false.
            val requestedBrandId = state.showThisBrandIdOnEntry.value.nullIfBlank()
            if (shouldSkipReentryRefresh(state, requestedBrandId)) {
                return
            }
            // Example: on the first open of "b1" the brand id is null, so the state is reset, the
            // id stays null and the else branch below runs.
            if (requestedBrandId != null && state.brand.value.id != requestedBrandId) {
                resetForBrandIdChange(state)
            }
            // A known brand id means pages go through fetchPostsForBrand with its cursor, loading
            // flags and likes.
            if (state.brand.value.id != null) {
                state.fetchPostsForBrand()
            } else {
                // Launched without waiting, so fetchData returns before this request ends; this
                // path does not set loadingState.
                CoroutineScope.ioScope.launch {
                    val posts =
                        Brands.fetchBrandAllPosts(
                            id = state.showThisBrandIdOnEntry.value.orEmpty(),
                            cursor = null,
                            includePostsV3 = true
                        )

                    // Consumer profiles come from the response through getConsumerProfilesInPosts
                    // with v2 set.
                    setBrandAndConsumerProfiles(
                        state,
                        posts,
                        Brands.getConsumerProfilesInPosts(posts, v2 = true)
                    )
                    // Replaces the active tab's slot with a new state built from the response,
                    // rather than appending to it.
                    state.postList[state.BRAND_POSTS].value =
                        createBrandPostsDataState(posts)
                    state.isInitialBrandProfileFetchFinished.value = true
                }
            }
        }

        /**
         * Builds a carousel for one post. Its items are filled only when the latest activity is a
         * ComponentActivity; otherwise the carousel comes back with no items. Each product of
         * productLtk becomes one LtkWithProduct.
         */
        fun createProductCarouselState(
            id: String,
            postV3: PostV3,
            productLtk: MutableState<LtkWithPublisher>?,
            size: Dp
        ) : ProductCarouselVM {
            val productCarouselState = ProductCarouselVM(
                id = mutableStateOf(id),
                carouselVM = CarouselVM(),
                item = ProductCarouselComposableViewHolder.Item(
                    id = id,
                    showPublisher = false,
                    showFavorite = true,
                    ltksWithProduct = mutableStateListOf(),
                    postV3 = postV3
                )
            )
            val activity = RsApplication.appBase.latestActivity
            if(activity is ComponentActivity) {
                productCarouselState.setProductCarouselItems(
                    ltksWithProduct = productLtk?.value?.products.orEmpty().map { product ->
                        LtkWithProduct(ltkWithPublisher = productLtk?.value!!, product = product)
                    }.toMutableStateList(),
                    highlightedProduct = "",
                    isAvatarVisible = false,
                    genericProductVM = ProductVM(
                        ltkWithProduct = ProductCarouselComposableViewHolder.emptyLtkWithProduct,
                        onClick = { _, _ ->

                        }
                    ),
                    owner = activity,
                    isFavoriteVisible = true,
                    productImageSide = size,
                    productImageHeight = size,
                    favoriteDiameter = 28.dp,
                    favoriteImageSide = 14.dp,
                    showBorder = true,
                    scale = ContentScale.Crop,
                    onClick = { _, _ -> }
                )
                // After the items are set, each item has its details hidden, its favourite hidden
                // and its image decorations shown.
                productCarouselState.itemContents.forEach { itemContent ->
                    val itemVm = itemContent.state.value as ProductItemVM
                    itemVm.showDetails = ProductItemVMPlacement.NONE
                    (itemContent.state.value as ProductItemVM).favoriteVM?.isFavoriteVisible()?.value = false
                    itemContent.productImageState.showDecorations.value = true
                }
            }
            return productCarouselState
        }

        // width of one of three grid columns once 32.dp of spacing is taken off
        fun Dp.gridProductWidth(): Dp = (this - 32.dp) / 3f
    }

    /**
     * Copies the brand and replaces consumerProfiles with the other instance's list. The avatar
     * list is appended to, not cleared, with the profiles that have a non-blank avatarUrl.
     */
    fun cp(
        from: BrandProfileVM,
        copyPostsToo: Boolean = false
    ) {
        brand.value = from.brand.value
        consumerProfiles.clear()
        consumerProfiles.addAll(from.consumerProfiles)
        consumerProfilesWithAvatar.addAll(consumerProfiles.filter { profile ->
            profile.avatarUrl.nullIfBlank() != null
        }.toMutableStateList())
        if (copyPostsToo) {
            // The same MutableState slot objects are added, so both view models then share those
            // slots.
            this.postList.clear()
            this.postList.addAll(from.postList)
        }
    }

    // index into [postList]: ALL_POSTS while showing posts, VIDEO_POSTS otherwise
    val BRAND_POSTS: Int
        get() = if (isShowingPosts.value) 0 else 1

    /**
     * Each accessor below reads the slot at BRAND_POSTS when called, so switching isShowingPosts
     * sends them to the other tab's data.
     */
    val pList
        get() = postList[BRAND_POSTS].value

    val posts
        get() = postList[BRAND_POSTS].value.posts

    val postsV3Posts
        get() = postList[BRAND_POSTS].value.postsV3Posts

    val postsV3Profiles
        get() = postList[BRAND_POSTS].value.postsV3Profiles

    val postsV3Products
        get() = postList[BRAND_POSTS].value.postsV3Products

    val postsV3MediaObjects
        get() = postList[BRAND_POSTS].value.postsV3MediaObjects

    /**
     * Reads and writes the meta of the active slot's BrandProfileDataVM.
     */
    var postsV3Meta: Meta?
        get() = postList[BRAND_POSTS].value.postsV3Meta
        set(value) {
            postList[BRAND_POSTS].value.postsV3Meta = value
        }

    /**
     * Reads and writes the pagination of the active slot's BrandProfileDataVM.
     */
    var pagination: Pagination?
        get() = postList[BRAND_POSTS].value.pagination
        set(value) {
            postList[BRAND_POSTS].value.pagination = value
        }

    /**
     * Example: hasMore true with nextCursor "abc" gives "abc"; hasMore false gives null, which
     * requests the first page.
     */
    val brandPostsCursor: String?
        get() = if (pagination?.hasMore == true) pagination?.nextCursor else null

    /**
     * Returns the grid state of the active tab.
     */
    fun getGridState(): MutableState<LazyGridState> {
        return if (isShowingPosts.value) allGridState else videoGridState
    }

    /**
     * Loads the next page of the active tab and returns the raw responses. It rethrows failures
     * and cancellation after clearing the loading state.
     */
    suspend fun fetchPostsForBrand(): List<BrandPosts?> {
        // Initial only on the posts tab with no cursor and an empty slot 0; video fetches and
        // later pages never count.
        val isInitialFetch =
            isShowingPosts.value && brandPostsCursor == null && postList[0].value.postsV3Posts.isEmpty()
        if (isInitialFetch) {
            isInitialBrandProfileFetchFinished.value = false
        }
        loadingState.updateIsLoading(true)
        // Example: on the posts tab with no cursor the top loader is used; with cursor "abc", or
        // on the video tab, it is not.
        useTopLoader.value = if (isShowingPosts.value) brandPostsCursor == null else false
        // a finished or failed fetch ends the initial fetch; a cancelled one does not
        var fetchEnded = false
        try {
            // A missing brand id is sent as an empty string.
            val posts = fetchBrandPosts(this, listOf(brand.value.id ?: ""), brandPostsCursor)
            // Product details and carousels need a ComponentActivity; without one they are
            // skipped, but likes and saving still run.
            val mainActivity = RsApplication.appBase.latestActivity as? ComponentActivity
            if(mainActivity != null) {
                // Merges the v3 parts of every response into one feed, which is inflated before
                // its products are spread over posts.
                val feed = UserActivitiesVM(
                    mediaObjects = posts.flatMap { it?.postsV3?.mediaObjects.orEmpty() },
                    posts = posts.flatMap { it?.postsV3?.posts.orEmpty() },
                    products = posts.flatMap { it?.postsV3?.products.orEmpty() },
                    productDetails = posts.flatMap { it?.postsV3?.productDetails.orEmpty() },
                    productReferences = posts.flatMap { it?.postsV3?.productReferences.orEmpty() },
                    profiles = posts.flatMap { it?.postsV3?.profiles.orEmpty() }
                )
                feed.inflatePosts()
                // Builds carousels only for the posts of the first response; index is the post's
                // position there and becomes the carousel id, and the hero image comes from the
                // ltk stored for the same post id.
                fetchProductDetails(feed) {
                    var index = 0
                    posts.getOrNull(0)?.postsV3?.posts?.forEach {
                        it.heroImage = productLtks[it.id]?.value?.ltk?.heroImage
                        productCarouselStates[it.id] = mutableStateOf(createProductCarouselState(
                            id = index.toString(),
                            postV3 = it,
                            productLtk = productLtks[it.id],
                            size = 0.dp
                        ))
                        index++
                    }
                }
            }
            // nullIfEmpty makes an empty id list null, so no likes request is sent for a page
            // without posts.
            val postIds = posts.flatMap { it?.postsV3?.posts.orEmpty() }.mapNotNull { it.id }.nullIfEmpty()
            if (postIds != null) {
                // Each like is appended to consumerLikes, converted to models.Like by a Gson round
                // trip and set on the post whose id equals its ltkId.
                likesViewModel.fetchLikesForLtkIdsRx(postIds) { likesData ->
                    likesData?.likes?.nullIfEmpty()
                    ?.let {
                        consumerLikes.addAll(it)
                        val babyPosts = posts.flatMap { it?.postsV3?.posts.orEmpty() }
                        it.forEach { like ->
                            babyPosts.find { post ->
                                post.id == like.ltkId
                            }?.like = GsonRs.gsonRs.fromJson(GsonRs.gsonRs.toJson(like), models.Like::class.java)
                        }
                    }
                }
            }
            // Only the first response is appended to the active slot; with more than one id, the
            // others are only returned.
            posts.getOrNull(0)?.let { saveBrandPostsState(it) }

            // Set on success and on non-cancellation failures; after a cancellation it stays
            // false, so the initial fetch stays unfinished and the next call counts as initial
            // again.
            fetchEnded = true
            return posts
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            fetchEnded = true
            throw e
        } finally {
            loadingState.updateIsLoading(false)
            if (isInitialFetch && fetchEnded) {
                isInitialBrandProfileFetchFinished.value = true
            }
        }
    }

    /**
     * Once set, isInitialBrandProfileRevealContentReady returns true regardless of posts.
     */
    fun markInitialBrandProfileRevealComplete() {
        isInitialBrandProfileRevealComplete.value = true
    }

    /**
     * First spreads the flat product list over posts by postProductCount. Then it requests details
     * for the products with a non-blank productDetailsId. In the callback it lines the returned
     * details up with the legacy posts' products, stores the legacy posts in productLtks and calls
     * runWhenDone.
     */
    private suspend fun fetchProductDetails(
        posts: UserActivitiesVM,
        runWhenDone: () -> Unit
    ) {
        // Example: counts [2, 3] with 4 products give post 0 products 0..2 and post 1 products
        // 2..4, clamped from 5; a null count counts as 0.
        posts.posts?.fold(0) { acc, postCount ->
            val postCountCount = postCount.postProductCount ?: 0
            // Clamping keeps subList within the product list when the counts add up to more than
            // its size.
            val from = acc.coerceAtMost(posts.products?.size ?: 0)
            val to = acc.plus(postCountCount).coerceAtMost(posts.products?.size ?: 0)
            val products = posts.products?.subList(from, to)
            // Cleared first, so running this again on the same posts does not add their products
            // twice.
            postCount.products.clear()
            val productV3 = products.orEmpty().map { Product.fromProductV3(it) }
            postCount.products.addAll(productV3)
            acc.plus(postCountCount)
        }
        // Positions in posts.products whose productDetailsId is blank; no details are requested
        // for them.
        val nulledList = mutableListOf<Int>()
        com.cyrorio.liketoknowit.discover.model.Product().fetchProductDetails(
            productDetailsIds = posts.products?.mapIndexedNotNull { index, product ->
                product.productDetailsId.nullIfBlank()?.let {
                    it
                } ?: run {
                    nulledList.add(index)
                    null
                }
            }.orEmpty(),
            runWhenDone = { filteredProducts ->
                val convertedErrors =
                    posts.posts?.map { post -> post.toLegacyLtkWithPublisher() }
                val products =
                    posts.posts?.fold(emptyList<Product>()) { acc, post ->
                        acc + post.products
                    } ?: emptyList()
                convertedErrors?.let { errors ->
                    val mapped = errors.flatMap {
                        it.products.orEmpty()
                    }
                    // Indices listed in nulledList get null details; other indices read
                    // filteredProducts at their index less the skipped positions before them, so
                    // the result list lines up with the products whose details were requested.
                    mapped.forEachIndexed { index, mapProduct ->
                        val filteredProduct = if (!nulledList.contains(index)) {
                            // mapping nulls into the list to offset the nulled images in the zipped array
                            filteredProducts.getOrNull(index - nulledList.count { it < index })?.also { filteredProduct ->
                                mapProduct.imageUrl = filteredProduct.imageUrl
                                // Also sets the image on the product at the same index of the
                                // flattened post products built in the first step.
                                products.getOrNull(index)?.imageUrl = filteredProduct.imageUrl.orEmpty()
                            }
                        } else {
                            null
                        }
                        // Set for every index, null included. Example with nulledList [1]: index 0
                        // takes filteredProducts[0], index 1 gets null and index 2 takes
                        // filteredProducts[1].
                        mapProduct.productDetails = filteredProduct
                    }
                    errors.forEach {
                        // A later post with the same ltk id replaces the earlier entry.
                        productLtks[it.ltk.id] = mutableStateOf(it)
                    }
                }
                runWhenDone()
            }
        )
    }

    private fun matchProductsWithDetails(
        productDetails: List<ProductDetails>,
        ltkWithPublisher: LtkWithPublisher
    ) {
        for (product in ltkWithPublisher.ltk.products) {
            productDetails.find { details ->
                details.id == product.productDetailsId.strippedLegacyId
            }?.let { details ->
                product.productDetails = details
            }
        }
    }

    /**
     * Appends a fetched page to the active slot and replaces its pagination and meta.
     */
    fun BrandProfileVM.saveBrandPostsState(
        from: BrandPosts
    ) {
        // pagination
        pagination = from.pagination
        // brand
        if (this.brand.value.id.isNullOrBlank()) {
            // A brand already set is kept; the page's brand is used only when the id is null or
            // blank.
            this.brand.value = from.brand ?: Brand()
        }

        // v2
        this.posts.addAll(from.posts)

        // v3
        postsV3Posts.addAll(
            from.postsV3.posts?.distinctBy { it.id }.orEmpty()
        )
        // Products, profiles and media objects are appended as they come, without removing
        // duplicates.
        postsV3Products.addAll(from.postsV3.products.orEmpty())
        postsV3Profiles.addAll(from.postsV3.profiles.orEmpty())
        postsV3MediaObjects.addAll(
            from.postsV3.mediaObjects.orEmpty()
        )
        // Replaced with the latest page's meta, even when that meta is null.
        postsV3Meta = from.postsV3.meta
    }
}
