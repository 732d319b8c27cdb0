/*
 * Renders the favorite products screen and the consumer profile favorites tab in Jetpack Compose,
 * driven by one shared FavoriteProductsVM. FavoriteProductsScreen starts the refresh, search and
 * first-reveal effects, then hands off to FavoriteProductsScreenContent, which chooses between
 * skeleton, no-results, empty placeholder and product list inside a pull-to-refresh box. The
 * LazyListScope extensions turn the VM's wishes into rows: one swipeable row per wish in the main
 * list, or two bordered cards per row in the profile grid, each backed by a
 * FavoriteProductsItem.Item and a FavoriteProductsItemViewModel. The composables share state only
 * through the VM: refreshKey and refreshData start a refetch, search text drives fetchSearchData,
 * the reveal flags gate the skeleton, and wishes, isRefresh and showEmptySearchContent choose the
 * branch. Pull-to-refresh must set refreshData before changing refreshKey, because the refresh
 * effect only fetches when that flag or isRefresh is set.
 */
package com.cyrorio.liketoknowit.compose.favoriteproduct

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import kotlinx.coroutines.delay
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.LtkAppVM
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LtkPullToRefreshIndicator
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import java.util.UUID
import android.annotation.SuppressLint
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.TextColors
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyColumn
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.compose.video.listplayers.maxScrollFlingBehavior
import androidx.compose.foundation.layout.size
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonBlock
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonCircle
import com.cyrorio.liketoknowit.compose.skeleton.ltkSkeletonBrush
import androidx.compose.material3.Text
import androidx.compose.ui.graphics.Color
import com.cyrorio.liketoknowit.compose.consumerprofile.ConsumerProfileSelfEmptyState
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.LoaderComposable
import com.cyrorio.liketoknowit.compose.theme.defaultTextStyle
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.smallTextSize
import com.cyrorio.liketoknowit.compose.theme.sofiaProNormalFontFamily
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalView
import android.view.View
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.System
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.discoverv2.DiscoverV2ProductCard
import com.cyrorio.liketoknowit.compose.discoverv2.discoverV2ProductImageHeight
import com.cyrorio.liketoknowit.compose.productItem.productClick
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsItem
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsItemViewModel
import com.cyrorio.liketoknowit.utilities.StringUtils
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import common.extensions.KotlinExtensions
import models.PriceHistory
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.IconButton
import androidx.compose.runtime.rememberCoroutineScope
import com.elvaza.compose.swipebox.SwipeBox
import com.elvaza.compose.swipebox.SwipeDirection
import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonShape
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import java.lang.ref.WeakReference
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.material.SwipeableState
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import com.elvaza.compose.swipebox.widget.SwipeText
import com.cyrorio.liketoknowit.compose.favoriteproductlist.FavoriteListItemComposable
import com.cyrorio.liketoknowit.compose.favoriteproductlist.viewmodels.FavoriteProductListItemVM
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.FavoriteVM
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.Image
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.sp
import com.cyrorio.liketoknowit.compose.theme.largeTitleSize
import com.cyrorio.liketoknowit.compose.theme.mergeTextAlign
import com.cyrorio.liketoknowit.compose.theme.sofiaProSemiBoldFontFamily
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import com.cyrorio.liketoknowit.compose.productcarousel.ProductCarouselComposable
import com.cyrorio.liketoknowit.compose.productcarousel.viewholders.ProductCarouselComposableViewHolder
import com.cyrorio.liketoknowit.compose.theme.boldFontFamily
import com.cyrorio.liketoknowit.compose.theme.defaultTextSize
import com.cyrorio.liketoknowit.compose.theme.defaultTitleSize
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.ui.text.font.FontWeight
import com.cyrorio.liketoknowit.compose.search.BaseSearchComposable
import com.cyrorio.liketoknowit.compose.theme.mergeFontWeight
import com.cyrorio.liketoknowit.compose.theme.verySmallTextSize
import androidx.compose.material3.Icon
import androidx.compose.ui.text.PlaceholderVerticalAlign

/**
 * Reads refreshKey.value during composition, so every new key (pull-to-refresh writes a fresh
 * UUID) cancels and restarts the effect; on first composition it also runs once, but fetches only
 * if refreshData or isRefresh is already true.
 */
@Composable
fun LaunchedEffectFavoriteProductsRefresh(state: FavoriteProductsVM) {
    val refreshTriggered = state.refreshKey.value
    LaunchedEffect(refreshTriggered) {
        if (state.refreshData || state.isRefresh.value) {
            // The flag is cleared before the fetch, so a later restart of this effect that is not
            // preceded by a new pull does not refetch unless isRefresh is still true.
            state.refreshData = false
            // Searches with the stored searchQuery and true as the second argument, while the
            // typing effect in FavoriteProductsScreen passes false.
            state.fetchSearchData(state.favoritesSearchState.searchQuery, true)
        }
    }
}

/**
 * 300 ms serves two purposes: the minimum time the initial skeleton stays up after content is
 * ready, and the debounce delay before a non-empty search query is fetched.
 */
private const val FavoriteProductsInitialRevealMinMs = 300L
/**
 * After 8,000 ms of skeleton the reveal is marked complete by the timer effect below, whether or
 * not the content reported itself ready.
 */
private const val FavoriteProductsInitialRevealMaxMs = 8_000L

/**
 * Wires the refresh effect, the optional typing search effect and two reveal timers, then renders
 * the content inside LtkTheme with the skeleton flag passed as State.
 */
