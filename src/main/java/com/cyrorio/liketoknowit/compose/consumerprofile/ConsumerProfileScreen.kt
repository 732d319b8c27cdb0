/*
 * Draws the consumer profile and drives its loading, refreshing and paging from a
 * ConsumerProfileTabVM. ConsumerProfileScreen reads the selected segment and per-segment state,
 * then starts effects for the first fetch, search debounce, timed reveal and per-segment paging,
 * and hands everything to the main column inside a skeleton-to-content crossfade.
 * ConsumerProfileScreenContent adds the top chrome row and a pull-to-refresh box whose refresh
 * action is routed by tab. ConsumerProfileBoxContent builds one LazyColumn of hero, sticky segment
 * tabs, segment chrome and tab body, with a bottom pagination loader over it. All segments share
 * the VM's single lazyListState, so its item order must match the index constants at the top.
 */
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
import com.cyrorio.liketoknowit.compose.favoriteposts.fetchNextPagePostsIfNeeded
import com.cyrorio.liketoknowit.compose.favoriteproduct.LaunchedEffectFavoriteProductsRefresh
import com.cyrorio.liketoknowit.compose.following.BookmarkFirstUseHelper
import com.cyrorio.liketoknowit.compose.following.SavedVisibilityHelper
import com.cyrorio.liketoknowit.compose.following.SavedVisibilitySheet
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.compose.publishers.fetchData
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Density
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LoaderVM
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LtkPullToRefreshIndicator
import com.cyrorio.liketoknowit.compose.publishers.filterConsumerProfileCreatorsBySearch
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import models.brands.response.brand.Brand
import androidx.compose.foundation.lazy.LazyColumn
import com.cyrorio.liketoknowit.compose.favoriteposts.favoritePostsConsumerProfileTabItems
import com.cyrorio.liketoknowit.compose.favoriteposts.rememberFavoritePostsHeroLookups
import com.cyrorio.liketoknowit.compose.favoriteproduct.favoriteProductsConsumerProfileTabItems
import com.cyrorio.liketoknowit.compose.publishers.followersConsumerProfileTabItems
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.video.listplayers.maxScrollFlingBehavior
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.SideEffect
import androidx.lifecycle.LifecycleOwner
import com.cyrorio.liketoknowit.compose.favoriteposts.FavoritePostsBottomLoader
import com.cyrorio.liketoknowit.compose.favoriteproduct.FavoriteProductsBottomLoader
import com.cyrorio.liketoknowit.compose.favoriteproduct.FavoriteProductsVM
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.LoaderComposable
import com.cyrorio.liketoknowit.enums.FavoriteProductsSortBy
import com.cyrorio.liketoknowit.publishers.model.Publisher

/**
 * These indices follow the item order in ConsumerProfileBoxContent's LazyColumn: the hero is item
 * 0, the sticky segment tabs item 1, the segment chrome item 2, and the tab body starts at item 3.
 * The scroll-off check in ConsumerProfileScreen depends on this order.
 */
private const val CONSUMER_PROFILE_SEGMENT_CHROME_INDEX = 2
private const val CONSUMER_PROFILE_TAB_BODY_START_INDEX = 3
/**
 * The reveal takes at least the minimum delay after the content is ready. The maximum is measured
 * from when the skeleton first shows and forces the reveal even if the content is not ready.
 */
private const val ConsumerProfileInitialRevealMaxMs = 1200L
private const val ConsumerProfileInitialRevealMinMs = 650L
/**
 * These dp offsets are converted to whole pixels with the current density each time
 * ConsumerProfileScreen recomposes. The two segment-chrome values are passed on, and the
 * tab-content value is used as a negative offset when scrolling to the top.
 */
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
/**
 * When the segment chrome item is first visible, it must be scrolled at least this far before the
 * hero avatar and name count as off screen.
 */
private val ConsumerProfileHeroAvatarNameScrollOffThreshold = 96.dp

