package com.cyrorio.liketoknowit.compose.following

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridScope
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.compose.following.viewmodels.FollowingScreenVM
import com.cyrorio.liketoknowit.compose.following.viewmodels.shouldShowHomeRecommendedCarousels
import com.cyrorio.liketoknowit.compose.lazystaggered.staggeredItemKey
import com.cyrorio.liketoknowit.compose.navigation.entryproviders.slideInHoriz
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import common.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private fun LazyStaggeredGridScope.salesBannerCarouselContent(state: FollowingScreenVM) {
    val salesBannerItems = state.salesBannerItems
    // An empty list adds no grid item, so no blank full-width row appears.
    if (salesBannerItems.isNotEmpty()) {
        item(span = StaggeredGridItemSpan.FullLine) {
            SalesBannerCarousel(items = salesBannerItems)
        }
    }
}

private fun LazyStaggeredGridScope.emptyFollowingContent(state: FollowingScreenVM) {
    item(span = StaggeredGridItemSpan.FullLine) {
        EmptyFollowingComposable(state)
    }
}

private fun LazyStaggeredGridScope.influencerCarouselContent(state: FollowingScreenVM) {
    // The flag is read once per build of the grid, outside the item, and forces the carousel
    // visible whatever the fetcher state.
    val interestLedDiscoveryEnabled = IsFeatureFlag.interestLedDiscoveryEnabled()
    item(span = StaggeredGridItemSpan.FullLine) {
        AnimatedVisibility(
            visible = state.influencerFetcher.state.isVisible.value ||
                interestLedDiscoveryEnabled,
            enter = slideInHoriz(500),
        ) {
            InfluencerCarouselComposable(state)
        }
    }
}

private fun LazyStaggeredGridScope.recommendedCarouselsContent(state: FollowingScreenVM) {
    val shouldShowCarousel = shouldShowHomeRecommendedCarousels(
        state.recommendedFetcher.state.isVisible.value,
        state.isFollowingSegmentSelected,
        state.isAllSegmentSelected,
        state.activitiesFetcher.fetchPosts.isDone,
        state.isAllSegmentSelected && state.isNonFollowingSegmentConfirmedEmpty,
        state.hasRenderedFeedContent,
    )
    if (!shouldShowCarousel) return
    // The "For you" title appears only below feed content that has already rendered.
    if (state.hasRenderedFeedContent) {
        item(span = StaggeredGridItemSpan.FullLine) {
            SectionTitleComposable(title = LtkTextSource.forYou.text)
        }
    }

    // The key lambda reads this snapshot, so it indexes the same list that set count; a missing
    // profile id yields a null key part.
    val recommendations = state.recommendedFetcher.state.items.toList()
    items(
        count = recommendations.size,
        key = { index ->
            val ltkWithPublisher = recommendations.getOrNull(index)
            staggeredItemKey(
                index,
                ltkWithPublisher?.profileVM?.followButtonVM?.publisher?.value?.profile?.id,
            )
        },
        span = { StaggeredGridItemSpan.FullLine },
    ) { index ->
        RecommendedCarouselsComposable(state, index)
    }
}

private fun LazyStaggeredGridScope.activitiesContent(state: FollowingScreenVM) {
    // Content also stays on screen when the fetcher is not visible but feed content was rendered
    // before.
    val hasItems = state.activitiesFetcher.state.isVisible.value
    val hasCachedContent = state.hasRenderedFeedContent
    val showContent = hasItems || hasCachedContent
    if (showContent) {
        iosParityActivitiesListContent(state)
    }
}

/**
 * These flags live at file level, so every grid built from this file shares one reveal state.
 */
private val gridTopReady: MutableState<Boolean> = mutableStateOf(false)
private val gridMiddleReady: MutableState<Boolean> = mutableStateOf(false)
private val gridBottomReady: MutableState<Boolean> = mutableStateOf(false)

private fun delayGrid(state: FollowingScreenVM): Job =
    CoroutineScope.mainScope.launch {
        // Reveal the grid rows one after another, 500 ms apart
        delay(500)
        // The top row shows only if activities are visible 500 ms after launch. Middle and bottom
        // copy the row above, so if the top stays false all three stay false.
        gridTopReady.value = state.activitiesFetcher.state.isVisible.value
        delay(500)
        gridMiddleReady.value = gridTopReady.value
        delay(500)
        gridBottomReady.value = gridMiddleReady.value
    }