@Composable
fun FavoriteProductsScreen(state: FavoriteProductsVM, showEmbeddedSearchBar: Boolean = true) {
    LaunchedEffectFavoriteProductsRefresh(state)
    if (showEmbeddedSearchBar) {
        // derivedStateOf notifies only when the extracted string differs, so changes to text.value
        // that keep the same string do not restart the search effect; remember(state) rebuilds it
        // when a different VM is passed.
        val favoritesSearchText by remember(state) { derivedStateOf { state.favoritesSearchState.text.value.text } }
        // Keyed by the text, so each keystroke cancels a pending delay and restarts. For example,
        // typing "sh" then "sho" within 300 ms fetches only "sho". It also runs once on first
        // composition with the current text.
        LaunchedEffect(favoritesSearchText) {
            // Debounce non-empty queries before searching
            if (favoritesSearchText.isNotEmpty()) {
                delay(FavoriteProductsInitialRevealMinMs)
            }
            // Empty text skips the delay, so clearing the field refetches immediately with an
            // empty query.
            state.fetchSearchData(favoritesSearchText, false)
        }
    }

    // Plain remember has no key, so this derived state stays bound to the VM seen on first
    // composition; it recalculates whenever state read inside
    // isInitialFavoriteProductsRevealContentReady changes.
    val initialRevealReady by remember { derivedStateOf { state.isInitialFavoriteProductsRevealContentReady() } }
    // The skeleton stays while either condition fails: complete=false shows it, and complete=true
    // with ready=false shows it as well; only complete and ready together hide it.
    val showInitialSkeleton by remember {
        derivedStateOf { !state.isInitialFavoriteProductsRevealComplete.value || !initialRevealReady }
    }
    // Restarts each time readiness flips. A flip to false cancels the running coroutine, including
    // one waiting in the delay, so the reveal is never marked from a stale true.
    LaunchedEffect(initialRevealReady) {
        if (!initialRevealReady) return@LaunchedEffect
        if (state.isInitialFavoriteProductsRevealComplete.value) return@LaunchedEffect

        // Keeps the skeleton for at least 300 ms after content turns ready, so a fast load does
        // not flash it for a single frame.
        delay(FavoriteProductsInitialRevealMinMs)
        // Readiness is checked again after the wait, since the VM may have dropped it during the
        // 300 ms without this composable recomposing yet.
        if (!state.isInitialFavoriteProductsRevealContentReady()) return@LaunchedEffect
        state.markInitialFavoriteProductsRevealComplete()
    }

    // Release the skeleton after a cap even if the content never becomes ready.
    LaunchedEffect(showInitialSkeleton) {
        // The effect is keyed on showInitialSkeleton, so hiding the skeleton cancels the pending
        // 8-second timer and showing it again starts a new full timer.
        if (!showInitialSkeleton) return@LaunchedEffect
        delay(FavoriteProductsInitialRevealMaxMs)
        state.markInitialFavoriteProductsRevealComplete()
    }

    LtkTheme {
        // rememberUpdatedState wraps the current Boolean in a State whose value is refreshed on
        // every recomposition; the content reads it only inside the pull indicator lambda.
        FavoriteProductsScreenContent(state, rememberUpdatedState(showInitialSkeleton), showEmbeddedSearchBar = showEmbeddedSearchBar)
    }
}


/**
 * Builds the scaffold: optional search top bar, a bottom loader while more items load, and a
 * pull-to-refresh body whose branch is chosen in a fixed order; rebuildFromGroupedBy defaults to
 * the VM flag's value at call time.
 */
@Composable
@ExperimentalFoundationApi
@ExperimentalMaterial3Api
private fun FavoriteProductsScreenContent(
    vm: FavoriteProductsVM,
    firstShowFavoriteProductState: State<Boolean>,
    rebuildFromGroupedBy: Boolean = vm.rebuildFromGroupedBy.value,
    showEmbeddedSearchBar: Boolean = true,
) {
    LtkAppVM.LtkScaffold(
        modifier = Modifier
            .UiTracking(
                testTag = "FavoriteProductsScreen",
                trackingAttrs = mapOf("elementType" to "Screen", "elementName" to "Screen", "screenName" to "FavoritesProductsScreen"),
            )
            .fillMaxWidth()
            .fillMaxHeight(),
        topBar = if (showEmbeddedSearchBar) { { SearchBar(vm) } } else null,
        bottomBar = {
            if (vm.isLoadingMore.value) {
                // Sets the static loader visible during composition whenever isLoadingMore is
                // true; the NoResults and empty branches below replace isLoaderVisible with a
                // fresh false state.
                vm.staticLoaderState.isLoaderVisible.value = true
                FavoriteProductsBottomLoader(vm)
            }
        },
    ) {
        // Inside apply, bare names such as isRefresh, refreshKey, productList and skeletonState
        // resolve to the VM's members.
        vm.apply {
            Box(contentAlignment = Alignment.TopStart) {
                // onRefresh sets refreshData so the restarted refresh effect passes its guard even
                // when isRefresh is still false, then writes a new UUID to refreshKey to restart
                // that effect.
                PullToRefreshBox(
                    isRefreshing = isRefresh.value,
                    onRefresh = {
                        vm.refreshData = true
                        refreshKey.value = UUID.randomUUID().toString()
                    },
                    state = refreshLoaderState.pullToRefreshState,
                    modifier = Modifier
                        .UiTracking(
                            testTag = "pull_to_refresh_box",
                            trackingAttrs = mapOf("elementType" to "PullToRefreshBox", "elementName" to "PullToRefreshBox", "screenName" to "FavoriteProductsScreen"),
                        )
                        .fillMaxSize(),
                    indicator = {
                        if (!firstShowFavoriteProductState.value) {
                            // The indicator is built only while the initial skeleton is hidden, so
                            // the spinner never appears on top of the first-load skeleton.
                            Box(
                                modifier = Modifier.fillMaxWidth(),
                                contentAlignment = Alignment.TopCenter
                            ) {
                                LtkPullToRefreshIndicator(refreshLoaderState)
                            }
                        }
                    }
                ) {
                    // The first matching branch wins. For example, an empty productList with
                    // NoResults shows the no-results placeholder, and any list state is ignored
                    // while showSkeletonLoading is true.
                    when {
                        skeletonState.loaderState.showSkeletonLoading -> {
                            FavoritesSkeleton(
                                modifier = Modifier
                                    .fillMaxSize()
                            )
                        }

                        vm.favoriteSearchHasResults.value is FavoriteSearchHasResults.NoResults -> {
                            // Replaces the loader visibility property with a new state holding
                            // false rather than writing into the existing state.
                            vm.staticLoaderState.isLoaderVisible = mutableStateOf(false)
                            LtkNoDataPlaceholder(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .background(color = LtkTheme.colors.modalBGColor),
                                title = stringResource(R.string.favorite_no_results),
                                icon =
                                if (isDarkTheme()) {
                                    // Picks the dark-theme placeholder drawable when isDarkTheme()
                                    // is true and the light one otherwise.
                                    R.drawable.ic_search_placeholder_dark_theme
                                } else {
                                    R.drawable.ic_search_placeholder
                                },
                                subtitle = stringResource(R.string.favorite_no_results_description),
                            )
                        }

                        (productList.value.isEmpty() && !isLoadingMore.value) -> {
                            vm.staticLoaderState.isLoaderVisible = mutableStateOf(false)
                            // Shown only when the list is empty and no page is loading; the
                            // subtitle is the default description when favorite product search is
                            // available, otherwise the please-login message.
                            LtkEmptyPlaceholder(
                                modifier = Modifier.fillMaxSize(1f),
                                icon = R.drawable.ic_empty_favorites,
                                title = stringResource(R.string.favorite_default_title),
                                subtitle = if(appVM.isFavoriteProductSearchAvailable.value)
                                    stringResource(R.string.favorite_default_description)
                                else stringResource(id = R.string.favorites_please_login_msg)
                            )
                        }

                        else -> {
                            // The parameter was captured when this composable was called. The
                            // rebuildFromGroupedBy function runs once, then the VM flag is cleared
                            // so the next composition defaults to false and skips it.
                            if (rebuildFromGroupedBy) {
                                rebuildFromGroupedBy(vm = vm)
                                vm.rebuildFromGroupedBy.value = false
                            }
                            // The list shares vm.lazyListState with the end-of-list logging effect
                            // and the scroll-to-top effect below, so all three see the same scroll
                            // position.
                            FavoriteProductListColumn(
                                vm = vm,
                                state = vm.lazyListState,
                            )
                        }
                    }
                }
            }
        }
    }

    // Keyed by canScrollForward, so the check reruns each time the list reaches or leaves its end;
    // it logs only with at least one item laid out, no further scroll room and both bottom-bar
    // flags on.
    LaunchedEffect(vm.lazyListState.canScrollForward) {
        vm.apply {
            if (lazyListState.layoutInfo.totalItemsCount > 0 && !lazyListState.canScrollForward
                && vm.appVM.showFavoritesBottomBarState.value
                && vm.appVM.showLoggedInBottomBar.value
            ) {
                // Fires again on every return to the bottom, because canScrollForward toggles to
                // true and back to false.
                logUiVisible(trackingData = FavoritesUiVisibleEnd.params(screenName()))
            }
        }
    }

    // The effect enters composition only while the request flag is true; with the Unit key it runs
    // once per entry, and clearing the flag removes it so the next request runs it afresh.
    if (vm.scrollToTopRequested.value) {
        LaunchedEffect(Unit) {
            vm.apply {
                // scrollToItem suspends, so the grid is reset only after the list, and the flag is
                // cleared only after both have finished.
                lazyListState.scrollToItem(0)
                lazyStaggeredGridState.scrollToItem(0)
                scrollToTopRequested.value = false
            }
        }
    }
}


