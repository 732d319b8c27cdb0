/*
 * Shows a brand's post feed, with a skeleton placeholder during the first load and then a lazy
 * list in which each post has a hero, a product matrix, a shop button, a caption and a publish
 * time. BrandPostsScreen works out whether the first reveal is ready from BrandPostsVM flags. Two
 * LaunchedEffects then set the reveal flag, one after a minimum delay and one after a hard
 * timeout. A Crossfade swaps the skeleton for the list once the flag is set.
 * PostscriptLaunchedEffect asks the view model for the next page when the list cannot scroll
 * further, and the shop button posts an LtkSelectedEvent on MainBus.
 */
package com.cyrorio.liketoknowit.compose.brands.brandposts

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.brands.ShowPublishedAt
import com.cyrorio.liketoknowit.compose.brands.ShowTopBar
import com.cyrorio.liketoknowit.compose.brands.createQuickFollowState
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandPostsVM
import com.cyrorio.liketoknowit.compose.expandablecaption.ExpandableCaptionComposable
import com.cyrorio.liketoknowit.compose.following.ShowHero
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.LtkAppVM
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.LoaderComposable
import com.cyrorio.liketoknowit.compose.products.ShowProductMatrix
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonBlock
import com.cyrorio.liketoknowit.compose.skeleton.ltkSkeletonBrush
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.video.listplayers.maxScrollFlingBehavior
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.utilities.MainBus
import kotlinx.coroutines.delay
import models.PostV3

/**
 * Delay counted from the moment the first reveal becomes ready, so the skeleton stays up at least
 * this long before the list replaces it.
 */
private const val BrandPostsInitialRevealMinMs = 300L

/**
 * Upper bound of 8 seconds on the skeleton, whether or not data ever arrives.
 */
private const val BrandPostsInitialRevealMaxMs = 8_000L

/**
 * Derives the skeleton state from BrandPostsVM, drives the two reveal timers, and lays out the
 * feed inside the app scaffold. A bottom loader overlay is drawn when the top loader mode is off.
 */
