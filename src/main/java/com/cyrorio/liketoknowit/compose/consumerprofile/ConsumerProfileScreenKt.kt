package com.cyrorio.liketoknowit.compose.consumerprofile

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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LoaderVM
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LtkPullToRefreshIndicator
import com.cyrorio.liketoknowit.compose.publishers.filterConsumerProfileCreatorsBySearch
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import models.brands.response.brand.Brand

/**
 * Scroll distance within the first list item at which the hero avatar and name count as scrolled
 * off, which is when the top chrome row shows its content.
 */
private val ConsumerProfileHeroAvatarNameScrollOffThreshold = 96.dp

private fun CoroutineScope.launchScrollToTabContent(
    listState: LazyListState,
    tabIndex: Int,
): Job = launch { listState.animateScrollToItem(tabIndex) }

private fun CoroutineScope.launchScrollToSegmentChrome(
    listState: LazyListState,
    segmentIndex: Int,
): Job = launch { listState.animateScrollToItem(segmentIndex) }

/**
 * True once the list has scrolled past the first item, or within item 0 once its offset reaches
 * the threshold; with the threshold at 96.dp and density 2.0, that means an offset of at least 192
 * px.
 */
private fun isPastHeroAvatarThreshold(density: Density, listState: LazyListState): Boolean {
    // The threshold is converted with the current density on every call, so the result follows
    // density changes without caching a pixel value.
    val px = with(density) { ConsumerProfileHeroAvatarNameScrollOffThreshold.roundToPx() }
    return when {
        // Any item other than the first at the top means item 0, which holds the avatar and name,
        // is at least partly scrolled off, so the pixel offset no longer matters.
        listState.firstVisibleItemIndex != 0 -> true
        else -> listState.firstVisibleItemScrollOffset >= px
    }
}

private fun filteredFollowersBySearch(vm: ConsumerProfileTabVM, searchText: MutableState<TextFieldValue>) =
    filterConsumerProfileCreatorsBySearch(vm.creatorsState.followers.toList(), searchText.value.text)

private fun filteredBrandsBySearch(vm: ConsumerProfileTabVM, searchText: MutableState<TextFieldValue>) =
    vm.brandsTabState.brands.filter { brand ->
        searchText.value.text.isBlank() || brand.brandName?.contains(searchText.value.text, ignoreCase = true) == true
    }

private fun favoritesSearchQuery(vm: ConsumerProfileTabVM) = vm.favoriteProductsState
    .favoritesSearchState.text.value.text

private fun isInitialRevealReady(vm: ConsumerProfileTabVM): Boolean =
    vm.isInitialProfileRevealContentReady()

private fun isInitialRevealPending(vm: ConsumerProfileTabVM): Boolean =
    !vm.isInitialProfileRevealComplete.value

@Composable
private fun ConsumerProfileScreenContent(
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
    // While the skeleton shows, nothing below is composed, so no screen tracking is attached and
    // no pull-to-refresh is available.
    if (shouldShowLoadingSkeleton) {
        ConsumerProfileSkeleton()
        return
    }
    val screenName = "ConsumerProfileScreen"
    val modifierWithTracking =
        Modifier
            .UiTracking(
                screenName, eventType = "Screen", elementType = "Screen", auditContext = screenName
            )
            .fillMaxSize()
            .background(RunwayColors.baseWhite)

    Column(
        modifier = modifierWithTracking, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {
        // The sharing action and the menu action never show together, and neither shows when the
        // profile is reached from discover as followed-by; for a signed-out user currentUser is
        // null, so sharing stays hidden.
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
                // A selected tab outside 0..3 matches no branch, so pulling to refresh does
                // nothing.
                when (selectedTab) {
                    0 -> {
                        vm.favoritePostsState.refreshData = true
                        // A fresh random key on each pull makes the value differ from the previous
                        // one, so anything keyed on it re-runs even when the same tab is refreshed
                        // twice in a row.
                        vm.favoritePostsState.refreshKey1.value = UUID.randomUUID().toString()
                    }

                    1 -> {
                        // Within the favorites tab, the active segment decides what reloads: 0
                        // refetches recently viewed, 1 reloads products, and every other value
                        // falls through to lists.
                        when (favoritesSegment.intValue) {
                            0 -> vm.fetchRecentlyViewed()
                            1 -> {
                                vm.favoriteProductsState.refreshData = true
                                // Same pattern as favorite posts: the flag is set before the key
                                // changes, so it is already true when a reload triggered by the
                                // new key reads it.
                                vm.favoriteProductsState.refreshKey.value = UUID.randomUUID().toString()
                            }

                            else -> vm.listsState.refresh()
                        }
                    }

                    2 -> vm.creatorsState.refreshData()
                    3 -> vm.brandsTabState.refresh()
                }
            }
        }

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
                        LtkPullToRefreshIndicator(vm = loaderVm)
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
