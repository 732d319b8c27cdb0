/*
 * Holds the state behind a full-screen swipeable video feed: a list of creator pages, each with
 * its own playlist of videos, plus the cursor for the next page of results. Data arrives either
 * from the preloader's cache, matched by a data key, or from a watch-feed first page handed in
 * directly. Page requests go through the same preloader and are matched back by a one-off call
 * key. Player callbacks report the active page and playlist position, which drive impression
 * tracking, play events and the watch-tab last-played cache. Product carousels for a post are
 * built here, with favorite taps routed back to favoriteProduct and wish state filled from the
 * post's fetched wishes.
 */
package com.cyrorio.liketoknowit.video.viewmodels

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.media3.exoplayer.ExoPlayer

import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.app.KotlinExtensions.nullIf
import com.cyrorio.liketoknowit.appeventtracking.TrackingInfo
import com.cyrorio.liketoknowit.compose.carousel.viewmodels.CarouselVM
import com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels.FollowButtonVM
import com.cyrorio.liketoknowit.compose.following.PostEngagementTracker
import com.cyrorio.liketoknowit.compose.hashtag.HashtagContent
import com.cyrorio.liketoknowit.compose.hashtag.hashtagpill.viewmodel.HashtagVM
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.videocontent.VideoContent
import com.cyrorio.liketoknowit.compose.navigation.videocontent.interfaces.IVideoContent
import com.cyrorio.liketoknowit.compose.productItem.ProductComposableItemContent
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.FavoriteType
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.FavoriteVM
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductItemVM
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductItemVMPlacement
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductVM
import com.cyrorio.liketoknowit.compose.productcarousel.viewholders.ProductCarouselComposableViewHolder
import com.cyrorio.liketoknowit.compose.productcarousel.viewmodels.ProductCarouselVM
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.compose.video.viewmodels.SoundBottomSheetVM
import com.cyrorio.liketoknowit.compose.video.viewmodels.SubtitlesVM
import com.cyrorio.liketoknowit.compose.video.viewmodels.SwipeableVideoFeedVM
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.publishers.followers.ui.FollowerViewModel
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.TextClicked
import com.cyrorio.liketoknowit.video.SwipableVideoAppEventManager
import com.cyrorio.liketoknowit.video.core.SwipeVideoFeedPreloader
import com.cyrorio.liketoknowit.video.ui.bindPagePlaylistCallbacks
import com.cyrorio.liketoknowit.watch.WatchFeedEngagement
import com.cyrorio.liketoknowit.watch.WatchFeedLoadPolicy
import com.cyrorio.liketoknowit.watch.WatchFeedQuery
import com.cyrorio.liketoknowit.watch.WatchLastPlayedVideoCache
import com.cyrorio.liketoknowit.wishcollection.WishCollectionViewModel
import com.cyrorio.liketoknowit.wishcollection.api.fetchKmmWishesForProductIds
import com.cyrorio.liketoknowit.wishcollection.api.WishListFetcher
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import com.cyrorio.liketoknowit.wishcollection.wish.WishForProduct

import common.Repo
import common.extensions.KotlinExtensions.nullIfEmpty

import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first

import models.ProductDetails
import models.flows.video.flows.AllCreatorsVideosFlow
import models.flows.video.viewmodels.CreatorVideoVM

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

/**
 * Takes the owner whose lifecycle scope runs the navigation event and product detail loads; that
 * work is outside vmScope, so dispose does not cancel it.
 */
class SwipeVideoFeedViewModel(val owner: LifecycleOwner) : IVideoContent, KoinComponent {

    /**
     * Records dataKey before anything else so the init collector and loadRecentVideoPostsForPages
     * act on the same key. When neither the preloader nor the feed state has data, both the result
     * and the flow value are null, and the init collector fills the flow once the preloader emits
     * for this key.
     */
    fun getSvfStatePreloadedData(dataKey: String): AllCreatorsVideosFlow? {
        expectedDataKey = dataKey
        // Prefer the preloaded state for this key, then the feed state's flow
        val fromPreload = swipeVideoFeedPreloader.getSvfStateData(dataKey)
        val resolved = fromPreload ?: swipeableVideoFeedState?.flow

        _allCreatorsVideos.value = resolved
        // The feed opens on its launch page with that page's cover up until it has rendered.
        forceShowCoverPage.value = true
        return resolved
    }