/**
 * True when the active route equals the favorite product list route or starts with either details
 * route prefix. remember has no key, so it stays tied to the first appVM passed in.
 */
@Composable
private fun rememberShowBackIcon(appVM: LtkAppVM): State<Boolean> {
    appVM.apply {
        return remember {
            derivedStateOf {
                (activeNavigationRoute() == LtkAppVM.NavigationRoutes.FAVORITE_PRODUCT_LIST) or
                        // Uses the non-short-circuit or, so activeNavigationRoute() is called for
                        // all three comparisons on every recalculation.
                        activeNavigationRoute().startsWith(LtkAppVM.NavigationRoutes.FAVORITE_PRODUCT_DETAILS) or
                        activeNavigationRoute().startsWith(LtkAppVM.NavigationRoutes.FAVORITE_GROUPED_PRODUCT_DETAILS)
            }
        }
    }
}


/**
 * Favorite products as content for the consumer profile **Favorites** tab.
 * Keeps search UI in-item so it stays scrollable with the grid.
 */
@SuppressLint("ComposableNaming")
fun LazyListScope.favoriteProductsConsumerProfileTabItems(
    state: FavoriteProductsVM,
    showWishHeart: Boolean,
    suppressSelfEmptyState: Boolean = false,
) {
    // isNotBlank treats whitespace-only text as no search, so "   " falls through to the
    // non-search branches.
    val hasSearchText = state.favoritesSearchState.text.value.text.isNotBlank()
    // A null or blank public profile id means the viewer is looking at their own favorites.
    val isSelfFavorites = state.publicProfileWishesUserId.isNullOrBlank()
    // Branch order: active search, then the peer empty state, then an empty search result, then
    // the self empty message, then the grid; the tail spacer is appended after every branch.
    if (hasSearchText) {
        if (state.sortByTitle.value.isNotBlank()) {
            // The caption is added only when the VM has a non-blank sort title to show above the
            // search matches.
            item(key = "fav_products_search_match_caption") {
                ConsumerProfileSavedProductsSearchMatchCaption(state.sortByTitle.value)
            }
        }
        if (state.showEmptySearchContent.value) {
            item(key = "fav_products_empty_search") {
                EmptySearchResultView(state)
            }
        } else {
            // Two wishes per row, so the row count is (n + 1) / 2: 5 wishes give 3 rows, and the
            // last row holds wish 4 plus a spacer. Here the key uses only the left wish and the
            // row index.
            val wishPairs = state.wishes
            items(
                count = (wishPairs.size + 1) / 2,
                key = { pairIndex ->
                    val left = wishPairs[pairIndex * 2]
                    "fav_products_search_${left.id}_${left.productId}_$pairIndex"
                },
            ) { pairIndex ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 6.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Cell index is pairIndex * 2 + columnIndex. For an odd count the missing
                    // right cell becomes a weighted Spacer, so the lone card keeps half the row
                    // width instead of stretching.
                    repeat(2) { columnIndex ->
                        val wishIndex = pairIndex * 2 + columnIndex
                        if (wishIndex < wishPairs.size) {
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .padding(6.dp)
                                    .border(
                                        1.dp,
                                        TextColors.weak.copy(alpha = 0.28f),
                                        RoundedCornerShape(12.dp),
                                    ),
                                contentAlignment = Alignment.TopStart,
                            ) {
                                // index is the wish's position in the flat wishes list, not the
                                // row index.
                                ConsumerProfileDiscoverStyleProductGridCell(
                                    index = wishIndex,
                                    wish = wishPairs[wishIndex],
                                    state = state,
                                    showWishHeart = showWishHeart,
                                )
                            }
                        } else {
                            Spacer(Modifier.weight(1f))
                        }
                    }
                }
            }
        }
    } else if (!isSelfFavorites && state.wishes.isEmpty() && !state.isRefresh.value) {
        item(key = "fav_products_empty") {
            PeerConsumerProfileEmptyProducts(state.peerDisplayName)
        }
    } else if (state.showEmptySearchContent.value) {
        item(key = "fav_products_empty_search") {
            EmptySearchResultView(state)
        }
    } else if (state.wishes.isEmpty() && !state.isRefresh.value && !suppressSelfEmptyState) {
        item(key = "fav_products_empty") {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
            ) {
                Text(
                    modifier = Modifier
                        .padding(top = 24.dp)
                        .padding(horizontal = 24.dp),
                    text = stringResource(id = R.string.fav_empty_view_message),
                    textAlign = TextAlign.Center,
                    style = RunwayTypography.body1,
                )
            }
        }
    } else {
        // Unlike the search grid, this key also includes the right wish's ids when one exists, so
        // replacing only the right-hand product gives the row a new key.
        val wishPairs = state.wishes
        items(
            count = (wishPairs.size + 1) / 2,
            key = { pairIndex ->
                val left = wishPairs[pairIndex * 2]
                val rightKey = if (pairIndex * 2 + 1 < wishPairs.size) {
                    val right = wishPairs[pairIndex * 2 + 1]
                    "_${right.id}_${right.productId}"
                } else {
                    ""
                }
                "fav_products_${left.id}_${left.productId}${rightKey}_$pairIndex"
            },
        ) { pairIndex ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 6.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                repeat(2) { columnIndex ->
                    val wishIndex = pairIndex * 2 + columnIndex
                    if (wishIndex < wishPairs.size) {
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .padding(6.dp)
                                .border(
                                    1.dp,
                                    TextColors.weak.copy(alpha = 0.28f),
                                    RoundedCornerShape(12.dp),
                                ),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            ConsumerProfileDiscoverStyleProductGridCell(
                                index = wishIndex,
                                wish = wishPairs[wishIndex],
                                state = state,
                                showWishHeart = showWishHeart,
                            )
                        }
                    } else {
                        Spacer(Modifier.weight(1f))
                    }
                }
            }
        }
    }
    // A constant key is enough because the tail spacer appears exactly once, after whichever
    // branch ran.
    item(key = "fav_products_tail_spacer") {
        Spacer(modifier = Modifier.height(16.dp))
    }
}