private fun LazyStaggeredGridScope.activitiesGridContent(state: FollowingScreenVM) {
    val activitiesItems = state.activitiesFetcher.fetchPosts.ltkHeroImageStates.toList()
    // The reveal starts only while the top row is not yet shown.
    if (!gridTopReady.value) {
        delayGrid(state)
    }
    // When the flag check yields null, the run block below renders every card in one list with no
    // divider; otherwise the first cards, a divider and the remaining cards are added as three
    // blocks.
    KotlinExtensions.nullIfFalse(IsFeatureFlag.showBrandProfileAllElements())?.let {
        // tileLength never exceeds the list size. With 10 cards it is 4, so cards 0 to 3 come
        // first and cards 4 to 9 follow the divider; with 3 cards it is 3.
        val tileLength = minOf(4, activitiesItems.size) // divider after the first 4 LTK cards
        items(
            count = minOf(activitiesItems.size, tileLength),
            key = { index ->
                val postState = activitiesItems.getOrNull(index)
                staggeredItemKey(
                    index,
                    postState?.ltkHeroImageState?.value?.ltkWithPublisher?.value?.ltk?.id,
                )
            },
        ) { index ->
            val postState = state.activitiesFetcher.fetchPosts.ltkHeroImageStates.getOrNull(index)
            // In the first block a missing hero state renders nothing, while the later blocks
            // render a login button in that slot.
            when (postState?.ltkHeroImageState) {
                null -> null
                else -> {
                    ExtractLtkHeroState(
                        ltkHeroImageState = postState.ltkHeroImageState!!,
                        baseNavigationVM = state.baseNavigationVM,
                        availableScreenWidth = availableScreenWidth,
                        brandFeedDebugPosition = index,
                        segment = state.segment,
                        rey24ItemTracker = state.feedMovementItemTracker,
                    )
                }
            }
        }
        // Since tileLength is at most the size, this holds whenever this branch runs, even for an
        // empty list.
        if (activitiesItems.size >= tileLength) {
            item(span = StaggeredGridItemSpan.FullLine) {
                // Divider between LTK card feeds
                val pagingDebounceTime = Kotlin.SharedPreferences.getPagingDebounceTime(1_500)
                // Recommended content shows when no next page is loading or recommendations
                // already exist; otherwise the saved false value takes the loading path.
                val shouldDelay =
                    if (!state.activitiesFetcher.fetchPosts.ltkHeroImageStates.toList().isFeedNextPageLoading() ||
                        state.recommendedFetcher.state.items
                            .isNotEmpty()
                    ) {
                        true
                    } else {
                        rememberSaveable {
                            false
                        }
                    }
                if (shouldDelay) {
                    Recommended(state)
                } else {
                    // Any() is a new key on every composition, so this effect restarts, and its
                    // delay begins again, each time the divider recomposes.
                    LaunchedEffect(Any()) {
                        DbgHub.w("DbgHub", "#5480 MAPC BrandProfile SHOULD SHOW LOADING... <<<")
                        delay(pagingDebounceTime)
                    }
                }
            }
        }
        // Keys use the absolute index (tileLength + it), so they never repeat keys from the first
        // block. With 10 cards, index 0 here is card 4.
        if (activitiesItems.size > tileLength) {
            items(
                count = activitiesItems.size - tileLength,
                key = {
                    val actualIndex = tileLength + it
                    val postState = activitiesItems.getOrNull(actualIndex)
                    staggeredItemKey(
                        actualIndex,
                        postState?.ltkHeroImageState?.value?.ltkWithPublisher?.value?.ltk?.id,
                    )
                },
            ) { index ->
                val postState = state.activitiesFetcher.fetchPosts.ltkHeroImageStates.getOrNull(tileLength + index)
                when (postState?.ltkHeroImageState) {
                    null -> LoginButtonComposable(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(Dimens.paddingMedium),
                        availableScreenWidth = availableScreenWidth,
                        baseNavigationVM = state.baseNavigationVM,
                    )
                    else -> {
                        ExtractLtkHeroState(
                            modifier = Modifier.fillMaxWidth(),
                            ltkHeroImageState = postState.ltkHeroImageState!!,
                            baseNavigationVM = state.baseNavigationVM,
                            availableScreenWidth = availableScreenWidth,
                            brandFeedDebugPosition = tileLength + index,
                            segment = state.segment,
                            rey24ItemTracker = state.feedMovementItemTracker,
                        )
                    }
                }
            }
        }
    } ?: run {
      items(
          count = activitiesItems.size,
          key = { index ->
                val postState = activitiesItems.getOrNull(index)
                staggeredItemKey(
                    index,
                    postState?.ltkHeroImageState?.value?.ltkWithPublisher?.value?.ltk?.id,
                )
          },
      ) { index ->
          val postState = state.activitiesFetcher.fetchPosts.ltkHeroImageStates.getOrNull(index)
          when (postState?.ltkHeroImageState) {
              null -> LoginButtonComposable(
                  modifier =
                      Modifier
                          .fillMaxWidth()
                          .padding(Dimens.paddingMedium),
                  availableScreenWidth = availableScreenWidth,
                  baseNavigationVM = state.baseNavigationVM,
              )
              else -> {
                  ExtractLtkHeroState(
                      ltkHeroImageState = postState.ltkHeroImageState!!,
                      baseNavigationVM = state.baseNavigationVM,
                      availableScreenWidth = availableScreenWidth,
                      brandFeedDebugPosition = index,
                      segment = state.segment,
                      rey24ItemTracker = state.feedMovementItemTracker,
                  )
              }
          }
      }
    }
}