    /**
     * Sets up a watch feed whose first page is already loaded. The cursor goes on both the view
     * model, which pagination reads, and the flow itself. Bumping a counter rather than setting a
     * flag makes every call emit: a StateFlow drops a value equal to its current one, so two
     * requests in a row would otherwise be seen once. With launchIndex 3 and the counter at 1,
     * observers see 2 and scroll to page 3.
     */
    fun applyWatchFeedInitial(flow: AllCreatorsVideosFlow, next: String, dataKey: String) {
        // Track current data key to route preloader pushes correctly
        expectedDataKey = dataKey
        this.nextCursor = next
        flow.nextCursor = next
        _allCreatorsVideos.value = flow
        scrollToFirstTargetIndex = launchIndex
        _scrollToFirstRequested.value += 1L
    }

    /**
     * Same counter mechanism as applyWatchFeedInitial, with page 0 as the target.
     */
    fun requestScrollToFirst() {
        scrollToFirstTargetIndex = 0
        _scrollToFirstRequested.value += 1L
    }

    /**
     * Starts a preload for each requested page that is in range and has not loaded its latest
     * videos; does nothing while no data or no data key is set. For example, with five creator
     * pages, pages [1, 4, 7] skip 7, skip any already loaded, and launch one coroutine each for
     * the rest.
     */
    fun loadRecentVideoPostsForPages(pages: List<Int>) {
        val postsList = _allCreatorsVideos.value?.creators?.value ?: return
        val key = expectedDataKey ?: return
        for (pageIndex in pages) {
            if (pageIndex < 0 || pageIndex >= postsList.size) continue
            val creatorData = postsList[pageIndex]
            if (creatorData.hasLoadedLatestVideos) continue
            vmScope.launch {
                swipeVideoFeedPreloader.preLoadVideoFeedsForPage(key, pageIndex)
            }
        }
    }

    /**
     * Sorts the creators, emits NavigateBack, reports the session closed with the referring
     * component, and pops the app backstack. The emit is launched in the owner's lifecycle scope.
     */
    fun closeFullBleedVideoExperience() {
        allCreatorsVideos.value?.sortAllCreators()
        owner.lifecycleScope.launch {
            _events.emit(UiEvent.NavigateBack)
        }
        SwipableVideoAppEventManager.sessionClosed(referringComponent)
        Backstack.onAppBack()
    }

    /**
     * Built with the feed's tracking name; init wires its screen controller to look up page media
     * URLs through firstVideoUrlOfPage.
     */
    override val videoContent: VideoContent = VideoContent(trackingName)
    val subtitleVM = SubtitlesVM()
    private val repo:Repo by inject()
    val ltksRepository: LtksRepository by inject()
    val swipeVideoFeedPreloader: SwipeVideoFeedPreloader by inject()
    private val watchLastPlayedVideoCache: WatchLastPlayedVideoCache by inject()
    val soundBottomSheetState: SoundBottomSheetVM by inject()
    private val wishCollectionViewModel: WishCollectionViewModel by inject()
    private val wishListFetcher: WishListFetcher by inject()

    /**
     * Created with no replay and no buffer, so a NavigateBack emitted while nothing collects
     * events is not delivered later.
     */
    private val _events = MutableSharedFlow<UiEvent>()

    /**
     * Events for the screen to act on; NavigateBack is the only one.
     */
    sealed class UiEvent {
        object NavigateBack : UiEvent()
    }

    val events: SharedFlow<UiEvent> = _events.asSharedFlow()

    /**
     * Whether the caption is shown in full; changed only by expandCaption and collapseCaption.
     */
    private val _showMoreCaption = MutableStateFlow(false)
    val showMoreCaption: StateFlow<Boolean> = _showMoreCaption

    /**
     * The feed: creator pages, each holding its own playlist. Null until getSvfStatePreloadedData,
     * applyWatchFeedInitial or the collector in init supplies data; the readers here do nothing
     * while it is null.
     */
    val _allCreatorsVideos = MutableStateFlow<AllCreatorsVideosFlow?>(null)
    val allCreatorsVideos: StateFlow<AllCreatorsVideosFlow?> = _allCreatorsVideos


    /**
     * Page index and position in that page's playlist of the video playing now; null until a
     * playlist reports a change.
     */
    private val _currentPlayingIndex = MutableStateFlow<Pair<Int, Int>?>(null)
    val currentPlayingIndex: StateFlow<Pair<Int, Int>?> = _currentPlayingIndex


