package com.cyrorio.liketoknowit.compose.consumerprofile

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.favoriteposts.LaunchedEffectRefresh
import com.cyrorio.liketoknowit.compose.favoriteproduct.LaunchedEffectFavoriteProductsRefresh
import com.cyrorio.liketoknowit.compose.following.BookmarkFirstUseHelper
import com.cyrorio.liketoknowit.compose.following.SavedVisibilityHelper
import com.cyrorio.liketoknowit.compose.following.SavedVisibilitySheet
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.compose.publishers.fetchData
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

private const val CONSUMER_PROFILE_SEGMENT_CHROME_INDEX = 2
private const val CONSUMER_PROFILE_TAB_BODY_START_INDEX = 3
private const val ConsumerProfileInitialRevealMaxMs = 1200L
private const val ConsumerProfileInitialRevealMinMs = 650L
private val ConsumerProfileProductsSegmentChromeTopOffset = 48.dp
private val ConsumerProfileCreatorsSegmentChromeTopOffset = 48.dp
private val ConsumerProfileInternalTabContentTopOffset = 58.dp

/** Tab paths logged for analytics, indexed by profile segment. */
private val PROFILE_TAB_SLUGS = arrayOf(
    "public-profile/saved-posts",
    "public-profile/saved-products",
    "public-profile/creators",
    "public-profile/brands"
)
private val ConsumerProfileHeroAvatarNameScrollOffThreshold = 96.dp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ConsumerProfileScreen(
    vm: ConsumerProfileTabVM
) {
    val density = LocalDensity.current
    val shellState = vm.shellState.value
    val segment = vm.profileSegmentPage.intValue
    val lazyListState = vm.lazyListState

    // The brands segment uses its own remembered pull-to-refresh state.
    val defaultPullToRefreshState = rememberPullToRefreshState()
    // The 3 branch uses the locally remembered state; any other out-of-range segment falls back to
    // the posts state.
    val productsPullToRefreshState = when (segment) {
        0 -> vm.favoritePostsState.refreshLoaderState.pullToRefreshState
        1 -> vm.favoriteProductsState.refreshLoaderState.pullToRefreshState
        2 -> vm.creatorsState.refreshLoaderState.pullToRefreshState
        3 -> defaultPullToRefreshState
        else -> vm.favoritePostsState.refreshLoaderState.pullToRefreshState
    }
    // The brands segment has no refresh loader, so null is passed down for it.
    val refreshLoader = when (segment) {
        0 -> vm.favoritePostsState.refreshLoaderState
        1 -> vm.favoriteProductsState.refreshLoaderState
        2 -> vm.creatorsState.refreshLoaderState
        else -> null
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    val tabTopPx = with(density) { ConsumerProfileInternalTabContentTopOffset.roundToPx() }
    val productsSegmentTopPx =
        with(density) { ConsumerProfileProductsSegmentChromeTopOffset.roundToPx() }
    val creatorsSegmentTopPx =
        with(density) { ConsumerProfileCreatorsSegmentChromeTopOffset.roundToPx() }

    val scrollListTop = remember(scope, lazyListState, tabTopPx) {
        {
            scope.launch {
                lazyListState.animateScrollToItem(
                    index = 0,
                    scrollOffset = -tabTopPx
                )
            }
        }
    }

    val scrollListToIndex = remember(scope, lazyListState) {
        { index: Int ->
            scope.launch {
                lazyListState.animateScrollToItem(index)
            }
        }
    }

    // Whether the hero avatar and name have scrolled out of view.
    val heroNameScrollOffEnough by remember(density) {
        derivedStateOf {
            // Recomputed inside the derived state so it follows the density captured by the
            // remember key.
            val heroAvatarNameBoundaryPx =
                with(density) { ConsumerProfileHeroAvatarNameScrollOffThreshold.roundToPx() }
            val scrollIndex = lazyListState.firstVisibleItemIndex
            // Counts as scrolled off when the tab body is the first visible item, or when the
            // segment chrome item is first and scrolled past the threshold; e.g. at index 2 with a
            // 100 px offset against a 96 px threshold this is true.
            scrollIndex >= CONSUMER_PROFILE_TAB_BODY_START_INDEX ||
                (scrollIndex == CONSUMER_PROFILE_SEGMENT_CHROME_INDEX &&
                    lazyListState.firstVisibleItemScrollOffset >= heroAvatarNameBoundaryPx)
        }
    }

    // Order must match the segment indices used in the when branches and PROFILE_TAB_SLUGS: posts,
    // products, creators, brands.
    val tabLabelRes = remember {
        listOf(
            R.string.favorites_posts_pill_heading,
            R.string.favorite_products_pill_heading,
            R.string.bottom_tab_creator_shop,
            R.string.consumer_profile_segment_brands
        )
    }

    val screenWidthPx = LocalWindowInfo.current.containerSize.width

    // Each tab gets an equal share of the window width, e.g. 1080 px across four tabs gives 270 px
    // worth of dp per tab.
    val tabWidth = with(density) { (screenWidthPx.toDp() / tabLabelRes.size) }

    val creatorsLocalSearchText = vm.creatorsLocalSearchText
    val creatorsSearchText by remember { derivedStateOf { creatorsLocalSearchText.value.text } }
    val brandsSearchQuery = vm.brandsSearchQuery
    val brandsSearchText by remember { derivedStateOf { brandsSearchQuery.value } }

    val isProfileRefreshing = when (segment) {
        0 -> vm.favoritePostsState.isRefresh.value
        1 -> vm.favoriteProductsState.isRefresh.value
        2 -> vm.creatorsState.isDataRefreshInProgress.value
        // Brands count as refreshing only while loading with items already shown, so the first
        // empty load is not treated as a pull-to-refresh.
        3 -> vm.brandsTabState.loading.value && vm.brandsTabState.brands.isNotEmpty()
        else -> false
    }

    // Scroll the list back to the top whenever a scroll-to-top is requested.
    LaunchedEffect(vm.profileLazyScrollToTopGeneration.value) {
        // A generation of 0 is the starting value, so no scroll runs on first composition.
        if (vm.profileLazyScrollToTopGeneration.value > 0) {
            lazyListState.animateScrollToItem(0)
        }
    }

    LaunchedEffect(Unit) {
        // A peer profile opened from discover loads only the peer shell and skips the own-profile
        // loads and the tab-reselect listener below.
        if (vm.isPeerFromDiscoverFollowedBy()) {
            vm.fetchPeerConsumerShellIfNeeded()
            return@LaunchedEffect
        }
        vm.fetchConsumerProfileShellNamesIfNeeded()
        vm.ensureDiscoverCarouselLoaded()
        if (vm.needsInitialRecentlyViewedFetch) {
            vm.fetchRecentlyViewed()
        }
        // Pairs the selected tab with the stack depth so reselecting the tab at its root scrolls
        // to the top; deeper stacks leave the position alone.
        snapshotFlow { TabScreen.appTabSelected to TabScreen.tabStack.size }
            .distinctUntilChanged()
            .collect { (_, stackSize) ->
                if (stackSize == 1) {
                    lazyListState.scrollToItem(0)
                }
            }
    }

    LaunchedEffectRefresh(vm.favoritePostsState)
    LaunchedEffectFavoriteProductsRefresh(vm.favoriteProductsState)
    LaunchedEffect(vm.creatorsState.refreshKey.value) {
        fetchData(vm.creatorsState, lifecycleOwner)
    }
    LaunchedEffect(segment) {
        if (segment == 3) {
            vm.brandsTabState.ensureLoaded()
        }
        PROFILE_TAB_SLUGS.getOrNull(segment)?.let { Eventing.logTrackingEvent(it) }
    }

    val productsSubTab = vm.productsSubTabIndex
    val savedProductsSearchText by remember {
        derivedStateOf { vm.favoriteProductsState.searchInputText.value.text }
    }
    // Reruns on every keystroke; a new key cancels the pending delay, so only text that stays
    // unchanged for 300 ms triggers a search.
    LaunchedEffect(segment, savedProductsSearchText, productsSubTab.intValue) {
        if (segment != 1) return@LaunchedEffect
        // The saved products search runs only on sub-tab 1, except on a peer profile where it
        // always runs.
        if (productsSubTab.intValue != 1 && !vm.isPeerFromDiscoverFollowedBy()) return@LaunchedEffect
        // Empty text fetches at once so clearing the search restores the full list without a wait.
        if (savedProductsSearchText.length > 0) {
            delay(300L)
        }
        vm.favoriteProductsState.fetchSearchData(savedProductsSearchText, true)
    }

    val savedVisibilitySheetFirstUse = remember { mutableStateOf(false) }
    val checkedSavedVisibilityOnce = remember { mutableStateOf(false) }

    val isInitialProfileRevealComplete = vm.isInitialProfileRevealComplete.value
    val contentReadyForInitialProfileReveal by remember {
        derivedStateOf { vm.isInitialProfileRevealContentReady() }
    }
    val showConsumerProfileLoadSkeleton by remember {
        derivedStateOf { !vm.isInitialProfileRevealComplete.value }
    }

    LaunchedEffect(contentReadyForInitialProfileReveal) {
        // Rechecks the completed flag because the reveal may already have been forced by the max
        // timeout; a false key also lands here and exits.
        if (!contentReadyForInitialProfileReveal || vm.isInitialProfileRevealComplete.value) return@LaunchedEffect
        // Holding for at least 650 ms stops the skeleton from flashing when content is ready
        // almost at once.
        delay(ConsumerProfileInitialRevealMinMs)
        // Readiness is checked again after the minimum delay, since content can stop being ready
        // while waiting; if so, the skeleton stays until the max timeout or the next true
        // transition.
        if (!vm.isInitialProfileRevealContentReady()) return@LaunchedEffect
        vm.markInitialProfileRevealComplete()
    }
    // Fallback timer: once the skeleton is showing, the reveal completes after 1200 ms even if
    // content never reports ready, so the skeleton cannot stay up for good.
    LaunchedEffect(showConsumerProfileLoadSkeleton) {
        if (!showConsumerProfileLoadSkeleton) return@LaunchedEffect
        delay(ConsumerProfileInitialRevealMaxMs)
        if (!vm.isInitialProfileRevealComplete.value) {
            vm.markInitialProfileRevealComplete()
        }
    }

    LaunchedEffect(isInitialProfileRevealComplete) {
        if (!vm.isInitialProfileRevealComplete.value) return@LaunchedEffect
        // Guarded so the first-use sheet check runs at most once per composition lifetime, even
        // when the reveal key changes again.
        if (checkedSavedVisibilityOnce.value) return@LaunchedEffect
        checkedSavedVisibilityOnce.value = true
        // Never present the bookmark “who can see” sheet on another user’s consumer profile.
        if (vm.isPeerFromDiscoverFollowedBy()) return@LaunchedEffect
        // Both helpers must agree before the sheet is shown.
        if (SavedVisibilityHelper.shouldShow() && BookmarkFirstUseHelper.shouldShow()) {
            savedVisibilitySheetFirstUse.value = true
        }
    }

    LaunchedEffect(segment) {
        if (segment != 0) return@LaunchedEffect
        // Fires only on changes in canScrollForward, so each page request needs the list to flip
        // state, not just move.
        snapshotFlow { lazyListState.canScrollForward }
            .distinctUntilChanged()
            .collect { canScroll ->
                if (canScroll && vm.favoritePostsState.hasMoreData()) {
                    vm.favoritePostsState.getFavoritePost(false, false)
                }
            }
    }

    // Keyed on the wishes count and search text so the collector restarts after a page arrives or
    // the query changes, since the same canScroll value would otherwise not be emitted again.
    LaunchedEffect(
        segment,
        vm.favoriteProductsState.wishes.size,
        productsSubTab.intValue,
        savedProductsSearchText
    ) {
        if (segment != 1) return@LaunchedEffect
        if (productsSubTab.intValue != 1 && !vm.isPeerFromDiscoverFollowedBy()) return@LaunchedEffect
        snapshotFlow { lazyListState.canScrollForward }
            .distinctUntilChanged()
            .collect { canScroll ->
                if (!canScroll) return@collect
                // The query is the one captured when this effect started; a change in text
                // restarts the effect through its key.
                val q = savedProductsSearchText
                if (q.isNotEmpty()) {
                    if (vm.favoriteProductsState.hasMoreSearchData()) {
                        vm.favoriteProductsState.fetchSearchData(q, false)
                    }
                } else {
                    if (vm.favoriteProductsState.hasMoreData()) {
                        vm.favoriteProductsState.fetchData(false, false)
                    }
                }
            }
    }

    // Keyed on the followers count so pagination can trigger again after each page is added.
    LaunchedEffect(segment, vm.creatorsState.followers.size) {
        if (segment != 2) return@LaunchedEffect
        snapshotFlow { lazyListState.canScrollForward }
            .distinctUntilChanged()
            .collect { canScroll ->
                if (!canScroll) return@collect
                // Trimmed so text of only spaces pages through the normal follower list, not the
                // search.
                val q = creatorsLocalSearchText.value.text.trim()
                if (q.isNotEmpty()) {
                    if (vm.creatorsState.serverSearchHasMorePages()) {
                        vm.creatorsState.fetchSearchCreators(q, false, lifecycleOwner)
                    }
                } else {
                    if (vm.creatorsState.hasMoreData) {
                        fetchData(vm.creatorsState, lifecycleOwner)
                    }
                }
            }
    }

    // Keyed on brands.size so the collector restarts with a fresh count after each page lands.
    LaunchedEffect(segment, vm.brandsTabState.brands.size) {
        if (segment != 3) return@LaunchedEffect
        snapshotFlow {
            // Falls back to 0 when nothing is laid out, so an empty list reads as the first row
            // being last.
            lazyListState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
        }
            .distinctUntilChanged()
            .collect { visibleLast ->
                if (!vm.brandsTabState.hasMoreBrands) return@collect
                // Loads the next brands page only once the last visible row index reaches the last
                // loaded brand, e.g. with 20 brands the row at index 19 must be visible.
                if (visibleLast < vm.brandsTabState.brands.size - 1) return@collect
                if (!vm.brandsTabState.loading.value) vm.brandsTabState.fetchNextPage()
            }
    }

    // Crossfade from the loading skeleton to the profile content once the initial reveal completes.
    Crossfade(
        targetState = showConsumerProfileLoadSkeleton,
        animationSpec = tween(durationMillis = 220),
        label = "consumer_profile_initial_reveal"
    ) { showSkeleton ->
        ConsumerProfileMainColumn(
            vm = vm,
            showConsumerProfileLoadSkeleton = showSkeleton,
            isProfileRefreshing = isProfileRefreshing,
            segment = segment,
            productsSubTab = productsSubTab.intValue,
            productsPullToRefreshState = productsPullToRefreshState,
            heroNameScrollOffEnough = heroNameScrollOffEnough,
            refreshLoaderState = refreshLoader,
            lazyListState = lazyListState,
            shellState = shellState,
            tabWidth = tabWidth,
            tabLabelRes = tabLabelRes,
            onSelectTab = scrollListToIndex,
            productsSegmentTopPx = productsSegmentTopPx,
            creatorsSegmentTopPx = creatorsSegmentTopPx,
            onLaunchScrollListTop = scrollListTop,
            creatorsLocalSearchText = creatorsLocalSearchText,
            savedProductsSearchText = savedProductsSearchText,
            creatorsSearchText = creatorsSearchText,
            brandsSearchText = brandsSearchText
        )
    }

    // The sheet draws after the main column so it sits above it; dismissing clears the flag, and
    // the once-only guard stops it from coming back.
    if (savedVisibilitySheetFirstUse.value) {
        SavedVisibilitySheet(
            { },
            { savedVisibilitySheetFirstUse.value = false }
        )
    }
}