// Content of the pull-to-refresh box: optional search bar, then a crossfade between the
// initial skeleton, the empty search result and the product list.
@Composable
private fun BoxScope.PullToRefreshContent(
    showSearchBar: Boolean,
    vm: FavoriteProductsVM,
    showSkeletonState: State<Boolean>,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (showSearchBar) {
            SearchBar(vm)
        }

        // Crossfade animates over 220 ms whenever the skeleton flag flips; when the skeleton is
        // hidden, an empty search result takes precedence over the list.
        Crossfade(
            targetState = showSkeletonState.value,
            animationSpec = tween(220),
            label = "favorite_products_initial_reveal",
        ) { showSkeleton ->
            if (showSkeleton) {
                FavoriteProductsInitialSkeleton()
            } else if (vm.showEmptySearchContent.value) {
                EmptySearchResultView(vm)
            } else {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Reuses vm.lazyListState, so the scroll position survives switching between
                    // this content and FavoriteProductsScreenContent's list.
                    LazyColumn(
                        modifier =
                        Modifier
                            .UiTracking(
                                testTag = "product_vertical_list",
                                trackingAttrs = mapOf("componentType" to "List", "listComponentType" to "LazyColumn", "screenName" to "FavoriteProductsScreen"),
                            ).background(RunwayColors.baseWhite)
                            .padding(start = 8.dp),
                        state = vm.lazyListState,
                        flingBehavior = maxScrollFlingBehavior(),
                    ) {
                        favoriteProductsMainListItems(vm)

                        // A 58 dp trailing spacer keeps the last row from ending flush with the
                        // bottom edge.
                        item {
                            Spacer(modifier = Modifier.height(58.dp))
                        }
                    }
                }
            }
        }
    }
}

// Loading placeholder: five rows of thumbnail, text lines and heart circle.
@Composable
internal fun FavoriteProductsInitialSkeleton() {
    // One brush instance is passed to every block and circle in all five rows.
    val shimmerBrush = ltkSkeletonBrush("favorite_products_initial_skeleton")
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(RunwayColors.baseWhite)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // The row count is fixed at five, regardless of how many favorites will load.
        repeat(5) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                LtkSkeletonBlock(
                    brush = shimmerBrush,
                    modifier = Modifier.size(86.dp)
                )
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The three text bars take 72%, 46% and 28% of the column width left after the
                    // 86 dp thumbnail, the 28 dp circle and the 12 dp gaps.
                    LtkSkeletonBlock(brush = shimmerBrush, modifier = Modifier.fillMaxWidth(0.72f).height(14.dp))
                    LtkSkeletonBlock(brush = shimmerBrush, modifier = Modifier.fillMaxWidth(0.46f).height(12.dp))
                    LtkSkeletonBlock(brush = shimmerBrush, modifier = Modifier.fillMaxWidth(0.28f).height(12.dp))
                }
                LtkSkeletonCircle(brush = shimmerBrush, modifier = Modifier.size(28.dp))
            }
        }
    }
}

/**
 * An empty search result beats the empty-favorites view; with no wishes during a refresh,
 * items(count = 0) adds nothing. Keys are productIds, so they must be unique within wishes, since
 * a lazy list rejects duplicate keys.
 */
internal fun LazyListScope.favoriteProductsMainListItems(state: FavoriteProductsVM) {
    val showEmptySearch = state.showEmptySearchContent.value
    when {
        showEmptySearch -> {
            item(key = "fav_products_empty_search") {
                EmptySearchResultView(state)
            }
        }
        state.wishes.isEmpty() && !state.isRefresh.value -> {
            item(key = "fav_products_empty") {
                EmptyFavoritesView(state)
            }
        }
        else -> {
            items(
                count = state.wishes.size,
                key = { i -> state.wishes[i].productId }
            ) { index ->
                RenderFavoriteProduct(
                    index,
                    state,
                    state.wishes[index]
                )
            }
        }
    }
}

/**
 * Profile grid without search handling: an empty wish list shows the self empty state with an
 * explore button, otherwise two cards per row.
 */
fun LazyListScope.favoriteProductsConsumerProfileTabItems(
    vm: FavoriteProductsVM,
    isSelf: Boolean,
) {
    val wishes = vm.wishes
    // Products are laid out two per row.
    val rowCount = (wishes.size + 1) / 2

    if (wishes.isEmpty()) {
        item {
            // The button forwards to vm.onExploreNowClick, the same call the explore CTA in the
            // empty favorites view makes.
            ConsumerProfileSelfEmptyState(title = stringResource(R.string.consumer_profile_self_empty_title), subtitle = stringResource(
                id = R.string.consumer_profile_self_empty_products_subtitle), buttonText = stringResource(
                id = R.string.consumer_profile_self_empty_products_button), onButtonClick = { vm.onExploreNowClick() },
            )
        }
    } else {
        // No key is given, so rows are identified by position; the contentType string combines the
        // left wish's ids with the row index.
        items(
            count = rowCount,
            contentType = { "${wishes[it * 2].id}_${wishes[it * 2].productId}_$it" },
        ) { rowIndex ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 6.dp, vertical = 0.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Same two-column layout as the search grid: a cell past the end of wishes becomes
                // a weighted spacer.
                for (col in 0..1) {
                    val cellIndex = rowIndex * 2 + col
                    if (cellIndex < wishes.size) {
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .padding(6.dp)
                                .border(
                                    1.dp,
                                    TextColors.weak.copy(alpha = 0.28f),
                                    RoundedCornerShape(12.dp),
                                ),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // isSelf is passed positionally into the showWishHeart parameter, so
                            // the heart shows only on the viewer's own profile.
                            ConsumerProfileDiscoverStyleProductGridCell(
                                cellIndex,
                                wishes[cellIndex],
                                vm,
                                isSelf,
                            )
                        }
                    } else {
                        Spacer(Modifier.weight(1f))
                    }
                }
            }
        }
    }
}

@Composable
private fun ConsumerProfileSavedProductsSearchMatchCaption(
    text: String,
) {
    // Full-width caption in the small normal font and weak color, with 16 dp side and 8 dp
    // vertical padding.
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        style =
            defaultTextStyle()
                .mergeFontFamily(sofiaProNormalFontFamily)
                .mergeFontSize(smallTextSize)
                .mergeColor(TextColors.weak),
    )
}

@Composable
fun FavoriteProductsBottomLoader(state: FavoriteProductsVM) {
    // The box is loaderSize + 16 dp tall with 12 dp bottom padding and bottom-centered content, so
    // the loader sits 12 dp above the bottom edge with 4 dp of headroom.
    val loaderSize = state.staticLoaderState.loaderSize
    Box(
        modifier = Modifier
            .UiTracking(
                testTag = "loader",
                trackingAttrs = mapOf("eventName" to "Loader", "dynamicName" to "Loader", "objectName" to "FavoriteProductsScreen"),
            )
            .fillMaxWidth()
            .height(loaderSize + 16.dp)
            .background(Color.Transparent)
            .padding(bottom = 12.dp),
        contentAlignment = Alignment.BottomCenter,
    ) {
        LoaderComposable(state.staticLoaderState)
    }
}