    /**
     * Page the feed opens on; it is the scroll target of applyWatchFeedInitial and the page whose
     * player becomes currentVideoPlayer in installOrUpdatePlayer.
     */
    var launchIndex: Int = 0
    /**
     * Set once by dispose so a second call returns at once.
     */
    @Volatile
    private var isDisposed: Boolean = false
    /**
     * Keeps fetchAndAppendNextSetOfVideoFeeds to one page request in flight; cleared when that
     * request's coroutine completes.
     */
    private val isFetchingNextPage = AtomicBoolean(false)
    /**
     * Page that the next change of scrollToFirstRequested should scroll to.
     */
    var scrollToFirstTargetIndex: Int = 0
        private set
    val followerViewModel: FollowerViewModel by inject()
    /**
     * Cursor for the next page, replaced by each page that arrives. While it is blank, pagination
     * stops unless the watch-tab bandit policy allows a blank cursor.
     */
    var nextCursor: String = ""
    var hashTag = ""
    var profileId = ""
    /**
     * Where the feed was opened from. The value "watch-tab" turns on the last-played cache,
     * engagement registration and the blank-cursor check.
     */
    var referringComponent: String = "Unknown"
    var watchFeedQuery: WatchFeedQuery? = null
    var swipeableVideoFeedState: SwipeableVideoFeedVM? = null
    /**
     * Key of the data this feed expects from the preloader; the init collector ignores emissions
     * under other keys.
     */
    var expectedDataKey: String? = null
    /**
     * A counter rather than a flag, so repeated requests each emit; see applyWatchFeedInitial.
     */
    private val _scrollToFirstRequested = MutableStateFlow(0L)
    val scrollToFirstRequested: StateFlow<Long> = _scrollToFirstRequested

    fun expandCaption() {
        _showMoreCaption.value = true
    }

    fun collapseCaption() {
        _showMoreCaption.value = false
    }

    /**
     * Toggles a wish for the product. Removing clears isAFavorite at once. Adding sets it, and
     * posts WishForProduct on the main bus, only inside the callback passed to wishForProduct, so
     * the icon changes when that callback runs.
     */
    fun favoriteProduct(
        ltkWithProduct: MutableState<LtkWithProduct>,
        isAFavorite: MutableState<Boolean>
    ) {
        if (ltkWithProduct.value.product.isWishedFor) {
            wishCollectionViewModel.unWishForProduct(ltkWithProduct.value.product)
            isAFavorite.value = false
        } else {
            wishCollectionViewModel.wishForProduct(ltkWithProduct.value.product, false) {
                MainBus.sBus.post(WishForProduct(ltkWithProduct.value.product))
                isAFavorite.value = true
            }
        }
    }

    /**
     * With a supervisor job, one failing launch does not cancel the others or the init collector.
     * Work runs on IO until dispose cancels the scope.
     */
    private val vmScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * The collector stays active until dispose and applies only an emission that arrives while the
     * flow is still null, so later emissions for the same key do not replace data already shown.
     */
    init {
        videoContent.screenController.pageMediaUrl = { page -> firstVideoUrlOfPage(page) }
        vmScope.launch {
            // Collect preloader state and apply to local stateflow if matching key
            swipeVideoFeedPreloader.svfDataCacheFlow.collect { (key, loaded) ->
                if (key == expectedDataKey && _allCreatorsVideos.value == null) {
                    _allCreatorsVideos.value = loaded
                }
            }
        }
    }

    /**
     * Row is the page index and col the position within that page's playlist.
     */
    fun setCurrentPlayingIndex(row: Int, col: Int) {
        val newIndex = row to col
        if (_currentPlayingIndex.value != newIndex) {
            _currentPlayingIndex.value = newIndex
        }
    }

    /**
     * Called when a page's playlist moves to a new video. A video with no CDN URL is skipped
     * entirely: no impression, no index update and no play event. Otherwise it records the
     * impression, updates currentPlayingIndex, sends the play event with the playlist size, and on
     * the watch tab stores the video as last played.
     */
    fun onVideoInPlayListChanged(pageIndex: Int, positionInPlaylist: Int) {
        val videos =
            _allCreatorsVideos.value?.creators?.value?.getOrNull(pageIndex)?.videos?.value ?: return
        val creatorVideoVM = videos.getOrNull(positionInPlaylist) ?: return

        val postId = creatorVideoVM.post.id
        val mediaCdnUrl: String?
        val profileId: String?
        val mediaMediaObjectId: String?
        val truncatedCaption: String?

        mediaCdnUrl = creatorVideoVM.mediaObject?.mediaCdnUrl
        if (mediaCdnUrl.isNullOrBlank()) {
            Timber.d("onVideoInPlayListChanged1 -> mediaCdnUrl is null or blank")
            return
        }

        profileId = creatorVideoVM.profile.id
        mediaMediaObjectId = creatorVideoVM.mediaObject?.id
        truncatedCaption = creatorVideoVM.post.caption

        PostEngagementTracker.recordImpression(postId)
        setCurrentPlayingIndex(pageIndex, positionInPlaylist)
        SwipableVideoAppEventManager.mediaPlayed(
            this@SwipeVideoFeedViewModel.referringComponent,
            mediaCdnUrl,
            postId,
            profileId,
            videos.size,
            mediaMediaObjectId,
            System.currentTimeMillis(),
            truncatedCaption
        )
        if (this@SwipeVideoFeedViewModel.referringComponent == "watch-tab") {
            watchLastPlayedVideoCache.onWatchTabVideoBecameActive(creatorVideoVM)
        }
    }

