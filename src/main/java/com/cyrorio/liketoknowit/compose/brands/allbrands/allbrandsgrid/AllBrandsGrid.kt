/*
 * Draws the all-brands screen from an AllBrandsVM. It collects the view model's brand items and
 * stores a fresh pull-to-refresh state and lazy list state back on the view model, which shares
 * that state with the rest of the screen. A crossfade switches between a skeleton, a no-results
 * message and the brand list with a loading indicator. One effect asks the view model for the next
 * page as the user scrolls. Two timers end the initial skeleton: one a short while after content
 * is ready, the other after a fixed maximum wait.
 */
package com.cyrorio.liketoknowit.compose.brands.allbrands.allbrandsgrid

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.pullToRefresh
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.KotlinExtensions.nullIfFalse
import com.cyrorio.liketoknowit.compose.brands.brandbreakeritem.BrandBreakerItemContent
import com.cyrorio.liketoknowit.compose.brands.viewmodels.AllBrandsVM
import com.cyrorio.liketoknowit.compose.loading.LoadingComposable
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonBlock
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonCircle
import com.cyrorio.liketoknowit.compose.skeleton.ltkSkeletonBrush
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.video.listplayers.maxScrollFlingBehavior

import kotlinx.coroutines.delay

import timber.log.Timber

/**
 * Wait after content becomes ready before the reveal is marked complete; readiness is checked
 * again once the wait ends.
 */
private const val AllBrandsInitialRevealMinMs = 300L
/**
 * Longest the skeleton may stay up; once it elapses the reveal is marked complete even if content
 * is still not ready.
 */
private const val AllBrandsInitialRevealMaxMs = 8000L