/**
 * Reads the selected segment to pick that segment's pull-to-refresh state, refresh loader and
 * refreshing flag. It starts one effect per concern, for fetching, paging, the search debounce and
 * the reveal timers. It then draws the main column and, on first use, the saved-visibility sheet.
 */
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
    // Segments 0 to 2 use the pull state owned by their own VM state object. Segment 3 uses the
    // screen-local one, and any other value falls back to the posts state.
    val productsPullToRefreshState = when (segment) {
        0 -> vm.favoritePostsState.refreshLoaderState.pullToRefreshState
        1 -> vm.favoriteProductsState.refreshLoaderState.pullToRefreshState
        2 -> vm.creatorsState.refreshLoaderState.pullToRefreshState
        3 -> defaultPullToRefreshState
        else -> vm.favoritePostsState.refreshLoaderState.pullToRefreshState
    }
    // Segment 3, and any index outside 0 to 3, gets no refresh loader, so null is passed down for
    // it.
    val refreshLoader = when (segment) {
        0 -> vm.favoritePostsState.refreshLoaderState
        1 -> vm.favoriteProductsState.refreshLoaderState
        2 -> vm.creatorsState.refreshLoaderState
        else -> null
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    // Rounds with the current density. For example, 58dp at density 2.0 gives 116px, and 48dp at
    // density 3.0 gives 144px.
    val tabTopPx = with(density) { ConsumerProfileInternalTabContentTopOffset.roundToPx() }
    val productsSegmentTopPx =
        with(density) { ConsumerProfileProductsSegmentChromeTopOffset.roundToPx() }
    val creatorsSegmentTopPx =
        with(density) { ConsumerProfileCreatorsSegmentChromeTopOffset.roundToPx() }

    // The lambda is remembered against scope, list state and pixel offset, so a density change
    // that alters tabTopPx builds a new lambda. Each call starts a separate animated scroll in the
    // screen's coroutine scope and returns its Job.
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

    // Passed down as the tab-selection callback. Each call animates the shared list to the given
    // item index without an offset.
    val scrollListToIndex = remember(scope, lazyListState) {
        { index: Int ->
            scope.launch {
                lazyListState.animateScrollToItem(index)
            }
        }
    }

    // Whether the hero avatar and name have scrolled out of view.
    val heroNameScrollOffEnough by remember(density) {
        // derivedStateOf re-runs when the list's first visible index or offset changes, but
        // readers recompose only when the boolean flips. Example at density 3: the threshold is
        // 288px. Index 2 at offset 300 gives true, index 2 at offset 100 gives false, index 1
        // gives false, and index 3 or beyond always gives true.
        derivedStateOf {
            val heroAvatarNameBoundaryPx =
                with(density) { ConsumerProfileHeroAvatarNameScrollOffThreshold.roundToPx() }
            val scrollIndex = lazyListState.firstVisibleItemIndex
            scrollIndex >= CONSUMER_PROFILE_TAB_BODY_START_INDEX ||
                (scrollIndex == CONSUMER_PROFILE_SEGMENT_CHROME_INDEX &&
                    lazyListState.firstVisibleItemScrollOffset >= heroAvatarNameBoundaryPx)
        }
    }

    // The label order sets the segment indices 0 to 3 and must stay in step with PROFILE_TAB_SLUGS
    // and the segment `when` branches in this file.
    val tabLabelRes = remember {
        listOf(
            R.string.favorites_posts_pill_heading,
            R.string.favorite_products_pill_heading,
            R.string.bottom_tab_creator_shop,
            R.string.consumer_profile_segment_brands
        )
    }

    // The window container width in pixels. It is read on each recomposition, so a resize or
    // rotation changes the tab width.
    val screenWidthPx = LocalWindowInfo.current.containerSize.width

    // Splits the full width evenly across the four labels. For example, 1080px at density 3 is
    // 360dp, which gives 90dp per tab.
    val tabWidth = with(density) { (screenWidthPx.toDp() / tabLabelRes.size) }

    val creatorsLocalSearchText = vm.creatorsLocalSearchText
    // Deriving only the text means cursor or selection changes in the TextFieldValue leave the
    // String unchanged, so readers of it are not recomposed.
    val creatorsSearchText by remember { derivedStateOf { creatorsLocalSearchText.value.text } }
    val brandsSearchQuery = vm.brandsSearchQuery
    val brandsSearchText by remember { derivedStateOf { brandsSearchQuery.value } }

    // Brands count as refreshing only while loading with brands already on screen. The very first
    // brands load, with an empty list, is therefore not reported as a refresh.
    val isProfileRefreshing = when (segment) {
        0 -> vm.favoritePostsState.isRefresh.value
        1 -> vm.favoriteProductsState.isRefresh.value
        2 -> vm.creatorsState.isDataRefreshInProgress.value
        3 -> vm.brandsTabState.loading.value && vm.brandsTabState.brands.isNotEmpty()
        else -> false
    }

    // Scroll the list back to the top whenever a scroll-to-top is requested.
    LaunchedEffect(vm.profileLazyScrollToTopGeneration.value) {
        // The effect restarts each time the generation counter changes. The greater-than-zero
        // check skips the first composition, where the counter is still 0.
        if (vm.profileLazyScrollToTopGeneration.value > 0) {
            lazyListState.animateScrollToItem(0)
        }
    }

    // Runs once each time the screen enters composition. A peer profile opened from Discover
    // fetches only its shell and returns, so it skips the shell names, carousel, recently-viewed
    // fetch and tab-stack listener. The final collect never completes, so the effect stays
    // suspended until the screen leaves composition.
    LaunchedEffect(Unit) {
        if (vm.isPeerFromDiscoverFollowedBy()) {
            vm.fetchPeerConsumerShellIfNeeded()
            return@LaunchedEffect
        }
        vm.fetchConsumerProfileShellNamesIfNeeded()
        vm.ensureDiscoverCarouselLoaded()
        if (vm.needsInitialRecentlyViewedFetch) {
            vm.fetchRecentlyViewed()
        }
        // snapshotFlow emits the current pair first, then each change. Whenever the pair changes
        // and the tab stack is back to one entry, the list jumps to the top without animation.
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
    // Keyed on the creators refresh key, so it fetches on first composition and again each time
    // the key is replaced.
    LaunchedEffect(vm.creatorsState.refreshKey.value) {
        fetchData(vm.creatorsState, lifecycleOwner)
    }
    // Runs on first composition and on every segment change, so each visit to a segment logs its
    // slug. getOrNull skips logging for an index outside the four slugs. Brands are loaded only
    // once segment 3 is selected.
    LaunchedEffect(segment) {
        if (segment == 3) {
            vm.brandsTabState.ensureLoaded()
        }
        PROFILE_TAB_SLUGS.getOrNull(segment)?.let { Eventing.logTrackingEvent(it) }
    }

    val productsSubTab = vm.productsSubTabIndex
    // Keeps only the search text, so selection changes in the favourites search field do not
    // restart the effects keyed on it.
    val savedProductsSearchText by remember {
        derivedStateOf { vm.favoriteProductsState.favoritesSearchState.text.value.text }
    }
    // A new query restarts this effect and cancels any run still in its 300ms delay, which
    // debounces typing. For example, if "a" and then "ab" arrive 100ms apart, only "ab" is
    // fetched. An empty query fetches at once. Own profiles search only on the products sub-tab
    // (index 1); peer profiles, which have no sub-tab row, always search.
    LaunchedEffect(segment, savedProductsSearchText, productsSubTab.intValue) {
        if (segment != 1) return@LaunchedEffect
        if (productsSubTab.intValue != 1 && !vm.isPeerFromDiscoverFollowedBy()) return@LaunchedEffect
        if (savedProductsSearchText.length > 0) {
            delay(300L)
        }
        vm.favoriteProductsState.fetchSearchData(savedProductsSearchText, true)
    }

    // Both flags live only as long as this composition, so leaving and re-entering the screen
    // allows the sheet check to run again.
    val savedVisibilitySheetFirstUse = remember { mutableStateOf(false) }
    val checkedSavedVisibilityOnce = remember { mutableStateOf(false) }

    val isInitialProfileRevealComplete = vm.isInitialProfileRevealComplete.value
    // Re-reads the VM's readiness check whenever a snapshot state it reads changes. This key
    // drives the minimum-delay reveal effect below.
    val contentReadyForInitialProfileReveal by remember {
        derivedStateOf { vm.isInitialProfileRevealContentReady() }
    }
    val showConsumerProfileLoadSkeleton by remember {
        derivedStateOf { !vm.isInitialProfileRevealComplete.value }
    }

    // Waits the minimum delay after readiness, then checks readiness again before revealing. If
    // readiness turns false during the delay, the key change cancels this run. For example,
    // content ready at 200ms is revealed at about 850ms.
    LaunchedEffect(contentReadyForInitialProfileReveal) {
        if (!contentReadyForInitialProfileReveal || vm.isInitialProfileRevealComplete.value) return@LaunchedEffect
        delay(ConsumerProfileInitialRevealMinMs)
        if (!vm.isInitialProfileRevealContentReady()) return@LaunchedEffect
        vm.markInitialProfileRevealComplete()
    }
    // Forces the reveal once the maximum delay has passed since the skeleton appeared. For
    // example, content ready at 900ms would wait until about 1550ms under the minimum rule, but it
    // is revealed at 1200ms by this timer.
    LaunchedEffect(showConsumerProfileLoadSkeleton) {
        if (!showConsumerProfileLoadSkeleton) return@LaunchedEffect
        delay(ConsumerProfileInitialRevealMaxMs)
        if (!vm.isInitialProfileRevealComplete.value) {
            vm.markInitialProfileRevealComplete()
        }
    }

    // Runs after the reveal completes. The once-flag is set before the other checks, so the
    // helpers are consulted at most once per composition, even for peer profiles.
    LaunchedEffect(isInitialProfileRevealComplete) {
        if (!vm.isInitialProfileRevealComplete.value) return@LaunchedEffect
        if (checkedSavedVisibilityOnce.value) return@LaunchedEffect
        checkedSavedVisibilityOnce.value = true
        // Never present the bookmark “who can see” sheet on another user’s consumer profile.
        if (vm.isPeerFromDiscoverFollowedBy()) return@LaunchedEffect
        // The sheet is shown only when both helpers agree it should be.
        if (SavedVisibilityHelper.shouldShow() && BookmarkFirstUseHelper.shouldShow()) {
            savedVisibilitySheetFirstUse.value = true
        }
    }

    // Only the posts segment listens. distinctUntilChanged means a fetch is tried only when
    // canScrollForward changes value, not on every scroll frame.
    LaunchedEffect(segment) {
        if (segment != 0) return@LaunchedEffect
        snapshotFlow { lazyListState.canScrollForward }
            .distinctUntilChanged()
            .collect { canScroll ->
                if (canScroll && vm.favoritePostsState.hasMoreLikesToPaginate()) {
                    fetchNextPagePostsIfNeeded(vm.favoritePostsState)
                }
            }
    }

    // The key includes the wish count, so each appended page restarts the collector and re-checks
    // the current scroll state. The query picks the paging path: a non-empty query pages search
    // results, and an empty one pages wishes while the meta's next value is non-empty.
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
                // Reads the debounced text captured when the effect started, which is the query
                // the current search results belong to.
                val q = savedProductsSearchText
                if (q.isNotEmpty()) {
                    if (vm.favoriteProductsState.hasMoreSearchData()) {
                        vm.favoriteProductsState.fetchSearchData(q, false)
                    }
                } else {
                    if (!vm.favoriteProductsState.favoriteProductsViewModel.meta?.next.isNullOrEmpty()) {
                        vm.favoriteProductsState.fetchWishes(isCleanFetch = false)
                    }
                }
            }
    }

    // Restarting on each change in follower count re-evaluates scrollability once a page is added.
    // The query is trimmed, so a query of only spaces pages the full follower list instead of
    // search results.
    LaunchedEffect(segment, vm.creatorsState.followers.size) {
        if (segment != 2) return@LaunchedEffect
        snapshotFlow { lazyListState.canScrollForward }
            .distinctUntilChanged()
            .collect { canScroll ->
                if (!canScroll) return@collect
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

    // Tracks the index of the last visible list item and, while more brands exist and none are
    // loading, asks for more once that index reaches the last brand's index. For example, with 20
    // brands, an index of 19 triggers loadMoreIfNeeded(19) and 18 does not.
    LaunchedEffect(segment, vm.brandsTabState.brands.size) {
        if (segment != 3) return@LaunchedEffect
        snapshotFlow {
            lazyListState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
        }
            .distinctUntilChanged()
            .collect { visibleLast ->
                if (!vm.brandsTabState.hasMoreBrands) return@collect
                if (visibleLast < vm.brandsTabState.brands.size - 1) return@collect
                if (!vm.brandsTabState.loading.value) vm.brandsTabState.loadMoreIfNeeded(visibleLast)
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

    // While the flag is set, the sheet stays in composition. The second callback clears the flag,
    // which removes the sheet.
    if (savedVisibilitySheetFirstUse.value) {
        SavedVisibilitySheet(
            { },
            { savedVisibilitySheetFirstUse.value = false }
        )
    }
}

/**
 * Both scroll helpers launch a separate animated scroll in the receiver scope and return its Job,
 * so the caller can cancel it.
 */
private fun CoroutineScope.launchScrollToTabContent(
    listState: LazyListState,
    tabIndex: Int,
): Job = launch { listState.animateScrollToItem(tabIndex) }

private fun CoroutineScope.launchScrollToSegmentChrome(
    listState: LazyListState,
    segmentIndex: Int,
): Job = launch { listState.animateScrollToItem(segmentIndex) }

/**
 * Any first visible item other than 0 counts as past the threshold. On item 0 the scroll offset
 * must reach the threshold, for example 288px at density 3.
 */
private fun isPastHeroAvatarThreshold(density: Density, listState: LazyListState): Boolean {
    val px = with(density) { ConsumerProfileHeroAvatarNameScrollOffThreshold.roundToPx() }
    return when {
        listState.firstVisibleItemIndex != 0 -> true
        else -> listState.firstVisibleItemScrollOffset >= px
    }
}

/**
 * toList takes a copy of the followers before passing it, together with the raw field text, to the
 * shared search filter.
 */
private fun filteredFollowersBySearch(vm: ConsumerProfileTabVM, searchText: MutableState<TextFieldValue>) =
    filterConsumerProfileCreatorsBySearch(vm.creatorsState.followers.toList(), searchText.value.text)

/**
 * A blank query keeps every brand. Otherwise a brand is kept only if its name contains the query,
 * ignoring case, so "nik" keeps "Nike" and a brand with a null name is dropped.
 */
private fun filteredBrandsBySearch(vm: ConsumerProfileTabVM, searchText: MutableState<TextFieldValue>) =
    vm.brandsTabState.brands.filter { brand ->
        searchText.value.text.isBlank() || brand.brandName?.contains(searchText.value.text, ignoreCase = true) == true
    }

/**
 * These three wrappers only read VM state at call time; they hold no state of their own.
 */
private fun favoritesSearchQuery(vm: ConsumerProfileTabVM) = vm.favoriteProductsState
    .favoritesSearchState.text.value.text

private fun isInitialRevealReady(vm: ConsumerProfileTabVM): Boolean =
    vm.isInitialProfileRevealContentReady()

private fun isInitialRevealPending(vm: ConsumerProfileTabVM): Boolean =
    !vm.isInitialProfileRevealComplete.value

/**
 * Composes only the skeleton while loading. Otherwise it draws a tracked full-screen column with
 * the top chrome row above a pull-to-refresh box that takes the remaining height. The box's
 * refresh action is routed by the selected tab and, for favourites, by the current sub-segment.
 */
@Composable
internal fun ConsumerProfileScreenContent(
    vm: ConsumerProfileTabVM,
    isRefreshing: Boolean,
    selectedTab: Int,
    favoritesSegment: MutableIntState,
    pullToRefreshState: PullToRefreshState,
    isHeroAvatarNameScrolledOff: State<Boolean>,
    loaderVm: LoaderVM?,
    listState: LazyListState,
    consumerProfileShellState: ConsumerProfileShellState,
    headerHeight: Float,
    tabTitles: List<String>,
    onTabSelected: (Int) -> Unit,
    tabContentItemIndex: Int,
    segmentChromeItemIndex: Int,
    onNavigateBack: () -> Unit,
    searchText: MutableState<TextFieldValue>,
    filteredFollowers: State<List<*>>,
    filteredBrands: State<List<Brand>>,
    favoritesSearchText: State<String>,
    shouldShowLoadingSkeleton: Boolean,
) {
    // Returning here means neither the chrome row nor the pull-to-refresh box is composed while
    // the skeleton shows.
    if (shouldShowLoadingSkeleton) {
        ConsumerProfileSkeleton()
        return
    }
    val screenName = "ConsumerProfileScreen"
    // Modifier order matters: tracking wraps the filled area, and the white background is drawn at
    // full size.
    val modifierWithTracking =
        Modifier
            .UiTracking(
                testTag = screenName,
                trackingAttrs = mapOf("eventType" to "Screen", "elementType" to "Screen", "auditContext" to "${screenName}")
            )
            .fillMaxSize()
            .background(RunwayColors.baseWhite)

    Column(
        modifier = modifierWithTracking, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {
        // Only a verified publisher viewing their own profile gets the sharing action. Because the
        // menu requires that sharing is off, the two actions never show together.
        val shouldShowSharingActionForCurrentScreen =
            User.currentUser?.isVerifiedPublisher() == true && !vm.isPeerFromDiscoverFollowedBy()
        ConsumerProfileTopChromeRow(
            vm = vm,
            shouldShowContent = isHeroAvatarNameScrolledOff.value,
            shouldShowFollowAction = !vm.isPeerFromDiscoverFollowedBy(),
            shouldShowMenuAction = !vm.isPeerFromDiscoverFollowedBy() && !shouldShowSharingActionForCurrentScreen,
            shouldShowSharingAction = shouldShowSharingActionForCurrentScreen,
            onNavigateAway = { TabScreen.selectTab(TabScreen.Menu) })

        // Tabs: 0 favorite posts, 1 favorites (segments: 0 recently viewed, 1 products, else lists),
        // 2 creators, 3 brands.
        val onRefresh: () -> Unit = remember(
            selectedTab, vm, favoritesSegment
        ) {
            {
                // favoritesSegment is a state holder read when the lambda runs, so a pull always
                // refreshes the sub-segment shown at that moment even if the lambda was not
                // rebuilt. Tab values outside 0 to 3 do nothing.
                when (selectedTab) {
                    0 -> {
                        // The flag is set before the key changes, so it is already in place when
                        // the new random key restarts the posts refresh effect.
                        vm.favoritePostsState.refreshData = true
                        vm.favoritePostsState.refreshKey1.value = UUID.randomUUID().toString()
                    }

                    1 -> {
                        when (favoritesSegment.intValue) {
                            0 -> vm.fetchRecentlyViewed()
                            1 -> {
                                // Same order as for posts: set the flag first, then replace the
                                // key with a fresh UUID so the products refresh restarts.
                                vm.favoriteProductsState.refreshData = true
                                vm.favoriteProductsState.refreshKey.value = UUID.randomUUID().toString()
                            }

                            else -> vm.listsState.refresh()
                        }
                    }

                    // Creators and brands refresh through their own state objects, not through a
                    // replaced key.
                    2 -> vm.creatorsState.refreshData()
                    3 -> vm.brandsTabState.refresh()
                }
            }
        }

        // weight(1f) gives the box the column height left below the top chrome row. The indicator
        // slot shows the custom loader when a LoaderVM is supplied, and the default Material
        // indicator otherwise.
        PullToRefreshBox(
            isRefreshing = isRefreshing,
            onRefresh = onRefresh,
            state = pullToRefreshState,
            modifier = Modifier
                .weight(1f)
                .fillMaxSize(),
            indicator = {
                if (loaderVm != null) {
                    Box(
                        modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopCenter
                    ) {
                        LtkPullToRefreshIndicator(state = loaderVm)
                    }
                } else {
                    PullToRefreshDefaults.Indicator(
                        state = pullToRefreshState,
                        isRefreshing = isRefreshing,
                    )
                }
            },
        ) {
            ConsumerProfileScreenBoxContent(
                selectedTab = selectedTab,
                vm = vm,
                listState = listState,
                consumerProfileShellState = consumerProfileShellState,
                headerHeight = headerHeight,
                tabTitles = tabTitles,
                onTabSelected = onTabSelected,
                tabContentItemIndex = tabContentItemIndex,
                segmentChromeItemIndex = segmentChromeItemIndex,
                onNavigateBack = onNavigateBack,
                favoritesSegment = favoritesSegment,
                searchText = searchText,
                filteredFollowers = filteredFollowers,
                filteredBrands = filteredBrands,
                favoritesSearchText = favoritesSearchText,
            )
        }
    }
}

// Pull-to-refresh content: the themed profile list plus a pagination loader over the active tab.
@Composable
internal fun ConsumerProfileBoxContent(tabIndex:Int,
                                      vm: ConsumerProfileTabVM,
                                      listState: LazyListState,
                                      shellState: ConsumerProfileShellState,
                                      headerOffset:Float,
                                      list: List<Any>,
                                      onTabSelected: (Any?) -> Unit,
                                      headerSelection: Int,
                                      headerIndex: Int,
                                      onRetry: () -> Unit,
                                      segmentState:MutableIntState,
                                      searchState: MutableState<TextFieldValue>,
                                      extraState: State<Any?>,
                                      publishersState: State<List<Publisher>>,
                                      brandsState: State<List<Brand>>) {
    // The pagination loaders are composed after the list inside this Box, so they draw above the
    // list at its bottom edge.
    Box(modifier = Modifier.fillMaxSize()
    ) {
        LtkTheme {
            // Lookups for the posts hero, remembered from the posts state, are built outside the
            // LazyColumn so they survive items scrolling out of view.
            val favPostsLookups = rememberFavoritePostsHeroLookups(vm.favoritePostsState)
            val flingBehavior = maxScrollFlingBehavior()

            // Keys on the three fixed items keep their scroll position and state stable when the
            // tab body below them changes.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                flingBehavior = flingBehavior
            ) {
                item(key = "hero_body") {
                    heroBodyItem(vm, shellState)
                }
                // The segment tabs stay pinned at the top while the chrome and tab body scroll
                // beneath them.
                stickyHeader(key = "segment_tabs") {
                    segmentTabsHeader(vm, headerOffset, list, onTabSelected, headerSelection, headerIndex, onRetry, it)
                }
                item(key = "segment_chrome") {
                    segmentChromeItem(tabIndex, vm, onRetry, shellState, segmentState, extraState)
                }

                when (tabIndex) {
                    0 -> {
                        favoritePostsConsumerProfileTabItems(
                            vm.favoritePostsState,
                            favPostsLookups
                        )
                    }

                    1 -> {
                        // Peer profiles always show saved products, without the toolbar. On the
                        // own profile, sub-segment 1 shows products, 0 shows recently viewed, and
                        // any other value shows the wish lists.
                        if (vm.isPeerFromDiscoverFollowedBy() || segmentState.intValue == 1) {
                            val showToolbar = !vm.isPeerFromDiscoverFollowedBy()
                            favoriteProductsConsumerProfileTabItems(
                                vm.favoriteProductsState,
                                showToolbar,
                            )
                        } else if (segmentState.intValue == 0) {
                            recentlyViewedConsumerProfileTabItems(vm)
                        } else {
                            wishCollectionsConsumerProfileTabItems(vm.listsState)
                        }
                    }
                    2 -> {
                        // Receives the filtered creators list and raw search text from the caller.
                        // The peer display name is passed too, and may be null on the own profile.
                        followersConsumerProfileTabItems(
                            vm.creatorsState,
                            publishersState.value,
                            searchState.value.text,
                            vm.peerDisplayName
                        )
                    }
                    3 -> {
                        consumerProfileBrandsTabItems(
                            vm,
                            brandsState.value
                        )
                    }
                }
            }
        }

        // Handle pagination loading indicator for favorite posts tab
        if (tabIndex == 0 && vm.favoritePostsState.isLoadingMore.value) {
            // Each tab shows its bottom loader only while that tab's state reports it is loading
            // more. Posts and products use their own pager loaders; creators and brands share the
            // generic one.
            ConsumerProfilePaginationLoaderContainer {
                favoritePostsLoaderEffect(vm)
            }
        }

        // Handle pagination loading indicator for favorite products tab
        if (tabIndex == 1 && vm.favoriteProductsState.isLoadingMore.value) {
            ConsumerProfilePaginationLoaderContainer {
                favoriteProductsLoaderEffect(vm)
            }
        }

        // Handle pagination loading indicator for creators tab
        if (tabIndex == 2 && vm.creatorsState.isLoadingMore.value) {
            ConsumerProfilePaginationLoaderContainer {
                ConsumerProfileBottomPaginationLoader()
            }
        }

        // Handle pagination loading indicator for brands tab
        if (tabIndex == 3 && vm.brandsTabState.isLoadingMore.value) {
            ConsumerProfilePaginationLoaderContainer {
                ConsumerProfileBottomPaginationLoader()
            }
        }
    }
}

// Draws one section of the consumer profile list: a top spacer, the saved-products block,
// the followed-creators search, or the brands section, chosen by [section].
@Composable
internal fun LazyItemScope.ConsumerProfileScreenContent(
    section: Int,
    vm: ConsumerProfileTabVM,
    onSubTabChanged: () -> Unit,
    shellState: ConsumerProfileShellState,
    subTabState: MutableIntState,
    searchQuery: State<String>,
) {
    // A section outside 0 to 3 draws nothing.
    when (section) {
        0 -> {
            Spacer(modifier = Modifier
              .height(8.dp))
        }
        1 -> {
          Column(
              modifier = Modifier
                  .fillMaxWidth(),
              verticalArrangement = Arrangement.Top,
              horizontalAlignment = Alignment.Start,
          ) {
              // The sub-tab row appears only on the own profile. A click writes the VM's sub-tab
              // index, while the row shows the index read from subTabState.
              if (!vm.isPeerFromDiscoverFollowedBy()) {
                  ConsumerProfileProductsSubTabRow(subTabState.intValue) { index ->
                      vm.productsSubTabIndex.intValue = index
                      onSubTabChanged()
                  }
              }
              val showProductsContent =
                  vm.isPeerFromDiscoverFollowedBy() || subTabState.intValue == 1
              if (showProductsContent) {
                  // The privacy banner shows only to the owner, and only when the shell reports
                  // saved products as appearing private.
                  if (shellState.savedProductsAppearPrivate && !vm.isPeerFromDiscoverFollowedBy()) {
                      ConsumerProfilePrivacyBanner()
                  }
                  val favoriteProductsState = vm.favoriteProductsState
                  val profileLifecycle = LocalLifecycleOwner.current
                  // Keyed on the lifecycle owner and the search state object, so the observer is
                  // removed and added again if either changes. onDispose removes it, so no
                  // observer stays on the lifecycle after this item leaves composition.
                  DisposableEffect(
                      profileLifecycle,
                      favoriteProductsState.favoritesSearchState,
                  ) {
                      val profileLifecycleObserver =
                          LifecycleEventObserver { _, event ->
                              if (event == Lifecycle.Event.ON_RESUME) {
                                  // On every resume, the search state is reset only if the
                                  // favourites state asks for it.
                                  if (favoriteProductsState.shouldResetOnResume()) {
                                      favoriteProductsState.resetSearchState()
                                  }
                              }
                          }

                      profileLifecycle.lifecycle.addObserver(profileLifecycleObserver)

                      onDispose {
                          profileLifecycle.lifecycle.removeObserver(profileLifecycleObserver)
                      }
                  }
                  // The header, search field and sort menu are hidden only when there are no
                  // wishes, no empty-search view and a blank query. A search that returned nothing
                  // still shows the field, so the query can be cleared.
                  val shouldHideLocalSearchAndChips =
                      favoriteProductsState.wishes.isEmpty() &&
                          !favoriteProductsState.showEmptySearchContent.value &&
                          searchQuery.value.isBlank()
                  if (!shouldHideLocalSearchAndChips) {
                      val savedProductsListRefreshing =
                          favoriteProductsState.isRefresh.value
                      Row(
                          modifier = Modifier
                              .fillMaxWidth()
                              .padding(horizontal = 16.dp, vertical = 4.dp),
                          horizontalArrangement = Arrangement.SpaceBetween,
                          verticalAlignment = Alignment.CenterVertically,
                      ) {
                          Text(
                              text = stringResource(R.string.saved_products),
                              color = TextColors.stronger,
                              style = RunwayTypography.body2,
                              overflow = TextOverflow.Ellipsis,
                              maxLines = 1,
                          )
                          // weight(1f, false) lets the caption use at most the leftover width
                          // without being stretched to fill it. Long captions wrap to two lines,
                          // then end with an ellipsis.
                          Text(
                              text =
                                  consumerProfileSavedProductsSortedCaption(
                                      favoriteProductsState.sortBy,
                                  ),
                              modifier = Modifier
                                  .weight(1f, false)
                                  .padding(start = 36.dp),
                              color = RunwayColors.uiGrey300,
                              textAlign = TextAlign.End,
                              overflow = TextOverflow.Ellipsis,
                              maxLines = 2,
                              style = RunwayTypography.subtitle3,
                          )
                      }
                      Row(
                          modifier = Modifier
                              .fillMaxWidth()
                              .padding(end = 12.dp),
                          horizontalArrangement = Arrangement.Start,
                          verticalAlignment = Alignment.CenterVertically,
                      ) {
                          ConsumerProfileLocalSearchField(
                              favoriteProductsState.favoritesSearchState,
                              Modifier.weight(1f),
                          )
                          val currentSortBy = favoriteProductsState.sortBy
                          // Choosing a sort goes through sortByChanged, which sets the new order
                          // and refreshes the list.
                          ConsumerProfileSavedProductsSortMenu(
                              currentSortBy,
                              { sortBy ->
                                  sortByChanged(favoriteProductsState, sortBy)
                              },
                          )
                      }
                  }

              }

            }
        }
        2 -> {
            val peerDisplayName = vm.peerDisplayName
            // The search field and caption are hidden only on a peer profile (peer name present)
            // that has no followers. The own profile shows them even when empty.
            if (!(vm.creatorsState.followers.isEmpty() && peerDisplayName != null)) {
                ConsumerProfileLocalSearchField(
                    vm.creatorsLocalSearchText,
                    stringResource(R.string.consumer_profile_search_followed_creators),
                )
                // A peer profile gets a caption that includes the peer's name; the own profile
                // gets the generic caption.
                Text(
                    text =
                        if (peerDisplayName != null) {
                            stringResource(
                                R.string.consumer_profile_peer_creators_sort_caption,
                                peerDisplayName,
                            )
                        } else {
                            stringResource(R.string.consumer_profile_creators_sort_caption)
                        },
                    modifier = Modifier
                        .padding(start = 16.dp, end = 16.dp, top = 8.dp, bottom = 4.dp),
                    color = TextColors.weak,
                    style = RunwayTypography.subtitle3,
                )
            }
        }
        3 -> {
            vm.brandsTabState.brands.isEmpty()
        }
    }
}

/**
 * Adds the same hero body as ConsumerProfileBoxContent, but under the key "profile_header".
 */
private fun LazyListScope.ConsumerProfileHeaderItem(
    vm: ConsumerProfileTabVM,
    shellState: ConsumerProfileShellState,
) {
    item(key = "profile_header") {
        heroBodyItem(vm, shellState)
    }
}

/**
 * A sticky tab row whose selected index and indicator follow vm.profileSegmentPage. Each tab is a
 * fixed slot width and 48dp tall.
 */
@OptIn(ExperimentalFoundationApi::class)
private fun LazyListScope.ConsumerProfileSegmentTabRow(
    vm: ConsumerProfileTabVM,
    tabSlotWidth: Dp,
    tabLabelRes: List<Int>,
    onReselectListSegment: (Int) -> Job,
    productsSegmentArg: Int,
    commentsSegmentArg: Int,
    onReselectMediaSegment: () -> Job,
) {
    stickyHeader(key = "profile_segment_tabs") {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(RunwayColors.baseWhite),
        ) {
            PrimaryTabRow(
                selectedTabIndex = vm.profileSegmentPage.intValue,
                modifier = Modifier.padding(top = 4.dp),
                containerColor = RunwayColors.baseWhite,
                contentColor = TextColors.stronger,
                indicator = {
                    TabRowDefaults.PrimaryIndicator(
                        modifier = Modifier.tabIndicatorOffset(
                            vm.profileSegmentPage.intValue,
                            matchContentSize = true,
                        ),
                        width = tabSlotWidth,
                        color = Color.Black,
                    )
                },
                divider = {},
                tabs = {
                    tabLabelRes.forEachIndexed { index, labelRes ->
                        Tab(
                            selected = vm.profileSegmentPage.intValue == index,
                            onClick = {
                                // Tapping the already selected tab reloads that segment; otherwise switch and log.
                                if (vm.profileSegmentPage.intValue == index) {
                                    // Tapping the current tab again: tab 1 passes the products
                                    // argument and tab 2 the comments argument to the list
                                    // callback. Tabs 0 and 3, and any other index, use the media
                                    // callback.
                                    when (index) {
                                        1 -> onReselectListSegment(productsSegmentArg)
                                        2 -> onReselectListSegment(commentsSegmentArg)
                                        else -> onReselectMediaSegment()
                                    }
                                } else {
                                    // The previous index is captured before the page is changed,
                                    // so the event is logged with the new slug first and the old
                                    // slug second.
                                    val previous = vm.profileSegmentPage.intValue
                                    vm.profileSegmentPage.intValue = index
                                    EventTrackingManager.logConsumerProfileSegmentChange(
                                        ConsumerProfileSegmentSlug.forIndex(index, tabLabelRes),
                                        ConsumerProfileSegmentSlug.forIndex(previous, tabLabelRes),
                                    )
                                }
                            },
                            modifier = Modifier
                                .width(tabSlotWidth)
                                .height(48.dp),
                            selectedContentColor = TextColors.stronger,
                            unselectedContentColor = TextColors.weak,
                        ) {
                            Text(
                                text = stringResource(labelRes),
                                style = RunwayTypography.body2,
                                softWrap = false,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                },
            )
        }
    }
}

/** Sub-tab click: re-selecting the current sub-tab runs the back action; otherwise switch. */
private fun productsSubTabClick(
    vm: ConsumerProfileTabVM,
    onBackFromFavoriteProductsFilter: () -> Unit,
    index: Int,
) {
    // Tapping the active sub-tab runs the back callback and leaves the index unchanged. Any other
    // tab becomes the selected one.
    when (vm.productsSubTabIndex.intValue) {
        index -> onBackFromFavoriteProductsFilter()
        else -> vm.productsSubTabIndex.intValue = index
    }
}

/** Hands the compose lifecycle owner to the favorites search state while the effect is active. */
private fun favoritesLifecycleEffect(vm: FavoriteProductsVM, owner: LifecycleOwner, scope: DisposableEffectScope): DisposableEffectResult {
    // Meant to be called from a DisposableEffect block with that block's scope. It sets the owner
    // on entry and returns a disposal that clears it again.
    vm.favoritesSearchState.composeLifecycleOwner = owner
    return scope.onDispose { vm.favoritesSearchState.composeLifecycleOwner = null }
}

/**
 * Delegates to the VM, which applies the new sort and refreshes.
 */
private fun sortByChanged(vm: FavoriteProductsVM, sort: FavoriteProductsSortBy) = vm.setSortByAndRefresh(sort)


/**
 * SideEffect runs after every successful composition of this loader, so the visibility flag is set
 * to true again on each recomposition. remember(vm) keeps one lambda instance per VM.
 */
@Composable
private fun favoritePostsLoaderEffect(vm: ConsumerProfileTabVM) {
    // Arm the active posts pager loader.
    SideEffect(remember(vm) { { vm.favoritePostsState.staticLoaderState.isLoaderVisible.value = true } })
    FavoritePostsBottomLoader(vm.favoritePostsState)
}

/**
 * Same pattern as the posts loader, applied to the products pager's loader state.
 */
@Composable
private fun favoriteProductsLoaderEffect(vm: ConsumerProfileTabVM) {
    // Arm the active product pager loader.
    SideEffect(remember(vm) { { vm.favoriteProductsState.staticLoaderState.isLoaderVisible.value = true } })
    FavoriteProductsBottomLoader(vm.favoriteProductsState)
}

/**
 * Both helpers are trivial: one does nothing, and the other sets the given flag to false.
 */
private fun noAction() = Unit

private fun resetScreenFlag(isScreenActive: MutableState<Boolean>) { isScreenActive.value = false }


/** Bottom-aligned, full-width container for a pagination loader. */
@Composable private fun BoxScope.ConsumerProfilePaginationLoaderContainer(content: @Composable () -> Unit) = Box(Modifier.fillMaxWidth().align(Alignment.BottomCenter).wrapContentHeight(), contentAlignment = Alignment.BottomCenter) { content() }

/**
 * The LoaderVM is remembered so its playing state and size persist across recompositions of this
 * loader.
 */
@Composable
private fun ConsumerProfileBottomPaginationLoader() {
    // The wrapper is the loader size plus 16dp tall, with 12dp of bottom padding.
    val loaderSize = 45.dp
    val loaderVm = remember { LoaderVM(loaderSize = loaderSize, isPlaying = mutableStateOf(true)) }
    Box(
        Modifier.UiTracking(testTag = "loader", trackingAttrs = mapOf("elementType" to "Loader", "elementName" to "Loader", "screenName" to "ConsumerProfileScreen")).fillMaxWidth().height(loaderVm.loaderSize + 16.dp).background(Color.Transparent).padding(bottom = 12.dp),
        contentAlignment = Alignment.BottomCenter
    ) { LoaderComposable(loaderVm) }
}

/**
 * A fixed underline width that ignores each sub-tab label's width.
 */
private val consumerProfileSubTabUnderlineWidth = 48.dp

@Composable
private fun ConsumerProfileProductsSubTabRow(selectedIndex: Int, onTabClick: (Int) -> Unit) {
    // The title order sets the sub-tab indices: 0 recently viewed, 1 products, 2 lists. The
    // products index, 1, is the value the screen checks before searching and paging saved
    // products.
    val titles = listOf(
        stringResource(R.string.consumer_profile_subtab_recently_viewed),
        stringResource(R.string.consumer_profile_subtab_products),
        stringResource(R.string.consumer_profile_subtab_lists),
    )
    // The selected index comes from the caller, and clicks only report the tapped index, so the
    // caller owns the selection state.
    PrimaryTabRow(
        selectedTabIndex = selectedIndex,
        modifier = Modifier.padding(horizontal = 16.dp),
        containerColor = RunwayColors.baseWhite,
        contentColor = TextColors.stronger,
        indicator = {
            TabRowDefaults.PrimaryIndicator(
                modifier = Modifier.tabIndicatorOffset(
                    selectedIndex,
                    matchContentSize = true,
                ),
                width = consumerProfileSubTabUnderlineWidth,
                color = RunwayColors.creator.teal400,
            )
        },
        divider = {},
        tabs = {
            titles.forEachIndexed { index, title ->
                Tab(
                    selected = selectedIndex == index,
                    onClick = { onTabClick(index) },
                    modifier = Modifier.height(44.dp),
                    content = {
                        Text(
                            text = title,
                            color = if (selectedIndex == index) TextColors.stronger else TextColors.weak,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = RunwayTypography.body2,
                        )
                    }
                )
            }
        },
    )
}

/**
 * Two sort orders have their own captions; every other FavoriteProductsSortBy value uses the
 * wish-date caption.
 */
@Composable
private fun consumerProfileSavedProductsSortedCaption(by: FavoriteProductsSortBy): String = stringResource(
    when (by) {
        FavoriteProductsSortBy.DATE_UPDATED_DESCENDING -> R.string.consumer_profile_saved_products_sorted_recently_updated
        FavoriteProductsSortBy.DATE_DESCENDING -> R.string.consumer_profile_saved_products_sorted_recently_added
        else -> R.string.consumer_profile_saved_products_sorted_wish_date
    }
)