    /**
     * Reports the first video of a page's playlist as played. Unlike onVideoInPlayListChanged it
     * records no impression and leaves currentPlayingIndex as it is.
     */
    fun onFirstVideoOfPlaylistPlayed(pageIndex: Int) {
        val videos =
            _allCreatorsVideos.value?.creators?.value?.getOrNull(pageIndex)?.videos?.value ?: return
        val creatorVideoVM = videos.firstOrNull() ?: return

        val postId = creatorVideoVM.post.id
        val mediaCdnUrl = creatorVideoVM.mediaObject?.mediaCdnUrl
        if (mediaCdnUrl.isNullOrBlank()) {
            Timber.d("onFirstVideoOfPlaylistPlayed -> mediaCdnUrl is null or blank")
            return
        }

        val profileId = creatorVideoVM.profile.id
        val mediaMediaObjectId = creatorVideoVM.mediaObject?.id
        val truncatedCaption = creatorVideoVM.post.caption

        SwipableVideoAppEventManager.mediaPlayed(
            this@SwipeVideoFeedViewModel.referringComponent,
            mediaCdnUrl,
            postId,
            profileId,
            videos.size,
            mediaMediaObjectId,
            System.currentTimeMillis(),
            truncatedCaption
        )
        if (this@SwipeVideoFeedViewModel.referringComponent == "watch-tab") {
            watchLastPlayedVideoCache.onWatchTabVideoBecameActive(creatorVideoVM)
        }
    }

    /**
     * True only on the watch tab with a query set, when the load policy allows appending with a
     * blank cursor under the current bandit flag; the return inside the argument makes a missing
     * query give false.
     */
    private fun allowsBlankCursorAppendForWatchBandit(): Boolean =
        referringComponent == "watch-tab" && WatchFeedLoadPolicy.allowsBlankCursorAppend(
            watchFeedQuery ?: return false,
            IsFeatureFlag.watchBanditRecommendationsEnabled()
        )

    /**
     * Requests the page after nextCursor and appends its creators to the current feed.
     */
    fun fetchAndAppendNextSetOfVideoFeeds() {
        // Kick off paginate request via preloader. It will update the cache; handle match against call key.
        if (nextCursor.isBlank() && !allowsBlankCursorAppendForWatchBandit()) return
        // Only one page request runs at a time, so each request starts from the updated cursor.
        if (!isFetchingNextPage.compareAndSet(false, true)) return
        // A fresh key per request lets this call pick its own response out of the shared cache
        // flow and ignore emissions for the feed's data key or other requests.
        val callKey = UUID.randomUUID().toString()

        // The completion handler resets the in-flight guard whether the coroutine finishes,
        // returns early, fails or is cancelled by dispose.
        vmScope.launch {
            swipeVideoFeedPreloader.loadDataNextSetOfData(
                callKey,
                referringComponent,
                nextCursor,
                hashTag,
                profileId,
                watchFeedQuery
            )
            // Waits up to 15 seconds for the emission carrying callKey. On a timeout, a null
            // result or no current feed nothing changes and the cursor stays as it was, so the
            // next call repeats the same request.
            val match = withTimeoutOrNull(PAGINATION_RESPONSE_TIMEOUT_MS) {
                swipeVideoFeedPreloader.svfDataCacheFlow
                    .first { (key, _) -> key == callKey }
            }
            if (match == null) {
                Timber.w(
                    "fetchAndAppendNextSetOfVideoFeeds: no preloader emission for key=%s within %dms",
                    callKey,
                    PAGINATION_RESPONSE_TIMEOUT_MS
                )
                return@launch
            }

            val newData = match.second ?: return@launch
            val currentData = _allCreatorsVideos.value ?: return@launch
            val currentList = currentData.creators.value
            val newList = newData.creators.value
            // The cursor moves before the append; a blank cursor here ends pagination unless the
            // bandit policy allows more.
            nextCursor = newData.nextCursor
            // Appends in place to the list the current flow already holds.
            currentList.addAll(newList)

            // On the watch tab each new post id is registered with both engagement trackers, then
            // the query's seen ids are replaced with the engagement snapshot, so the next request
            // sends them.
            if (referringComponent == "watch-tab") {
                newList.forEach { creator ->
                    val ids = creator.videos.value.mapNotNull { it.post.id }
                    WatchFeedEngagement.registerLoaded(ids)
                    PostEngagementTracker.registerLoadedPosts(ids)
                }
                (watchFeedQuery?.seenPostIds as MutableList<String>?)?.clear()
                (watchFeedQuery?.seenPostIds as MutableList<String>?)?.addAll(WatchFeedEngagement.snapshot())
            }

            _allCreatorsVideos.value = currentData
        }.invokeOnCompletion { isFetchingNextPage.set(false) }
    }

