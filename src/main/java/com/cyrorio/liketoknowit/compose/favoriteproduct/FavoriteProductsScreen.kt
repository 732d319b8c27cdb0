package com.cyrorio.liketoknowit.compose.favoriteproduct

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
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

@Composable
fun LaunchedEffectFavoriteProductsRefresh(state: FavoriteProductsVM) {
    val refreshTriggered = state.refreshKey.value
    LaunchedEffect(refreshTriggered) {
        if (state.refreshData || state.isRefresh.value) {
            // Clear the flag first, so a later key change does not fetch again unless it is set
            // anew.
            state.refreshData = false
            state.fetchSearchData(state.favoritesSearchState.searchQuery, true)
        }
    }
}

private const val FavoriteProductsInitialRevealMinMs = 300L
private const val FavoriteProductsInitialRevealMaxMs = 8_000L

@Composable
fun FavoriteProductsScreen(state: FavoriteProductsVM, showEmbeddedSearchBar: Boolean = true) {
    LaunchedEffectFavoriteProductsRefresh(state)
    if (showEmbeddedSearchBar) {
        val favoritesSearchText by remember(state) { derivedStateOf { state.favoritesSearchState.text.value.text } }
        // Each text change cancels the running effect and its pending delay, so only the last text
        // search runs. An empty field searches at once.
        LaunchedEffect(favoritesSearchText) {
            // Debounce non-empty queries before searching
            if (favoritesSearchText.isNotEmpty()) {
                delay(FavoriteProductsInitialRevealMinMs)
            }
            state.fetchSearchData(favoritesSearchText, false)
        }
    }

    val initialRevealReady by remember { derivedStateOf { state.isInitialFavoriteProductsRevealContentReady() } }
    val showInitialSkeleton by remember {
        // Keep the skeleton until the reveal is marked complete and the content is ready.
        derivedStateOf { !state.isInitialFavoriteProductsRevealComplete().value || !initialRevealReady }
    }
    LaunchedEffect(initialRevealReady) {
        if (!initialRevealReady) return@LaunchedEffect
        if (state.isInitialFavoriteProductsRevealComplete().value) return@LaunchedEffect

        delay(FavoriteProductsInitialRevealMinMs)
        // Check readiness again after the wait, so the reveal is only marked complete if content
        // is still ready.
        if (!state.isInitialFavoriteProductsRevealContentReady()) return@LaunchedEffect
        state.markInitialFavoriteProductsRevealComplete()
    }

    // Release the skeleton after a cap even if the content never becomes ready.
    LaunchedEffect(showInitialSkeleton) {
        if (!showInitialSkeleton) return@LaunchedEffect
        delay(FavoriteProductsInitialRevealMaxMs)
        state.markInitialFavoriteProductsRevealComplete()
    }

    LtkTheme {
        FavoriteProductsScreenContent(state, showInitialSkeleton, showEmbeddedSearchBar = showEmbeddedSearchBar)
    }
}