@Composable
private fun ConsumerProfileWishPriceLine(wish: Wish) {
    // Price order: currentPrice, then minSalePrice parsed as a Double, then localPrice. For
    // example, currentPrice null and minSalePrice "19.99" give 19.99.
    val minSaleDouble = wish.product?.productDetails?.minSalePrice?.toDoubleOrNull()
    val priceVal = wish.currentPrice
        ?: minSaleDouble
        ?: wish.product?.productDetails?.localPrice
    // A missing, zero or negative price renders nothing at all, not even a placeholder line.
    if (priceVal == null || priceVal <= 0) return
    val pct = wish.pricePercentChange ?: 0.0
    // A null percent change counts as 0.0 and so is not a decrease; only a negative value turns
    // the price red.
    val decreased = pct < 0.0
    // Falls back to USD when the wish has no currency, and renders nothing if formatCurrency
    // returns null.
    val formatted = StringUtils.formatCurrency(priceVal, wish.currency ?: "USD") ?: return
    Text(
        text = formatted,
        style = RunwayTypography.caption2,
        color = if (decreased) System.red500 else TextColors.stronger,
        modifier = Modifier.padding(top = 4.dp)
    )
}

@Composable
private fun ConsumerProfileDiscoverStyleProductGridCell(
    index: Int,
    wish: Wish,
    state: FavoriteProductsVM,
    showWishHeart: Boolean = true
) {
    // The item, and with it a new ComposeView, is rebuilt only when the wish id, index or
    // productId changes; the model is rebuilt whenever the item is.
    val item = remember(wish.id, index, wish.productId) {
        favoriteProductsItemForWish(index, wish, state)
    }
    val model = remember(item) { FavoriteProductsItemViewModel(item, state) }
    // Runs on every composition and writes into the wish's product (ids and the wish
    // back-reference) each time.
    val (offer, publisher) = productAndLwpFromWish(wish)
    val composeView = LocalView.current
    val ltkWithProduct =
        remember(offer.id, publisher.ltk.id) { LtkWithProduct(publisher, offer) }
    // The click passes the single ltkWithProduct as both the clicked entry and the whole list.
    val clickReference = { productClick(ltkWithProduct, listOf(ltkWithProduct)) }

    // The card shows the price line under the title and the view-post and menu footer at the
    // bottom; the image uses the fixed Discover V2 height.
    DiscoverV2ProductCard(
        index = index,
        product = offer,
        lwp = publisher,
        trackingSection = "ConsumerProfileFavoriteProducts",
        modifier = Modifier.fillMaxWidth(),
        imageModifier = Modifier
            .fillMaxWidth()
            .height(discoverV2ProductImageHeight),
        belowTitleContent = {
            ConsumerProfileWishPriceLine(wish)
        },
        bottomContent = {
            ConsumerProfileDiscoverStyleProductGridCell(composeView, model)
        },
        showWishHeart = showWishHeart,
        onImageClick = { clickReference() }
    )
}

/**
 * Prefers the home activity as context and falls back to the application context; each call
 * creates a new ComposeView, so callers keep it inside remember.
 */
private fun favoriteProductsItemForWish(
    index: Int,
    wish: Wish,
    state: FavoriteProductsVM
): FavoriteProductsItem.Item {
    val context =
        RsApplication.appBase.homeActivity ?: RsApplication.appContext
    val composeView = ComposeView(context)
    val pub = wish.ltkWithPublisher?.publisher
    val priceHistory = PriceHistory(
        currency = wish.currency,
        currentPrice = wish.currentPrice
            ?: KotlinExtensions.toDoubleOrZero(wish.product?.productDetails?.minSalePrice),
        previousPrice = wish.previousPrice
            ?: KotlinExtensions.toDoubleOrZero(wish.product?.productDetails?.minPrice)
    )
    // The search query is read once here, so the item keeps the query that was active when it was
    // built until the item is rebuilt.
    return FavoriteProductsItem.Item(
        index,
        composeView,
        wish,
        pub,
        mutableStateOf(priceHistory),
        state.favoritesSearchState.searchQuery
    )
}

/** Builds the product and [LtkWithPublisher] for [DiscoverV2ProductCard] from a wish, creating them when the wish lacks them. */
private fun productAndLwpFromWish(wish: Wish): Pair<Product, LtkWithPublisher> {
    // When the wish has a product, that same object is modified below, so the added ids and wish
    // link are visible to every holder of it.
    val product = wish.product ?: Product()
    // Fill in ids missing on the product from the wish.
    if (product.id.isNullOrBlank() && !wish.productId.isNullOrBlank()) {
        // Ids are copied only when the product's own value is null or blank and the wish has a
        // non-blank one, so existing product ids are never overwritten.
        product.id = wish.productId
    }
    if (product.ltkId.isNullOrBlank() && !wish.ltkId.isNullOrBlank()) {
        product.ltkId = wish.ltkId
    }
    product.wish = wish
    // An existing ltkWithPublisher is returned as is. Otherwise a new one wraps an Ltk whose id is
    // the wish's ltkId or an empty string, listing only this product, and its products points to
    // the same list as the ltk's.
    val ltkWithPublisher = wish.ltkWithPublisher ?: LtkWithPublisher().apply {
        ltk = Ltk(wish.ltkId ?: "").apply {
            productIds = listOfNotNull(product.id.takeIf { it.isNotBlank() })
            products = mutableListOf(product)
        }
        products = ltk.products
    }
    return product to ltkWithPublisher
}

@Composable
private fun ConsumerProfileDiscoverStyleProductGridCell(
    model: FavoriteProductsItemViewModel
) {
    val view = LocalView.current
    // A model without a wish gets an empty Wish(), so the card is built from a blank product and a
    // fallback publisher.
    val (offer, publisher) = productAndLwpFromWish(model.item.wish ?: Wish())

    // Uses the card's default modifiers and click handling; only the footer is supplied.
    DiscoverV2ProductCard(
        index = model.item.index,
        product = offer,
        lwp = publisher,
        trackingSection = "ConsumerProfileFavoriteProducts",
        bottomContent = {
            ConsumerProfileDiscoverStyleProductGridCell(view, model)
        }
    )
}

/** Card footer: a "view post" pill on the left and an overflow-menu icon on the right. */
@Composable
private fun ConsumerProfileDiscoverStyleProductGridCell(
    view: View,
    model: FavoriteProductsItemViewModel
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 8.dp, top = 8.dp, bottom = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // remember(model, view) keeps the same click lambda across recompositions until the model
        // or view changes.
        LTKButton(
            text = stringResource(R.string.view_post),
            onClick = remember(model, view) { { model.viewPost(view) } },
            modifier = Modifier.wrapContentWidth(),
            style = LTKButtonStyle.Secondary,
            size = LTKButtonSize.XSmall,
            shape = LTKButtonShape.Pill
        )

        // The weighted spacer pushes the menu icon to the right end of the footer.
        Spacer(modifier = Modifier.weight(1f))

        IconButton(
            onClick = remember(model, view) { { model.showMenu(view) } },
            modifier = Modifier.size(32.dp)
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_more_vert_dark_vector),
                tint = TextColors.stronger,
                contentDescription = stringResource(R.string.more_option_menu)
            )
        }
    }
}