    /**
     * Attaches subtitles to the item once the subtitle view model reports them for this player; a
     * null result is stored as empty.
     */
    fun loadSubtitle(
        player: ExoPlayer,
        currentItem: CreatorVideoVM,
    ) {
        subtitleVM.loadSubtitlesWhenReady(player) { subtitles ->
            currentItem.setSubtitle(subtitles.orEmpty())
        }
    }

    /**
     * Fetches the post's products, then its wishes, then product details, updating the video item
     * after each step. Returns at once when the post has no product ids, and stops after the first
     * fetch if it yields no products, so neither wishes nor the carousel flag are set then.
     */
    fun loadProducts(
        currentItem: CreatorVideoVM,
        addFetchedProductsToPost: Boolean = false,
        showProductCarouselAfterLoad: Boolean = true
    ) {
        val productIds = currentItem.post.postProductIds ?: return
        vmScope.launch {
            val response = repo.productRepo.fetchProducts(productIds, false)
            val fetchedProducts = response.data?.products ?: return@launch
            currentItem.updateProducts(fetchedProducts)
            // With addFetchedProductsToPost, the post's own product list is replaced by the
            // fetched one.
            if (addFetchedProductsToPost) {
                currentItem.post.products.run {
                    clear()
                    addAll(fetchedProducts)
                }
            }
            val fetchedWishes = wishListFetcher.fetchKmmWishesForProductIds(productIds)
            currentItem.updateWishes(fetchedWishes.toMutableList())

            // Fetch details for the products that reference them
            val productDetailsIds = fetchedProducts.mapNotNull { it.productDetailsId }
                .filter { it.isNotBlank() }
                .distinct()
            // Blank and repeated detail ids were dropped above: products referencing [a, a, b]
            // give one request for [a, b].
            if (productDetailsIds.isNotEmpty()) {
                // Only an exception thrown by the call itself is caught and logged; the carousel
                // flag below is still set after it.
                try {
                    Product().fetchProductDetails(productDetailsIds) { productDetails ->
                        val detailsById: Map<String, ProductDetails> = productDetails.associateBy { it.id }
                        currentItem.updateProductDetailsById(detailsById)
                    }
                } catch (e: Exception) {
                    Timber.e(e, "loadProducts: productDetails fetch failed")
                }
            }
            // Set last, after products and wishes are on the item.
            if (showProductCarouselAfterLoad) {
                currentItem.updateShowProductCarousel(true)
            }
        }
    }
    /**
     * Builds a product carousel for a post: one LtkWithProduct per product, wrapped in item
     * contents shared by the carousel view model and its inner CarouselVM. Items are created with
     * details below and a no-op favorite handler, then adjusted: details hidden, favorite shown at
     * a 4 dp offset and routed to svfViewModel.favoriteProduct. Detail loading for items that lack
     * it starts before returning.
     */
    fun createProductCarouselVM(
        id: String,
        ltkWithPublisher: LtkWithPublisher,
        imgSize: Dp,
        owner: LifecycleOwner,
        svfViewModel: SwipeVideoFeedViewModel
    ): ProductCarouselVM {
        val allLtksWithProduct = ltkWithPublisher.ltk.products.map { product ->
            LtkWithProduct(ltkWithPublisher, product)
        }.toMutableStateList()
        val productCarouselVM =
            ProductCarouselVM(
                id = mutableStateOf(id),
                carouselVM = CarouselVM(),
                item = ProductCarouselComposableViewHolder.Item(
                    id,
                    false,
                    true,
                    allLtksWithProduct.toMutableStateList()
                )
            )
        // The highlighted flag of each item is derived from the feed state's highlighted product
        // id.
        val productCarouselItems = createProductCarouselItems(
            ltksWithProduct = allLtksWithProduct,
            genericProductVM = ProductVM(
                ltkWithProduct = ProductCarouselComposableViewHolder.emptyLtkWithProduct,
                onClick = { _, _ -> }
            ),
            highlightedProduct = swipeableVideoFeedState?.highlightedProductId ?: "",
            isAvatarVisible = false,
            isFavoriteVisible = true,
            owner = owner,
            productImageSide = imgSize,
            productImageHeight = imgSize,
            favoriteDiameter = 28.dp,
            favoriteImageSide = 14.dp,
            showBorder = false,
            scale = ContentScale.Crop,
            onFavoriteClicked = { _, _ -> },
            productCarouselVM = productCarouselVM
        )
        productCarouselVM.itemContents.run {
            clear()
            addAll(productCarouselItems)
        }
        // The inner carousel gets the same item objects, so the adjustments below reach both
        // lists.
        productCarouselVM.carouselVM.itemContents.run {
            clear()
            addAll(productCarouselVM.itemContents)
        }
        // Hide product carousel text and set favorite icon position
        productCarouselVM.itemContents.forEach {
            it.state.value.apply {
                showDetails = ProductItemVMPlacement.NONE  // Hide product text
                favoriteVM?.isFavoriteVisible()?.value = true  // Always show favorite button
                favoriteVM?.offsetX = 4f.dp
                favoriteVM?.offsetY = 4f.dp
                // Replaces the no-op onFavoriteClicked given at creation.
                favoriteVM?.setOnClick { product, isAFavorite -> svfViewModel.favoriteProduct(product, isAFavorite) }
            }
            it.productImageState.showDecorations.value = true  // Always show decorations
        }
        // Load product details for items that don't have them yet
        loadProductDetailsForItems(productCarouselItems)
        return productCarouselVM
    }

