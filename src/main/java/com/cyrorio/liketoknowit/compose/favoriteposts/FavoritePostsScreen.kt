package com.cyrorio.liketoknowit.compose.favoriteposts

import android.os.SystemClock
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.compose.navigation.videocontent.interfaces.IVideoContent
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.LtkAppVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import kotlinx.coroutines.delay
import java.util.UUID

private const val FavoritePostsInitialRevealMinMs = 300L
private const val FavoritePostsInitialRevealMaxMs = 8_000L
/**
 * Dedicated FavoritePosts grid with a single bottom loader.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun FavoritePostsScreen(
    state: FavoritePostsVM,
    videoHost: IVideoContent,
    bottomLegacyNavSpacerDp: Dp = 60.dp,
) {
    LaunchedEffectRefresh(state)
    val isContentReady = state.isInitialFavoritePostsRevealContentReady()
    // The reveal counts as pending until both the reveal flag is set and content is ready, so the
    // static loader also covers a later loss of readiness.
    val isRevealPending = !state.isInitialFavoritePostsRevealComplete.value || !isContentReady

    LtkTheme {
        // Keyed on readiness, so the timer restarts from zero each time readiness flips; the
        // minimum and maximum windows are measured from the latest change, not from first
        // composition.
        LaunchedEffect(isContentReady) {
            val startedAtMs = SystemClock.elapsedRealtime()
            // The skeleton stays up at least 300 ms even when content is already ready, so a fast
            // load does not flash the skeleton for a single frame.
            val minimumVisibleUntilMs = startedAtMs + FavoritePostsInitialRevealMinMs
            // Upper bound: after 8 s the content is revealed even if it never reports ready, so
            // the screen cannot stay on the skeleton forever.
            val forceRevealAtMs = startedAtMs + FavoritePostsInitialRevealMaxMs

            while (true) {
                val nowMs = SystemClock.elapsedRealtime()
                val hasShownMinimumSkeleton = nowMs >= minimumVisibleUntilMs
                if (hasShownMinimumSkeleton && (isContentReady || nowMs >= forceRevealAtMs)) {
                    break
                }

                val waitForMinimumMs = minimumVisibleUntilMs - nowMs
                val waitForContentReadyMs = forceRevealAtMs - nowMs
                // Once the minimum has passed and content is not ready, the only remaining reason
                // to wake is the forced-reveal deadline.
                val nextWakeUpMs = if (hasShownMinimumSkeleton) {
                    waitForContentReadyMs
                } else {
                    minOf(waitForMinimumMs, waitForContentReadyMs)
                }

                // The remaining wait can reach zero or go negative between clock reads; at least 1
                // ms keeps the loop suspending instead of spinning.
                delay(nextWakeUpMs.coerceAtLeast(1L))
            }

            state.revealInitialFavoritePostsContent()
        }
        // Keyed on the pending flag, so the loader state is only pushed to the view model when the
        // flag changes, not on every recomposition.
        LaunchedEffect(isRevealPending) {
            if (isRevealPending) {
                state.setStaticLoaderActive(isLoading = true, isEmpty = false)
            } else {
                state.setStaticLoaderActive(isLoading = false, isEmpty = false)
            }
        }

        LtkAppVM.LtkScaffold(
            modifier = Modifier.UiTracking(
                "FavoritePostsScreen",
                elementType = "Screen",
                elementName = "Screen",
                screenName = "FavoritesPostsScreen",
            ),
            bottomBar = {
                // Vertical bottom loader: display only while pagination is in progress.
                if (state.isLoadingMore().value) {
                    // Written during composition of the bottom bar, so it runs on every
                    // recomposition while more items are loading.
                    state.staticLoaderState.isLoaderVisible().value = true
                    FavoritePostsBottomLoader(state)
                }
            },
            containerColor = RunwayColors.baseWhite,
            content = {
                val revealForRefresh = isRevealPending
                val pullRefreshModifier = Modifier.UiTracking(
                    "pull_to_refresh_box",
                    elementType = "PullToRefreshBox",
                    elementName = "PullToRefreshBox",
                    screenName = "FavoritePostsScreen",
                ).fillMaxSize()

                PullToRefreshBox(
                    isRefreshing = state.isRefresh().value,
                    state = state.refreshLoaderState.pullToRefreshState,
                    onRefresh = {
                        state.refreshData = true
                        state.refreshKey1.value = UUID.randomUUID().toString()
                    },
                    indicator = {
                        favoritePostsRefreshIndicator(
                            revealRefreshIndicator = revealForRefresh,
                            vm = state,
                            boxScope = this,
                        )
                    },
                    modifier = pullRefreshModifier,
                ) {
                    favoritePostsRefreshContent(
                        vm = state,
                        revealRefreshIndicator = revealForRefresh,
                        content = videoHost,
                        boxScope = this,
                    )
                }

                // Raise content above legacy navigation.
                Spacer(modifier = Modifier.height(bottomLegacyNavSpacerDp))
            },
        )

        // Pagination trigger.
        LaunchedEffect(state.gridState.canScrollForward) {
            state.loadMoreIfScrollable()
        }
        val context = LocalContext.current
        LaunchedEffect(state.gridState) {
            val contextWrapper = LtkContextWrapper.getHostActivity(context)
            if (contextWrapper is LtkMainActivity && !state.gridState.isScrollInProgress) {
                contextWrapper.hasScrolledFavoritePostScreen = false
            }
        }
        // The effect enters composition only while a request is pending; clearing the request
        // removes it, so each request scrolls once.
        if (state.scrollToTopRequested.value) {
            LaunchedEffect(Unit) {
                state.gridState.animateScrollToItem(0, scrollOffset = 0)
                state.clearScrollToTopRequest()
            }
        }
    }
}