@Composable
private fun RenderFavoriteProduct(
    index: Int,
    state: FavoriteProductsVM,
    wish: Wish
) {
    // Keyed by productId and index, so a new wish instance for the same product keeps the item and
    // its ComposeView.
    val item = remember(wish.productId, index) { favoriteProductsItemForWish(index, wish, state) }

    // Keep the remembered item pointing at the latest wish instance.
    LaunchedEffect(wish) {
        item.wish = wish
    }

    // Keyed by the productId read from the item at composition time, so the model is rebuilt only
    // when that id changes.
    val model = remember(item.wish?.productId) { FavoriteProductsItemViewModel(item, state) }
    // No key: the profile VM is fetched once per composition of this row and reused afterwards.
    val profileVM = remember { state.getProfileVM(item) }
    // The favorite VM gets the model only through a WeakReference, so it does not keep the model
    // alive by itself.
    val favoriteVM = remember { state.getFavoriteVM(item, WeakReference(model)) }
    // The scope lives as long as this row is composed and is used by the swipe actions to animate
    // and delete.
    val scope = rememberCoroutineScope()

    // Swiping from end to start reveals 200 dp of actions; the test tag and tracking attributes
    // carry the row index.
    SwipeBox(
        modifier = Modifier
            .UiTracking(
                testTag = "swipe_box_product_$index",
                trackingAttrs = mapOf("elementType" to "Swipeable", "composableName" to "SwipeBox", "screenName" to "FavoriteProductsScreen", "index" to "${index}")
            )
            .fillMaxWidth(),
        swipeDirection = SwipeDirection.EndToStart,
        endContentWidth = 200.dp,
        endContent = { swipeableState, _ ->
            SwipeActionItem(scope, swipeableState, model, state)
        }
    ) { _, _, _ ->
        FavoriteProduct(
            index = index,
            profileVM = profileVM,
            favoriteVM = favoriteVM,
            item = item,
            model = model
        )
    }
}

// This excerpt shows part of the file's top-level functions: one composable that renders a
// favorite product inside a swipe box, and the swipe actions (with their launched work) that
// are drawn at the row's edges.
@Composable
fun RenderFavoriteProduct(
    index: Int,
    profileVM: ProfileVM,
    favoriteVM: FavoriteVM,
    item: FavoriteProductsItem.Item,
    viewModel: FavoriteProductsItemViewModel,
    state: FavoriteProductsVM
) {
    // Caller supplies the VMs; this variant reveals only 120 dp of swipe actions and gives the row
    // a fixed 160 dp height.
    val coroutineScope = rememberCoroutineScope()
    SwipeBox(
        modifier = Modifier.fillMaxWidth(),
        swipeDirection = SwipeDirection.EndToStart,
        endContentWidth = 120.dp,
        endContent = { swipeableState, _ ->
            SwipeActionItem(coroutineScope, swipeableState, viewModel, state)
        }
    ) { _, _, _ ->
        Box(
            modifier = Modifier.fillMaxWidth().height(160.dp),
            contentAlignment = Alignment.Center
        ) {
            // Created once per composition so the list item keeps its state across recompositions
            val favoriteProductListItemVM = remember {
                // No remember keys, so a later call at this slot with a different index or item
                // keeps the first list-item VM.
                FavoriteProductListItemVM(index, profileVM, favoriteVM, item, viewModel)
            }
            FavoriteListItemComposable(favoriteProductListItemVM)
        }
    }
}

/**
 * Draws two swipe actions, a teal one with the unfavorite icon and a red one with the remove icon;
 * both pass 0.5f as the second argument and run the same close-then-delete sequence.
 */
@Composable
private fun RowScope.SwipeActionItem(
    coroutineScope: CoroutineScope,
    swipeableState: SwipeableState<Int>,
    viewModel: FavoriteProductsItemViewModel,
    state: FavoriteProductsVM
) {
    SwipeText(
        colorResource(R.color.runway_creator_teal_400),
        0.5f,
        {
            // animateTo is a suspend call, so the row finishes sliding back to state 0 before
            // deleteItem runs; the launch is needed because the click callback itself cannot
            // suspend.
            coroutineScope.launch {
                swipeableState.animateTo(0)
                // Deletion is skipped when the model has no product, yet the row is still closed.
                if(viewModel.product != null) {
                    viewModel.deleteItem()
                }
            }
        },
        {

                androidx.compose.material.Icon(painterResource(id = R.drawable.action_unfavorite), contentDescription = "unfavorite", modifier = Modifier.width(40.dp))
        },
        )
    SwipeText(
        colorResource(R.color.runway_system_red_500),
        0.5f,
        {
            coroutineScope.launch {
                swipeableState.animateTo(0)
                if(viewModel.product != null) {

                    viewModel.deleteItem()
                }

            }

        },
        {

            androidx.compose.material.Icon(painterResource(id = R.drawable.action_remove), contentDescription = "remove", modifier = Modifier.width(50.dp).padding(10.dp))
        }
    )
}

/** One favorite product row: the list item of [FavoriteListItemComposable] for [item]. */
@Composable
private fun FavoriteProduct(
    index: Int,
    profileVM: ProfileVM,
    favoriteVM: FavoriteVM,
    item: FavoriteProductsItem.Item,
    model: FavoriteProductsItemViewModel,
) {
    // Rebuilt only when the model instance changes; index, the two VMs and item are captured at
    // that moment.
    val favoriteProductListItemVM = remember(model) {
        FavoriteProductListItemVM(index, profileVM, favoriteVM, item, model)
    }
    FavoriteListItemComposable(favoriteProductListItemVM)
}