    /**
     * Fills in missing wishes on carousel products from the post's fetched data. A product that
     * already has a wish is left alone; otherwise the wish comes from the matching post product
     * first, then from the post's wish list by product id. A removed wish, or one with a blank
     * product id, is not copied. Every item's favorite view model then re-reads its state, whether
     * or not a wish was set.
     */
    fun syncCarouselWishState(
        productCarouselVM: ProductCarouselVM,
        creatorVideoVM: CreatorVideoVM
    ) {
        val postWishes = creatorVideoVM.wishes.value
        val postProducts = creatorVideoVM.products.value
        productCarouselVM.itemContents.forEach { item ->
            val state = item.state.value
            val productVM = state.productVM
            val product = productVM.ltkWithProduct.value.product
            if (product.wish == null) {
                val productId = product.id
                val fromProducts = postProducts.firstOrNull { it.id == productId }?.wish
                val wish = fromProducts ?: postWishes
                    .firstOrNull { it.productId == productId }
                if (wish != null && !wish.removed && wish.productId.isNotBlank()) {
                    // Copied field by field into a new Wish rather than shared with the post's
                    // data.
                    product.wish = Wish().apply {
                        id = wish.id
                        ltkId = wish.ltkId
                        this.productId = wish.productId
                        productDetailsId = wish.productDetailsId
                        retailerId = wish.retailerId
                        pricePercentChange = wish.pricePercentChange
                        currency = wish.currency
                        currentPrice = wish.currentPrice
                        previousPrice = wish.previousPrice
                        dateWishedFor = wish.dateWishedFor
                        dateWishUpdated = wish.dateWishUpdated
                        removed = wish.removed
                    }
                }
            }
            state.favoriteVM?.setIsAFavorite()
        }
    }


