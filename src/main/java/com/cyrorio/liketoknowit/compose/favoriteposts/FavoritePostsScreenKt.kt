package com.cyrorio.liketoknowit.compose.favoriteposts

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.compose.following.HeaderWithListOrGridIcon
import com.cyrorio.liketoknowit.compose.lazystaggered.staggeredItemKey
import com.cyrorio.liketoknowit.compose.navigation.videocontent.interfaces.IVideoContent
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LtkPullToRefreshIndicator
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.video.listplayers.maxScrollFlingBehavior

// Pull-to-refresh indicator, hidden while the initial full-screen loader is shown.
@Composable
private fun BoxScope.pullToRefreshIndicator(
    showInitialFullScreenLoader: Boolean,
    fpTvVM: FavoritePostsVM,
) {
    // The indicator is shown only after the initial loader has gone, so the two loaders never
    // appear together.
    if (!showInitialFullScreenLoader) {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopCenter,
        ) {
            LtkPullToRefreshIndicator(
                loaderState = fpTvVM.refreshLoaderState,
            )
        }
    }
}

@Composable
private fun BoxScope.favoritePostsGrid(
    fpTvVM: FavoritePostsVM,
    showInitialFullScreenLoader: Boolean,
    navigationCallbacks: IVideoContent,
) {
    // The hero lookups are remembered from the view model and passed only to grid-layout items.
    val heroLookups =
        rememberFavoritePostsHeroLookups(
            state = fpTvVM,
        )
    LazyVerticalStaggeredGrid(
        columns =
            StaggeredGridCells.Fixed(2),
        state = fpTvVM.gridState,
        modifier =
            Modifier
                .UiTracking(
                    screenName = "FavoritePostsScreen",
                    tag = "following_vertical_list",
                    type = "List",
                    parent = "LazyVerticalStaggeredGrid",
                )
                .background(
                    color = RunwayColors.baseWhite,
                ),
        flingBehavior =
            maxScrollFlingBehavior(),
        content = {
            item(span = StaggeredGridItemSpan.FullLine) {
                // This runs only while the loader is requested. SideEffect runs after a successful
                // composition, so the static loader is hidden once the grid has actually been
                // composed.
                if (showInitialFullScreenLoader) {
                    // The grid takes over from the static loader once it is composed.
                    SideEffect {
                        fpTvVM.staticLoaderState.isLoaderVisible.value = false
                    }
                }
                // Switching between loader and content fades over 220 ms instead of cutting. The
                // lambda receives the animated state, which can differ from the current flag
                // mid-fade.
                Crossfade(
                    targetState = showInitialFullScreenLoader,
                    animationSpec = tween(durationMillis = 220),
                    label = "favorite_posts_initial_reveal",
                ) { loading ->
                    InitialFullScreenLoader(loading = loading)
                }
            }
            if (!showInitialFullScreenLoader && fpTvVM.ltksWithPublisher.isNotEmpty()) {
                item(span = StaggeredGridItemSpan.FullLine) {
                    HeaderWithListOrGridIcon(fpTvVM.followingHeaderVM, false)
                }
                // The snapshot fixes the list for this composition pass, so the item count and the
                // key lambdas read the same entries even if the source list changes before the
                // lazy grid calls them.
                val list = fpTvVM.ltksWithPublisher.toList()
                if (fpTvVM.followingHeaderVM.isGridLayout.value) {
                    // Each key combines the index with the post id. When the id is absent,
                    // getOrNull on an out-of-range index yields a null id instead of throwing.
                    items(
                        count = list.size,
                        key = { index -> staggeredItemKey(index, list.getOrNull(index)?.ltk?.id) },
                    ) { index ->
                        FavoritePostsGridItem(
                            fpTvVM = fpTvVM,
                            heroLookups = heroLookups,
                            index = index,
                        )
                    }
                } else {
                    // In list layout every post spans both columns, so the two-column grid behaves
                    // as a single list.
                    items(
                        count = list.size,
                        key = { index -> staggeredItemKey(index, list.getOrNull(index)?.ltk?.id) },
                        span = { StaggeredGridItemSpan.FullLine },
                    ) { index ->
                        FavoritePostsListItem(
                            fpTvVM = fpTvVM,
                            navigationCallbacks = navigationCallbacks,
                            index = index,
                        )
                    }
                }
                // The footer spans the full width and comes after the last post in either layout.
                item(span = StaggeredGridItemSpan.FullLine) {
                    PaginationFooter(
                        fpTvVM = fpTvVM,
                    )
                }
            } else if (!fpTvVM.isRefresh.value) {
                item(span = StaggeredGridItemSpan.FullLine) {
                    EmptyState(
                        fpTvVM = fpTvVM,
                    )
                }
            }
        },
    )
}