// Empty-state screens for favorite products: the general empty view and the
// peer consumer profile empty view.
@Composable
private fun EmptyFavoritesView(vm: FavoriteProductsVM) {
    // When viewing another user's public wishes, show the peer empty state instead.
    if (!vm.publicProfileWishesUserId.isNullOrBlank()) {
        // Returns early, so none of the own-favorites content below is shown on a peer profile.
        PeerConsumerProfileEmptyProducts(peerName = vm.peerDisplayName)
        return
    }

    // Sections appear top to bottom: header, hint text with inline icon, explore button, reasons
    // block, then recently viewed products.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .UiTracking(
                testTag = "FavoriteProductsScreen",
                trackingAttrs = mapOf("componentName" to "empty_state_result_root", "componentType" to "Column", "componentValue" to "View"),
            )
            .background(color = RunwayColors.baseWhite),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            modifier = Modifier.fillMaxWidth().UiTracking(
                testTag = "FavoriteProductsScreen",
                trackingAttrs = mapOf("componentName" to "lbl_empty_state_header", "componentType" to "Text", "componentValue" to "Text"),
            ).padding(top = 32.dp).align(Alignment.CenterHorizontally),
            text = stringResource(R.string.nothing_to_see_here_yet),
            style = defaultTextStyle().mergeFontFamily(sofiaProSemiBoldFontFamily).mergeFontSize(largeTitleSize)
                .mergeColor(TextColors.stronger).mergeTextAlign(TextAlign.Center)
        )
        // Builds "tap the" + space + inline icon + space + the second phrase; the "imageId" id
        // must match the key in the inline content map for the icon to be placed.
        val placeholderText = stringResource(R.string.tap_the)
        val placeholderText1 = stringResource(R.string.on_products_to_get_notified)
        val annotatedImageString =
            buildAnnotatedString {
                append(placeholderText)
                append(" ")
                appendInlineContent("imageId")
                append(" ")
                append(placeholderText1)
            }

        // The placeholder is 24 by 24 sp and centered on the text line, so the icon scales with
        // the user's font size.
        val inlineContent = mapOf(
            "imageId" to InlineTextContent(
                Placeholder(
                    width = 24.sp,
                    height = 24.sp,
                    placeholderVerticalAlign = androidx.compose.ui.text.PlaceholderVerticalAlign.TextCenter
                )
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_tap_the_square),
                    contentDescription = "Bell Icon"
                )
            }
        )
        Text(
            modifier = Modifier.wrapContentWidth()
                .UiTracking(
                    testTag = "FavoriteProductsScreen",
                    trackingAttrs = mapOf("componentName" to "lbl_empty_state_sub_header", "componentType" to "Text", "componentValue" to "Text"),
                )
                .padding(start = 56.dp, end = 56.dp, top = 20.dp),
            text = annotatedImageString,
            style = defaultTextStyle().mergeFontFamily(sofiaProNormalFontFamily).mergeFontSize(smallTextSize)
                .mergeTextAlign(TextAlign.Center),
            inlineContent = inlineContent
        )
        ShowExploreNowCta(vm = vm)
        ReasonSection()
        // The recently viewed carousel is added only when the VM has at least one ltkWithProduct.
        if (vm.ltkWithProducts.isNotEmpty()) {
            RecentlyViewedProducts(state = vm)
        }
    }
}

@Composable
fun PeerConsumerProfileEmptyProducts(
    peerName: String?,
) {
    // The fallback name is used only when peerName is null; an empty string is passed into the
    // body text as is.
    val displayName = peerName
        ?: stringResource(R.string.consumer_profile_display_name_fallback)

    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(color = RunwayColors.baseWhite)
                .padding(horizontal = 24.dp, vertical = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(R.string.consumer_profile_peer_empty_products_title),
            style =
                defaultTextStyle()
                    .mergeFontFamily(sofiaProSemiBoldFontFamily)
                    .mergeFontSize(largeTitleSize)
                    .mergeColor(TextColors.stronger)
                    .mergeTextAlign(TextAlign.Center),
        )
        Text(
            modifier =
                Modifier
                    .padding(top = 16.dp)
                    .fillMaxWidth(),
            text = stringResource(R.string.consumer_profile_peer_empty_products_body, displayName),
            style =
                defaultTextStyle()
                    .mergeFontFamily(sofiaProNormalFontFamily)
                    .mergeFontSize(smallTextSize)
                    .mergeColor(TextColors.stronger)
                    .mergeTextAlign(TextAlign.Center),
        )
    }
}

@Composable
fun RecentlyViewedProducts(state: FavoriteProductsVM) {
    Text(
        stringResource(R.string.recently_viewed_products),
        modifier = Modifier
            .UiTracking(testTag = "lbl_recently_viewed_products")
            .padding(start = 8.dp, top = 32.dp, bottom = 12.dp),
        style = defaultTextStyle().mergeFontFamily(boldFontFamily)
            .mergeFontSize(defaultTitleSize).mergeColor(
                TextColors.stronger
            )
    )
    // UUID.randomUUID() is evaluated on every composition of this function, so each recomposition
    // passes the carousel VM setup a new id.
    val productCarouselVM = ProductCarouselComposableViewHolder.setProductCarouselVM(
        ProductCarouselComposableViewHolder.Item(
            id = UUID.randomUUID().toString(),
            showPublisher = true,
            showFavorite = true,
            ltksWithProduct = state.ltkWithProducts,
        ),
        owner = state.owner,
        favoriteProduct = remember(state) {
            { ltkWithProduct: MutableState<LtkWithProduct>, _: MutableState<Boolean> ->
                state.favoriteProduct(ltkWithProduct)
            }
        },
    )
    // Restart the carousel whenever the recently viewed list revision changes
    key(state.recentlyViewedWishRevision.intValue) {
        ProductCarouselComposable(productCarouselVM)
    }
}

@Composable
private fun EmptySearchResultView(state: FavoriteProductsVM) {
    // Three lines: the zero-results label, the searched query in the weak color, and the
    // explanatory text.
    Column(
        modifier = Modifier
            .UiTracking(testTag = "empty_state_search_result")
            .background(RunwayColors.baseWhite),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.zero_results_for),
            modifier = Modifier
                .UiTracking(testTag = "lbl_empty_state_search_count")
                .padding(8.dp),
            style = defaultTextStyle().mergeFontFamily(sofiaProNormalFontFamily)
                .mergeFontSize(defaultTextSize).mergeColor(
                    TextColors.stronger
                )
        )

        Text(
            text = state.favoritesSearchState.searchQuery,
            modifier = Modifier
                .UiTracking(testTag = "lbl_empty_state_search_query")
                .padding(8.dp),
            style = defaultTextStyle().mergeFontFamily(sofiaProNormalFontFamily)
                .mergeFontSize(defaultTextSize).mergeColor(
                    TextColors.weak
                )
        )

        Text(
            text = stringResource(R.string.favorites_products_search_empty_text),
            modifier = Modifier
                .UiTracking(testTag = "lbl_empty_state_search_desc")
                .padding(8.dp),
            style = defaultTextStyle().mergeFontFamily(sofiaProNormalFontFamily)
                .mergeFontSize(defaultTextSize).mergeColor(
                    TextColors.stronger
                )
        )
    }
}