    /**
     * Creates one item content per LtkWithProduct, each with its own profile, product and favorite
     * view models built from the shared sizing and handler arguments.
     */
    private fun createProductCarouselItems(
        ltksWithProduct: SnapshotStateList<LtkWithProduct>,
        highlightedProduct: String,
        isAvatarVisible: Boolean,
        genericProductVM: ProductVM,
        owner: LifecycleOwner,
        isFavoriteVisible: Boolean,
        productImageSide: Dp,
        productImageHeight: Dp,
        favoriteDiameter: Dp,
        favoriteImageSide: Dp,
        showBorder: Boolean,
        scale: ContentScale,
        onFavoriteClicked: (MutableState<LtkWithProduct>, MutableState<Boolean>) -> Unit,
        productCarouselVM: ProductCarouselVM
    ): List<ProductComposableItemContent> {
        val productComposableItemContents = mutableStateListOf<ProductComposableItemContent>()
        // The list index serves both as the item index and as the position in the selection
        // event.
        ltksWithProduct.forEachIndexed { index, ltkWithProduct ->
            val ltk = ltkWithProduct.ltk
            // Without a publisher profile, the profile id and the follow button cache key are
            // random UUIDs drawn separately, so the two differ.
            val idString = ltk.publisher?.profile?.id ?: UUID.randomUUID().toString()
            productComposableItemContents.add(
                element = ProductComposableItemContent(
                    owner = owner,
                    state = mutableStateOf(
                        ProductItemVM(
                            index = index,
                            profileVM = ProfileVM(
                                id = idString,
                                isAvatarVisible = mutableStateOf(ltk.publisher != null && isAvatarVisible),
                                avatarDiameter = 30.dp,
                                followButtonVM = FollowButtonVM.create(
                                    cacheKey = ltk.publisher?.profile?.id ?: UUID.randomUUID().toString(),
                                    publisher = mutableStateOf(
                                        ltk.publisher
                                            ?: Publisher(
                                                ProfileLegacy()
                                            )
                                    )
                                )
                            ).apply {
                                // Selecting the profile posts the LTK, its product and the list
                                // position on the main bus.
                                onClick = {
                                    MainBus.sBus.post(
                                        LtkSelectedEvent(ltk, product = ltkWithProduct.product, position = index)
                                    )
                                }
                            },
                            productVM = ProductVM(
                                ltkWithProduct = mutableStateOf(ltkWithProduct),
                                highlighted = mutableStateOf(
                                    highlightedProduct.eq(ltkWithProduct.product.id)
                                ),
                                onClick = genericProductVM.onClick
                            ),
                            favoriteVM = FavoriteVM.create(
                                id = ltkWithProduct.product.id,
                                isFavoriteVisible = mutableStateOf(value = isFavoriteVisible),
                                favoriteType = FavoriteType.PRODUCT,
                                ltkWithProduct = mutableStateOf(ltkWithProduct),
                                favoriteDiameter = favoriteDiameter,
                                favoriteImageSide = favoriteImageSide,
                                productCarouselVM = productCarouselVM,
                                onClick = onFavoriteClicked,
                                source = javaClass.simpleName,
                                creator = WeakReference(ltkWithProduct)
                            ),
                            showDetails = ProductItemVMPlacement.BELOW,
                            productImageSide = mutableStateOf(productImageSide),
                            productImageHeight = productImageHeight,
                            scale = scale,
                            showBorder = showBorder
                        )
                    ),
                    ltksWithProduct = ltksWithProduct
                ).apply {
                    // Applied after construction: content waits instead of showing at once, with
                    // no inset, padding or async painter, and the image takes the carousel's
                    // border and scale.
                    showContentImmediately.value = false
                    state.value.inset = 0.dp
                    productImageState.padding = PaddingValues(0.dp)
                    productImageState.showBorder = showBorder
                    productImageState.scale = scale
                    productImageState.useAsyncPainter = false
                }
            )
        }
        return productComposableItemContents
    }

    /**
     * Collects the detail ids of items with no product details yet and, when there are any,
     * fetches them on IO. Items without a detail id are skipped, and ids are not de-duplicated
     * here. The fetch runs in the owner's lifecycle scope, so dispose does not cancel it.
     */
    private fun loadProductDetailsForItems(itemContents: List<ProductComposableItemContent>) {
        val missingIds = itemContents
            .filter { it.state.value.productVM.ltkWithProduct.value.product.productDetails == null }
            .mapNotNull { it.state.value.productVM.ltkWithProduct.value.product.productDetailsId }
            .nullIfEmpty()
            ?: return

        owner.lifecycleScope.launch(Dispatchers.IO) {
            fetchProductDetailsForItems(missingIds, itemContents)
        }
    }

    /**
     * Stamps the page's creator with the current time; an out-of-range index or a missing feed
     * does nothing.
     */
    fun updateCreatorWatchDate(index: Int){
        _allCreatorsVideos.value?.creators?.value?.getOrNull(index)?.updateSavedViewDate(System.currentTimeMillis())
    }

    /**
     * Cancelling vmScope ends the init collector and any in-flight page request, and later
     * launches on it do no work. Work in the owner's lifecycle scope is not affected.
     */
    fun dispose() {
        if (isDisposed) return
        isDisposed = true

        // Cancel any pending work
        vmScope.cancel()

        // SwipeVideoFeedPreloader is injected through Koin and is left untouched here

        videoContent.dispose()
    }