@Composable
@ExperimentalFoundationApi
@ExperimentalMaterial3Api
private fun FavoriteProductsScreenContent(
    vm: FavoriteProductsVM,
    firstShowFavoriteProductState: State<Boolean>,
    rebuildFromGroupedBy: Boolean,
) {
    LtkAppVM.LtkScaffold(
        modifier = Modifier
            .UiTracking(
                tagName = "FavoriteProductsScreen",
                elementType = "Screen",
                elementName = "Screen",
                screenName = "FavoritesProductsScreen",
            )
            .fillMaxWidth()
            .fillMaxHeight(),
        bottomBar = {
            if (vm.isLoadingMore().value) {
                // The loader only appears while isLoadingMore is true, so it is marked visible
                // here.
                vm.staticLoaderState.isLoaderVisible.value = true
                FavoriteProductsBottomLoader(vm)
            }
        },
    ) {
        vm.apply {
            Box(contentAlignment = Alignment.TopStart) {
                PullToRefreshBox(
                    isRefreshing = isRefresh().value,
                    onRefresh = {
                        vm.setRefreshData(true)
                        refreshKey.value = UUID.randomUUID().toString()
                    },
                    state = refreshLoaderState.pullToRefreshState,
                    modifier = Modifier
                        .UiTracking(
                            tagName = "pull_to_refresh_box",
                            elementType = "PullToRefreshBox",
                            elementName = "PullToRefreshBox",
                            screenName = "FavoriteProductsScreen",
                        )
                        .fillMaxSize(),
                    indicator = {
                        if (!firstShowFavoriteProductState.value) {
                            // The pull indicator is drawn only after the first display of
                            // favorites has passed.
                            Box(
                                modifier = Modifier.fillMaxWidth(),
                                contentAlignment = Alignment.TopCenter
                            ) {
                                LtkPullToRefreshIndicator(refreshLoaderState)
                            }
                        }
                    }
                ) {
                    // Order matters. The skeleton wins over everything, and the no-results
                    // placeholder wins over the empty placeholder. An empty list while more is
                    // loading falls through to the list branch.
                    when {
                        skeletonState.loaderState.showSkeletonLoading -> {
                            FavoritesSkeleton(
                                modifier = Modifier
                                    .fillMaxSize()
                            )
                        }

                        vm.favoriteSearchHasResults.value is FavoriteSearchHasResults.NoResults -> {
                            vm.staticLoaderState.isLoaderVisible = mutableStateOf(false)
                            LtkNoDataPlaceholder(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .background(color = LtkTheme.colors.modalBGColor),
                                title = stringResource(R.string.favorite_no_results),
                                icon =
                                if (isDarkTheme()) {
                                    R.drawable.ic_search_placeholder_dark_theme
                                } else {
                                    R.drawable.ic_search_placeholder
                                },
                                subtitle = stringResource(R.string.favorite_no_results_description),
                            )
                        }

                        (productList.value.isEmpty() && !isLoadingMore().value) -> {
                            vm.staticLoaderState.isLoaderVisible = mutableStateOf(false)
                            // The subtitle asks the user to log in whenever favorite product
                            // search is unavailable.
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
                            // The caller's parameter is a snapshot. Clearing the VM flag right
                            // after rebuilding makes later compositions skip the rebuild.
                            if (rebuildFromGroupedBy) {
                                rebuildFromGroupedBy(vm = vm)
                                vm.rebuildFromGroupedBy.value = false
                            }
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

    // Keyed on canScrollForward, so this reruns each time the list reaches or leaves its end. The
    // end-of-list event is logged only for a non-empty list while both bottom bar flags are on.
    LaunchedEffect(vm.lazyListState.canScrollForward) {
        vm.apply {
            if (lazyListState.layoutInfo.totalItemsCount > 0 && !lazyListState.canScrollForward
                && vm.appVM.showFavoritesBottomBarState.value
                && vm.appVM.showLoggedInBottomBar.value
            ) {
                logUiVisible(trackingData = FavoritesUiVisibleEnd.params(screenName()))
            }
        }
    }

    if (vm.scrollToTopRequested.value) {
        // The effect leaves composition once the flag is cleared, so the next request runs it
        // again. Both the list and the staggered grid are reset because either may be showing.
        LaunchedEffect(Unit) {
            vm.apply {
                lazyListState.scrollToItem(0)
                lazyStaggeredGridState.scrollToItem(0)
                scrollToTopRequested.value = false
            }
        }
    }
}


/**
 * remember has no key, so the appVM from the first composition is kept. derivedStateOf recomputes
 * when the route it reads changes.
 */
@Composable
private fun rememberShowBackIcon(appVM: LtkAppVM): State<Boolean> {
    appVM.apply {
        return remember {
            derivedStateOf {
                // Infix `or` does not short-circuit, so all three route checks always run.
                activeNavigationRoute() == LtkAppVM.NavigationRoutes.FAVORITE_PRODUCT_LIST or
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
    // Whitespace-only search text counts as no search.
    val hasSearchText = state.favoritesSearchState.text.value.text.isNotBlank()
    // A null or blank user id means the list is the viewer's own favorites.
    val isSelfFavorites = state.publicProfileWishesUserId.isNullOrBlank()
    // A search takes priority over every empty state below. Branch order matters: the peer empty
    // message is checked before the own-favorites one.
    if (hasSearchText) {
        if (state.sortByTitle.value.isNotBlank()) {
            item(key = "fav_products_search_match_caption") {
                ConsumerProfileSavedProductsSearchMatchCaption(state.sortByTitle.value)
            }
        }
        if (state.showEmptySearchContent.value) {
            item(key = "fav_products_empty_search") {
                EmptySearchResultView(state)
            }
        } else {
            val wishPairs = state.wishes
            // Rows hold two wishes each, so the count rounds up: 5 wishes give 3 rows, and the
            // last row has one cell. With no wishes the count is 0 and the key lambda never reads
            // index 0.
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
                                    vm = state,
                                    showWishHeart = showWishHeart,
                                )
                            }
                        } else {
                            // The weighted Spacer keeps a lone last cell at half width instead of
                            // letting it stretch across the row.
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
        // This key also appears in the peer branch, but the branches exclude each other, so only
        // one is emitted.
        item(key = "fav_products_empty") {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
            ) {
                LTKIText(
                    modifier = Modifier
                        .padding(top = 24.dp)
                        .padding(horizontal = 24.dp),
                    text = ResId.res2String(id = R.string.fav_empty_view_message),
                    textAlign = TextAlign.Center,
                    style = TypographyPlusRoles.body,
                )
            }
        }
    } else {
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
                                vm = state,
                                showWishHeart = showWishHeart,
                            )
                        }
                    } else {
                        // The weighted Spacer keeps a lone last cell at half width instead of
                        // letting it stretch across the row.
                        Spacer(Modifier.weight(1f))
                    }
                }
            }
        }
    }
    // Always emitted, including after empty states, so the tab content ends with bottom space.
    item(key = "fav_products_tail_spacer") {
        Spacer(modifier = Modifier.height(16.dp))
    }
}