@Composable
private fun SearchBar(vm: FavoriteProductsVM) {
    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The condition equals !(showContent || showEmptySearchContent); in that case the
            // whole search area, including the paid-links label, is left out.
            if ((!(vm.showContent.value) && !(vm.showEmptySearchContent.value))) {
                // Nothing to show while there is neither content nor an empty search result
            } else {
                BaseSearchComposable(state = vm.favoritesSearchState)
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The sort title is hidden while an empty search result is shown, leaving only
                    // the paid-links label in the row.
                    if (!(vm.showEmptySearchContent.value)) {
                        Text(
                            text = vm.sortByTitle.value,
                            modifier = Modifier.UiTracking(
                                testTag = "lbl_empty_state",
                                trackingAttrs = mapOf("component" to "Text", "type" to "Text", "screen" to "FavoriteProductsScreen")
                            ).padding(
                                all = 8.0.dp
                            ),
                            style = mergeColor(
                                style = mergeFontSize(
                                    style = mergeFontFamily(
                                        style = defaultTextStyle(),
                                        fontFamily = sofiaProNormalFontFamily
                                    ),

                                    fontSize = smallTextSize
                                ),
                                color = TextColors.weak
                            )
                        )
                    }
                    // fillMaxWidth takes the row width left after the sort title, and right
                    // alignment pushes the label to the end with 16 dp end padding.
                    Text(
                        text = stringResource(R.string.paid_links),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                start = 0.0.dp,
                                top = 0.0.dp,
                                end = 16.0.dp,
                                bottom = 0.0.dp
                            )
                            .align(Alignment.CenterVertically),
                        textAlign = TextAlign.Right,
                        style = mergeTextAlign(
                            style = mergeFontSize(
                                style = mergeColor(
                                    style = mergeFontWeight(
                                        style = mergeFontFamily(
                                            style = defaultTextStyle(),
                                            fontFamily = sofiaProNormalFontFamily
                                        ),
                                        fontWeight = FontWeight.Light
                                    ),
                                    color = RunwayColors.uiGrey300
                                ),
                                fontSize = verySmallTextSize
                            ),
                            textAlign = TextAlign.Right
                        )
                    )
                }


            }
        }
    }
}

// Teal row holding a column of three headline texts, each with an inline icon.
@Composable
private fun ReasonSection() {
    // Padding comes before background, so the teal fill starts inside the 8 dp side and 40 dp top
    // margins instead of covering them.
    Row(
        modifier = Modifier
            .UiTracking(
                testTag = "reason_section",
                trackingAttrs = mapOf("role" to "View", "containerTag" to "Row", "screenName" to "FavoriteProductsScreen")
            )
            .padding(start = 8.dp, end = 8.dp, top = 40.dp)
            .background(
                colorResource(id = R.color.runway_creator_teal_50)
            )
            ,
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Each of the three texts reuses the id "imageId" but gets its own inline content map,
            // so the same id draws stars, a bell and a thumbs icon respectively.
            var inlineContent = buildAnnotatedString {
                append(stringResource(id = R.string.reasons_to))
                append(" ")
                appendInlineContent(id = "imageId")
                append(" ")
                append(stringResource(id = R.string.your_favorites))
            }

            var inlineIcons = mapOf(Pair("imageId",
                InlineTextContent(
                    Placeholder(
                        width = 24.sp,
                        height = 24.sp,
                        placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter
                    )
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_stars),
                        contentDescription = "stars"
                    )
                }))

            // The headline uses the large title size; the two lines below use the small size with
            // 20 dp top spacing.
            Text(
                modifier = Modifier
                    .wrapContentWidth()
                    .UiTracking(
                        testTag = "lbl_empty_state_sub_header1",
                        trackingAttrs = mapOf("role" to "Text", "containerTag" to "Text", "screenName" to "FavoriteProductsScreen")
                    )
                    .padding(start = 40.dp, end = 40.dp, top = 40.dp),
                text = inlineContent,
                inlineContent = inlineIcons,
                style = defaultTextStyle()
                    .mergeFontFamily(fontFamily = sofiaProNormalFontFamily)
                    .mergeFontSize(fontSize = largeTitleSize)
                    .mergeTextAlign(textAlign = TextAlign.Center)
            )
            var inlineContent2 = buildAnnotatedString {
                appendInlineContent(id = "imageId")
                append("  ")
                append(stringResource(id = R.string.get_price_updates_on_saved_products))
            }

            var inlineIcons2 = mapOf(Pair("imageId",
                InlineTextContent(
                    Placeholder(
                        width = 24.sp,
                        height = 24.sp,
                        placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter
                    )
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_notifications_none_default_24),
                        contentDescription = "notify"
                    )
                }))
            Text(
                modifier = Modifier
                    .wrapContentWidth()
                    .UiTracking(
                        testTag = "lbl_empty_state_sub_header2",
                        trackingAttrs = mapOf("role" to "Text", "containerTag" to "Text", "screenName" to "FavoriteProductsScreen")
                    )
                    .padding(start = 40.dp, end = 40.dp, top = 20.dp),
                text = inlineContent2,
                inlineContent = inlineIcons2,
                style = defaultTextStyle()
                    .mergeFontFamily(fontFamily = sofiaProNormalFontFamily)
                    .mergeFontSize(fontSize = smallTextSize)
                    .mergeTextAlign(textAlign = TextAlign.Center)
            )

            var inlineText3 = buildAnnotatedString {
                appendInlineContent(id = "imageId")
                append("  ")
                append(stringResource(id = R.string.keep_the_things_you_love_all_in_one_place))
            }

            // The thumbs placeholder is 20 sp, smaller than the 24 sp used for the stars and bell
            // icons.
            var inlineIcons3 = mapOf(Pair("imageId",
                InlineTextContent(
                    Placeholder(
                        width = 20.sp,
                        height = 20.sp,
                        placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter
                    )
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_thumbs),
                        contentDescription = "thumbs"
                    )
                }))
            // Only this last line adds 40 dp bottom padding, which closes the teal block.
            Text(
                modifier = Modifier
                    .wrapContentWidth()
                    .UiTracking(
                        testTag = "lbl_empty_state_sub_header3",
                        trackingAttrs = mapOf("role" to "Text", "containerTag" to "Text", "screenName" to "FavoriteProductsScreen")
                    )
                    .padding(start = 40.dp, end = 40.dp, top = 20.dp, bottom = 40.dp),
                text = inlineText3,
                inlineContent = inlineIcons3,
                style = defaultTextStyle()
                    .mergeFontFamily(fontFamily = sofiaProNormalFontFamily)
                    .mergeFontSize(fontSize = smallTextSize)
                    .mergeTextAlign(textAlign = TextAlign.Center)
            )
            
        }
    }
}

@Composable
private fun ShowExploreNowCta(vm: FavoriteProductsVM) {
    // UiTracking takes positional arguments here, unlike the named testTag and trackingAttrs calls
    // elsewhere in the screen.
    Row(
        modifier =
            Modifier
                .UiTracking(
                    "explore_now_cta",
                    "explore_now_cta",
                    null,
                    "Clickable",
                    "Row",
                    "FavoriteProductsScreen",
                ).padding(start = 40.dp, top = 20.dp, end = 40.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Kotlin's uppercase() is locale-invariant, so the label is uppercased the same way in
        // every device language.
        LTKButton(
            text = stringResource(id = R.string.explore_now).uppercase(),
            onClick = {
                // Disables the button so the action is triggered only once.
                vm.exploreNowCTAClicked.value = true
                vm.onExploreNowClick()
            },
            modifier =
                Modifier
                    .UiTracking(
                        "explore_now_cta_btn",
                        "explore_now_cta_btn",
                        null,
                        "Clickable",
                        "Button",
                        "FavoriteProductsScreen",
                    ).fillMaxWidth()
                    .align(alignment = Alignment.CenterVertically),
            style = LTKButtonStyle.Primary,
            size = LTKButtonSize.Medium,
            enabled = !vm.exploreNowCTAClicked.value,
        )
    }
}