    /**
     * Set when the feed opens; the pager then covers the active page with its thumbnail until the
     * cover reports that it has rendered.
     */
    val forceShowCoverPage = MutableStateFlow(false)

    private val _isContinuousPlaybackPaused = MutableStateFlow(false)

    /** True while a tap has left the video paused; pages do not start playing by themselves then. */
    val isContinuousPlaybackPaused: StateFlow<Boolean> = _isContinuousPlaybackPaused

    /** The player of the page that was set up last, null before any. */
    var currentVideoPlayer: LTKVideoPlayerVM? = null
        private set

    sealed class VideoFeedAction {
        object BackToCollector : VideoFeedAction()
    }

    /**
     * The only action closes the feed through closeFullBleedVideoExperience.
     */
    fun handleAction(action: VideoFeedAction) {
        when (action) {
            VideoFeedAction.BackToCollector -> closeFullBleedVideoExperience()
        }
    }

    /** A tap that left the video paused ([resetProgress]) pauses continuous playback; one that started it resumes it. */
    fun pauseContinuousPlayback(resetProgress: Boolean) {
        _isContinuousPlaybackPaused.value = resetProgress
    }

    /** The active page's player is showing video, so its cover may go. */
    fun markPlayerReady(page: Int) {
        Timber.d("player ready on page %d", page)
        forceShowCoverPage.value = false
    }

    /**
     * Overwritten by every call; installOrUpdatePlayer calls it only for the launch page.
     */
    fun setCurrentVideo(player: LTKVideoPlayerVM) {
        currentVideoPlayer = player
    }

    /** Binds a page's pooled player to this feed: its playlist callbacks report for [pageIndex]. */
    fun installOrUpdatePlayer(pageIndex: Int, player: LTKVideoPlayerVM) {
        bindPagePlaylistCallbacks(player, this, pageIndex)
        // Only the launch page's player becomes currentVideoPlayer; players of other pages are
        // bound but not made current.
        if (pageIndex == launchIndex) setCurrentVideo(player)
    }

    /** URL of the first video of feed page [page], null when the page or its video is missing. */
    fun firstVideoUrlOfPage(page: Int): String? =
        _allCreatorsVideos.value?.creators?.value?.getOrNull(page)?.videos?.value?.firstOrNull()?.mediaObject?.mediaCdnUrl

    companion object {
        const val trackingName = "full-bleed-video"
        const val SWIPE_MODE_HORIZONTAL = "horizontal"
        const val SWIPE_MODE_VERTICAL = "vertical"
        /**
         * How long a page request waits for its preloader response.
         */
        private const val PAGINATION_RESPONSE_TIMEOUT_MS = 15_000L
        val trackingInfo =
            TrackingInfo(
                "/page/$trackingName",
                "full-bleed-video",
                "full-bleed-video",
                "full-bleed-video"
            )

        /**
         * Builds caption text with each known hashtag made a clickable link that posts TextClicked
         * on the main bus. Keys are taken in the order of HashtagContent.hashtagVMs, and each
         * links only its first occurrence in the text left after the previous link. For "love
         * #summer look" with key "#summer", "love " is appended, then the link, and " look"
         * remains and is appended at the end. Any exception, such as a view model that is not a
         * HashtagVM, gives the plain text.
         */
        fun linkifyHashTags(text: String): AnnotatedString {
            return try {
                buildAnnotatedString {
                    var remaining = text
                    HashtagContent.hashtagVMs.forEach { baseHashtagVM ->
                        val hashtagVM = baseHashtagVM as HashtagVM
                        // A key whose index is -1, not found in the remaining text, is skipped.
                        remaining.indexOf(hashtagVM.key).nullIf { it == -1 }?.let {
                            append(remaining.substringBefore(hashtagVM.key))

                            pushLink(
                                LinkAnnotation.Clickable(
                                    tag = hashtagVM.key,
                                    styles = TextLinkStyles(SpanStyle(TextColors.Link.default)),
                                    linkInteractionListener = {
                                        MainBus.sBus.post(
                                            TextClicked(hashtagVM.key, 0, 0, true, true)
                                        )
                                    }
                                )
                            )
                            append(hashtagVM.key)
                            pop()
                            // Only text after the key stays searchable, so a later key that occurs
                            // earlier in the text is not linked.
                            remaining = remaining.substringAfter(hashtagVM.key)
                        }
                    }
                    append(remaining)
                }
            } catch (e: Exception) {
                Timber.e(e)
                AnnotatedString(text)
            }
        }
    }

}