@Composable
fun BrandPostsScreen(state: BrandPostsVM) {
    // Passed to getProductMatrixState so each post's matrix state is tied to this lifecycle.
    val owner = LocalLifecycleOwner.current
    // Collected with the lifecycle, so changes to the fetch flag recompose the screen only while
    // the owner is active.
    val isFetching = state.isFetching.collectAsStateWithLifecycle().value
    // Ready once the reveal flag is already set, or any post is loaded, or no fetch and no load is
    // running. On a first frame with no posts and fetching true, this is false.
    val initialRevealReady =
        state.isInitialBrandPostsRevealComplete.value ||
            state.postList.isNotEmpty() ||
            (!isFetching && !state.loadingState.isLoading.value)
    // The reveal flag alone makes initialRevealReady true, so in practice the skeleton shows
    // exactly until markInitialBrandPostsRevealComplete has run.
    val showInitialSkeleton = !(state.isInitialBrandPostsRevealComplete.value && initialRevealReady)
    LtkTheme {
        // Keyed on readiness, so it restarts each time readiness flips and returns at once if not
        // ready or already revealed.
        LaunchedEffect(initialRevealReady) {
            if (!initialRevealReady || state.isInitialBrandPostsRevealComplete.value) return@LaunchedEffect
            delay(BrandPostsInitialRevealMinMs)
            // isFetching here is the value captured when this effect started, while postList is
            // read after the delay. If neither check passes, the timeout effect below ends the
            // skeleton instead.
            if (state.postList.isNotEmpty() || !isFetching) {
                state.markInitialBrandPostsRevealComplete()
            }
        }
        // Never keep the skeleton up longer than the maximum reveal time.
        LaunchedEffect(showInitialSkeleton) {
            // A change of key cancels the pending coroutine, so hiding the skeleton early also
            // cancels the timeout.
            if (!showInitialSkeleton) return@LaunchedEffect
            delay(BrandPostsInitialRevealMaxMs)
            // Sets the flag even if no post ever loaded, so an empty or stalled first load still
            // leaves the skeleton.
            state.markInitialBrandPostsRevealComplete()
        }
        Box(Modifier) {
        // The same nestedScrollConnection is attached here and to the LazyColumn, so scroll events
        // from the list reach the scaffold.
        LtkAppVM.LtkScaffold(
            modifier =
                Modifier
                    .UiTracking(
                        testTag = "brand_posts",
                        trackingAttrs = mapOf("type" to "Screen", "role" to "Screen", "screenName" to "BrandPostsScreen"),
                    )
                    .fillMaxSize()
                    .nestedScroll(state.nestedScrollConnection),
            topBar = {
                ShowTopBar(
                    state.brand.value,
                    state.followingInteractionPillState,
                    state.profileState,
                )
            },
        ) {
            // Fades over 220 ms between skeleton and feed, keyed only on showInitialSkeleton.
            Crossfade(
                targetState = showInitialSkeleton,
                animationSpec = tween(durationMillis = 220),
                label = "brand_posts_initial_reveal",
            ) { showSkeleton ->
                if (showSkeleton) {
                    BrandPostsInitialSkeleton()
                } else {
                    BoxWithConstraints {
                        // The measured width is handed to the hero and the product matrix so both
                        // size to the full list width.
                        val fw = maxWidth
                        LazyColumn(
                            state = state.listState,
                            modifier =
                                Modifier
                                    .UiTracking("following_vertical_list")
                                    .background(RunwayColors.baseWhite)
                                    .nestedScroll(state.nestedScrollConnection),
                            flingBehavior = maxScrollFlingBehavior(),
                        ) {
                            // The item count comes from postList.size, and getOrNull skips an
                            // index that no longer exists if the list shrinks before the item
                            // composes.
                            items(state.postList.size) { index ->
                                state.postList.getOrNull(index)?.let { v ->
                                    if (state.loadingState.isLoading().value && state.useTopLoader.value) {
                                        LoaderComposable(state.loader)
                                    }
                                    // Keyed on the post id, so the follow state survives
                                    // recomposition of the same post and is rebuilt when another
                                    // post lands at this index.
                                    val quickFollowState =
                                        remember(v.id) {
                                            createQuickFollowState(v).apply {
                                                modifier = Modifier.padding(top = 4.dp, end = 2.dp)
                                            }
                                        }
                                    Box(Modifier) {
                                        ShowHero(
                                            sStep = null,
                                            vm = state.videoContent,
                                            brandAdvertisers = state.brandProfileState.brandAdvertisers,
                                            index = index,
                                            v = v,
                                            fw = fw,
                                            surface = 101,
                                            scale = false,
                                            quickFollowState = quickFollowState,
                                        )
                                    }
                                    // Each post gets its matrix state from the view model with the
                                    // lifecycle owner captured above.
                                    val matrixState = state.getProductMatrixState(v, owner)
                                    // Forced to 4 columns, matching the four tiles per row in the
                                    // skeleton.
                                    ShowProductMatrix(
                                        vm = matrixState,
                                        titleStartEndPadding = 10.dp,
                                        rowStartEndPadding = 10.dp,
                                        bottomPadding = 6.dp,
                                        isGiftGuide = state.isGiftGuide,
                                        rowWidth = fw,
                                        overrideColumns = 4,
                                        brand =
                                            mutableStateOf(
                                                state.brand.value,
                                            ),
                                    )
                                    Box(Modifier.padding(horizontal = 10.dp)) {
                                        ShowShopNowButton(v)
                                    }
                                    Column(
                                        modifier =
                                            Modifier
                                                .padding(horizontal = 10.dp),
                                        verticalArrangement = Arrangement.Top,
                                        horizontalAlignment = Alignment.Start,
                                    ) {
                                        v.caption?.let { yorn ->
                                            ExpandableCaptionComposable(
                                                Modifier.fillMaxWidth(),
                                                yorn,
                                                3,
                                                TextColors.stronger,
                                            )
                                        }
                                        // publishedAt is read again by index, and the 70 dp bottom
                                        // padding is the gap before the next post.
                                        ShowPublishedAt(
                                            state.postList.getOrNull(
                                                index,
                                            )?.publishedAt,
                                            false,
                                            TextColors.weaker,
                                            PaddingValues(top = 8.dp, bottom = 70.dp),
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        }
        // Drawn after the scaffold so it overlays the feed, and only in bottom-loader mode once
        // the skeleton is gone.
        if (state.loadingState.isLoading().value && !state.useTopLoader.value && !showInitialSkeleton) {
            LoaderComposable(state.loader)
        }
    }
    // Runs for every composition of the screen, outside the theme, to drive paging.
    PostscriptLaunchedEffect(state)
}

/**
 * Draws two placeholder posts that copy a real item's layout: a 420 dp hero, a row of four product
 * tiles, a 40 dp pill for the shop button and a short line for the caption.
 */
@Composable
private fun BrandPostsInitialSkeleton() {
    // One brush is reused for every block in the placeholder.
    val brush = ltkSkeletonBrush("brand_posts_initial_skeleton")
    Column(
        modifier = Modifier.fillMaxSize().background(RunwayColors.baseWhite),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        repeat(2) {
            LtkSkeletonBlock(brush = brush, modifier = Modifier.fillMaxWidth().height(420.dp))
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                repeat(4) {
                    // Weight 1 splits the row evenly, so each tile gets a quarter of the width
                    // left after three 8 dp gaps.
                    LtkSkeletonBlock(brush = brush, modifier = Modifier.weight(1f).height(88.dp))
                }
            }
            LtkSkeletonBlock(
                brush = brush,
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp).fillMaxWidth().height(40.dp),
                shape = CircleShape,
            )
            LtkSkeletonBlock(
                brush = brush,
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp).width(220.dp).height(14.dp),
            )
        }
    }
}

/**
 * Full-width pill that opens the whole post by turning it into an LtkWithPublisher and posting it
 * on the main bus for whichever listener handles LtkSelectedEvent.
 */
@Composable
private fun ShowShopNowButton(v: PostV3) {
  Box(
      modifier =
          Modifier.UiTracking(testTag = "shop_now_button", trackingAttrs = mapOf("type" to "Button", "role" to "Button"))
              .padding(vertical = 12.dp)
              .fillMaxWidth()
              .height(40.dp)
              .background(RunwayColors.baseGreyBlue50, CircleShape)
              .clickable {
                // fromPostV3 can return null, and then the tap does nothing.
                LtkWithPublisher.fromPostV3(v)?.let { ltkWithPublisher ->
                  MainBus.sBus.post(
                      LtkSelectedEvent(
                          ltkWithPublisher = ltkWithPublisher))
                }
              },
      contentAlignment = Alignment.Center) {
        Text(
            text = stringResource(R.string.shop_the_full_post),
            style = RunwayTypography.body2,
            textAlign = TextAlign.Center) // R.string.shop_the_full_post
      }
}

/**
 * Requests the next page when the list reaches its end, unless a load is already running or
 * pagination reports no more pages.
 */
@Composable
private fun PostscriptLaunchedEffect(state: BrandPostsVM) {
  // Keyed on canScrollForward, so it runs on first composition and again each time that value
  // flips. For example, scrolling to the last item turns it false and triggers a fetch; a first
  // page too short to scroll also triggers one at once.
  LaunchedEffect(state.listState.canScrollForward) {
    if (!state.listState.canScrollForward &&
        !state.loadingState.isLoading.value &&
        state.pagination?.hasMore == true) {
      // go load some more pages bud
      state.fetchData()
    }
  }
}