@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun AllBrandsGrid(state: AllBrandsVM) {
    val itemsCollectAsState = state.brandItems.collectAsStateWithLifecycle()
    val initialRevealReady = state.isInitialBrandsRevealContentReady()
    // The skeleton stays while either condition is unmet; for example, reveal complete but content
    // not ready still shows it.
    val showInitialSkeleton = !state.isInitialBrandsRevealComplete.value || !initialRevealReady

    // setup pull to refresh
    state.pullRefreshState = rememberPullToRefreshState()

    // setup lazy list state
    state.listState = rememberLazyListState()
    // derivedStateOf only notifies readers when the mapped index list changes, so the paging
    // effect is not restarted by scroll offsets inside the same items.
    val visibleIndices = remember { derivedStateOf { state.listState.layoutInfo.visibleItemsInfo.map { it.index } } }

    LtkTheme {
        // load the next page once the last visible item reaches the threshold or the end of the list
        LaunchedEffect(visibleIndices.value, itemsCollectAsState.value.size) {
            // With no visible items the last index counts as 0. That still triggers a load once
            // loadNextPageIndex is 0 or below, or when there is exactly one item.
            val lastVisibleIndex = visibleIndices.value.lastOrNull() ?: 0
            // Nothing is requested while a load is in progress. Otherwise a page loads when the
            // threshold index is reached or the last item is visible; for example, with 10 items
            // and index 9 visible, a load runs even if loadNextPageIndex is 20.
            nullIfFalse(!state.loadingBrands.value)?.let {
                nullIfFalse(
                    lastVisibleIndex >= state.loadNextPageIndex.value ||
                        (lastVisibleIndex >= itemsCollectAsState.value.size - 1 && itemsCollectAsState.value.isNotEmpty())
                )?.let {
                    state.checkLoadNextPage()
                }
            }
        }

        // Restarts whenever readiness flips. It does nothing if content isn't ready or the reveal
        // already finished.
        LaunchedEffect(initialRevealReady) {
            if (!initialRevealReady || state.isInitialBrandsRevealComplete.value) {
                return@LaunchedEffect
            }
            delay(AllBrandsInitialRevealMinMs)
            // Readiness is read again from the view model because it may have changed during the
            // delay.
            if (state.isInitialBrandsRevealContentReady()) {
                state.markInitialBrandsRevealComplete()
            }
        }

        // When showInitialSkeleton turns false the key changes, this effect is cancelled and the
        // forced completion never runs.
        LaunchedEffect(showInitialSkeleton) {
            if (!showInitialSkeleton) return@LaunchedEffect
            delay(AllBrandsInitialRevealMaxMs)
            // Runs only if the skeleton is still showing after the full wait.
            state.markInitialBrandsRevealComplete()
        }

        // The refresh indicator follows loadingBrands, and the pull must pass 95dp to call the
        // view model's onRefresh. Content sits at the bottom centre when items exist, so the
        // loading box drawn after the list lands at the bottom; otherwise it sits at the top
        // centre.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pullToRefresh(
                    isRefreshing = state.loadingBrands.value,
                    state = state.pullRefreshState,
                    enabled = true,
                    threshold = 95.dp,
                    onRefresh = state.onRefresh
                ),
            contentAlignment = nullIfFalse(itemsCollectAsState.value.isNotEmpty())?.let { Alignment.BottomCenter } ?: run { Alignment.TopCenter }
        ) {
            // The 220ms crossfade keys on the skeleton flag only, so the branch for loaded content
            // is chosen inside it.
            Crossfade(
                targetState = showInitialSkeleton,
                animationSpec = tween(220),
                label = "all_brands_initial_reveal"
            ) { isLoadingInitialReveal ->
                if (isLoadingInitialReveal) {
                    AllBrandsInitialSkeleton()
                } else if (itemsCollectAsState.value.isEmpty() && !state.loadingBrands.value) {
                    // Shown only when the list is empty and no load is running; an empty list
                    // during a load shows just the loading box.
                    Text(
                        modifier = Modifier.UiTracking("all_brands_search_no_results").wrapContentSize(),
                        text = stringResource(id = R.string.search_no_results_found),
                        textAlign = TextAlign.Center,
                        style = mergeColor(RunwayTypography.subtitle2, TextColors.weak)
                    )
                } else {
                    nullIfFalse(itemsCollectAsState.value.isNotEmpty())?.let {
                        LazyColumn(
                            modifier = Modifier.UiTracking("all_brands_list")
                                .padding(horizontal = 16.dp)
                                .fillMaxSize(),
                            state = state.listState,
                            flingBehavior = maxScrollFlingBehavior()
                        ) {
                            // Keys come from each item's getItemKey with its position, so the item
                            // type decides how stable a key is across reloads.
                            items(
                                count = itemsCollectAsState.value.size,
                                key = { index -> itemsCollectAsState.value[index].getItemKey(index) }
                            ) { index ->
                                nullIfFalse(itemsCollectAsState.value[index].javaClass == BrandBreakerItemContent::class.java)?.let {
                                    // Only items whose runtime class is exactly
                                    // BrandBreakerItemContent get their current list position
                                    // written into their state. Any exception is only logged, and
                                    // the row is still drawn.
                                    try {
                                        (itemsCollectAsState.value[index] as BrandBreakerItemContent).state.index =
                                            index
                                    } catch (ex: Exception) {
                                        Timber.d("Error setting brand breaker index: ${ex.message}")
                                    }
                                }

                                val item = itemsCollectAsState.value[index]
                                // Breaker items are drawn through AllBrandsListItemRow from their
                                // state, and every other item draws itself.
                                if (item is BrandBreakerItemContent) {
                                    AllBrandsListItemRow(item.state)
                                } else {
                                    item.ItemContent()
                                }
                            }
                        }
                    }

                    // Drawn in the same Box as the list while a load runs, so it overlays the list
                    // instead of being a list item.
                    nullIfFalse(state.loadingBrands.value)?.let {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .wrapContentHeight()
                                .background(Color.Transparent),
                            contentAlignment = Alignment.Center
                        ) {
                            LoadingComposable(state.loadingBrands)
                        }
                    }
                }
            }
        }
    }
}

// Placeholder rows shown until the first brands are ready to be revealed
@Composable
private fun AllBrandsInitialSkeleton() {
    // A single brush is passed to every placeholder shape in the skeleton.
    val brush = ltkSkeletonBrush("all_brands_initial_skeleton")
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Eight fixed rows stand in for brands, whatever the expected item count.
        repeat(8) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 52dp circle in the avatar slot.
                LtkSkeletonCircle(
                    brush = brush,
                    modifier = Modifier
                        .width(52.dp)
                        .height(52.dp)
                )

                // weight(1f) lets the text bars take the width left between the circle and the
                // trailing block.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Title bar at 46% of the column width.
                    LtkSkeletonBlock(
                        brush = brush,
                        modifier = Modifier
                            .fillMaxWidth(0.46f)
                            .height(14.dp)
                    )
                    // Shorter subtitle bar at 28% width.
                    LtkSkeletonBlock(
                        brush = brush,
                        modifier = Modifier
                            .fillMaxWidth(0.28f)
                            .height(10.dp)
                    )
                }

                // A 36dp-high block with an 18dp corner radius, half its height, so both ends are
                // fully rounded.
                LtkSkeletonBlock(
                    brush = brush,
                    modifier = Modifier
                        .width(112.dp)
                        .height(36.dp),
                    shape = RoundedCornerShape(18.dp)
                )
            }
        }
    }
}
