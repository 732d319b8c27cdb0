package com.cyrorio.liketoknowit.compose.favoriteproduct

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.LtkAppVM
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LtkPullToRefreshIndicator
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import java.util.UUID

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

@Composable
fun FavoriteProductsBottomLoader(vm: FavoriteProductsVM) {
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        LoadingProgressIndicator(loaderModifier = Modifier.padding(bottom = 24.ltkDimen))
    }

    // Every change of the first visible index while this loader is shown asks for the next page.
    LaunchedEffect(vm.lazyListState.firstVisibleItemIndex) {
        getNextResults(vm)
    }
}
