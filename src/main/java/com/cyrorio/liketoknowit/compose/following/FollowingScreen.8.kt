package com.cyrorio.liketoknowit.compose.following

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridScope
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.compose.brands.brandbreaker.BrandBreakerComposable
import com.cyrorio.liketoknowit.compose.brands.brandbreaker.viemodels.BreakerType
import com.cyrorio.liketoknowit.compose.following.breakers.BreakerDebugTrace
import com.cyrorio.liketoknowit.compose.following.breakers.BreakerScheduler
import com.cyrorio.liketoknowit.compose.following.viewmodels.ExactSimilarProductsVM
import com.cyrorio.liketoknowit.compose.following.viewmodels.FollowingScreenVM
import com.cyrorio.liketoknowit.compose.lazystaggered.staggeredItemKey
import com.cyrorio.liketoknowit.compose.navigation.entryproviders.slideInVert
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.LoaderComposable
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag

@Composable
private fun AnimatedVisibilityScope.HomeContinuationLoadingCueContent(
    vm: FollowingScreenVM,
) {
    // Padding is applied after height, so the 8dp top gap sits inside the 76dp total.
    Box(
        modifier =
            Modifier
                .UiTracking(
                    testTag = "home_continuation_loader",
                    objectType = "Loader",
                    eventContext = "Loader",
                    screenName = "FollowingScreen",
                )
                .fillMaxWidth()
                .height(76.dp)
                .padding(top = 8.dp),
        contentAlignment = Alignment.TopCenter,
    ) {
        LoaderComposable(loaderState = vm.staticLoaderState)
    }
}

private fun LazyStaggeredGridScope.activitiesListContent(
    vm: FollowingScreenVM,
) {
    // A copy is taken so that count, key and content all read the same list during this pass.
    val list = vm.activitiesFetcher.fetchPosts.ltkHeroImageStates.toList()
    items(
        count = list.size,
        key = {
            staggeredItemKey(
                it,
                list.getOrNull(it)?.ltkHeroImageState?.value?.ltkWithPublisher?.value?.ltk?.id,
            )
        },
        span = { StaggeredGridItemSpan.FullLine },
    ) {
        AnimatedVisibility(
            visible = list.isNotEmpty(),
            enter = slideInVert(delayMillis = 500),
        ) {
            // Position 2 always shows the brand breaker instead of a hero image. For example,
            // position 3 renders activity 2.
            if (it == 2) {
                BrandBreakerComposable(vm.brandBreakerState)
            } else {
                BoxWithConstraints(
                    modifier =
                        Modifier.UiTracking(
                            testTag = "activities_list_hero_image_$it",
                            objectType = "Image",
                            eventContext = "LtkHeroImage",
                            screenName = "FollowersScreen",
                            itemIndex = it,
                        ),
                ) {
                    // Items after the brand breaker slot shift back by one.
                    ActivitiesListItemComposable(vm, it.takeIf { it >= 2 }?.dec() ?: it, maxWidth)
                }
            }
        }
    }
}

internal fun buildHomeFeedBreakerTypes(
    selectedSegment: HomeFeedSegment,
    followedPublishersCount: Int,
    creatorChatCandidatesCount: Int,
    genChatDiscoverEntryPointsEnabled: Boolean,
): List<BreakerType> =
    buildList {
        // The order added here is the order handed to BreakerScheduler. Edit yields an empty list,
        // which leaves the scheduler null below.
        when (selectedSegment) {
            HomeFeedSegment.Recommended -> {
                // The gen-chat breaker wins over creator-chat cards. With 4 followed publishers,
                // the flag on and 6 candidates, only GEN_CHAT_OBSESSION_BREAKER is added; with 5
                // followed, the 6 candidates add CREATOR_CHAT_CARDS_BREAKER instead.
                val shouldShowGenChatBreaker = followedPublishersCount < 5 && genChatDiscoverEntryPointsEnabled
                val shouldShowFollowedCreatorChatDiscovery = creatorChatCandidatesCount >= 3

                if (shouldShowGenChatBreaker) {
                    add(BreakerType.GEN_CHAT_OBSESSION_BREAKER)
                } else if (shouldShowFollowedCreatorChatDiscovery) {
                    add(BreakerType.CREATOR_CHAT_CARDS_BREAKER)
                }
                add(BreakerType.BRAND_BREAKER)
                add(BreakerType.CREATOR_RECS_BREAKER)
                add(BreakerType.VIDEO_RECS_BREAKER)
                add(BreakerType.TRENDING_PRODUCTS_BREAKER)
            }

            HomeFeedSegment.Following -> {
                add(BreakerType.BRAND_BREAKER)
                add(BreakerType.CREATOR_RECS_BREAKER)
                add(BreakerType.VIDEO_RECS_BREAKER)
            }

            is HomeFeedSegment.Interest -> {
                add(BreakerType.BRAND_BREAKER)
            }

            HomeFeedSegment.Edit -> Unit
        }
    }

private fun LazyStaggeredGridScope.iosParityActivitiesListContent(
    vm: FollowingScreenVM,
) {
    val list = vm.activitiesFetcher.fetchPosts.ltkHeroImageStates.toList()
    // This key is passed on as the store slug for hero items.
    val segmentKey = if (vm.isAllSegmentSelected()) "home-for-you" else "home-following"
    // With no current user the count is 0, which meets the under-5 rule for the gen-chat breaker.
    val followedPublishersCount = User.currentUser?.accountSettings?.followedPublishersCount ?: 0
    // This counts distinct non-blank collection ids, so two candidate profiles sharing one id
    // count once toward the threshold of 3.
    val creatorChatCandidatesCount =
        vm.influencerFetcher.state.items
            .asSequence()
            .map { it.publisher.profile }
            .filter { it.hasCreatorChatCandidateHandle() }
            .map { it.collectionId }
            .filter { it.isNotBlank() }
            .distinct()
            .count()
    val breakerTypes =
        buildHomeFeedBreakerTypes(
            selectedSegment = vm.selectedSegment,
            followedPublishersCount = followedPublishersCount,
            creatorChatCandidatesCount = creatorChatCandidatesCount,
            genChatDiscoverEntryPointsEnabled = IsFeatureFlag.genChatDiscoverEntryPointsEnabled(),
        )
    // No breaker types means no scheduler, so `breaker` is null at every index.
    val scheduler =
        breakerTypes.takeIf { it.isNotEmpty() }?.let {
            BreakerScheduler(it)
        }
    // This debug option only applies on the all segment.
    val showAllHomeFeedBreakersDebug =
        vm.isAllSegmentSelected() &&
            IsFeatureFlag.debugShowAllHomeFeedBreakersAfterPostThree()
    // The fixed render order for breakers, passed as breakerOrder. It includes GEN_CHAT_BREAKER,
    // which buildHomeFeedBreakerTypes never adds.
    val iosOrder =
        listOf(
            BreakerType.GEN_CHAT_OBSESSION_BREAKER,
            BreakerType.CREATOR_CHAT_CARDS_BREAKER,
            BreakerType.GEN_CHAT_BREAKER,
            BreakerType.BRAND_BREAKER,
            BreakerType.CREATOR_RECS_BREAKER,
            BreakerType.VIDEO_RECS_BREAKER,
            BreakerType.TRENDING_PRODUCTS_BREAKER,
        )
    BreakerDebugTrace.log(
        mapOf(
            "isAllSegment" to vm.isAllSegmentSelected(),
            "isFollowingSegment" to vm.isFollowingSegmentSelected(),
            "breakerTypes" to breakerTypes.joinToString(",") { it.name.lowercase() },
            "heroStatesCount" to list.size,
        ),
    )
    // Activities indexed by LTK id, built once outside the item content.
    val activitiesById =
        vm.activitiesFetcher.state.items.associateBy {
            (it.item.value as ExactSimilarProductsVM).ltkWithPublisher.ltk.id
        }
    items(
        count = list.size,
        key = { index ->
            staggeredItemKey(
                index,
                list.getOrNull(index)?.ltkHeroImageState?.value?.ltkWithPublisher?.value?.ltk?.id,
            )
        },
        span = { StaggeredGridItemSpan.FullLine },
    ) { index ->
        val breaker = scheduler?.nextForIndex(index, list.size)
        AnimatedVisibility(
            visible = list.isNotEmpty(),
            enter = slideInVert(delayMillis = 500),
        ) {
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .UiTracking(
                            testTag = "activities_list_hero_image_$index",
                            objectType = "Image",
                            eventContext = "LtkHeroImage",
                            screenName = "FollowingScreen",
                            itemIndex = index,
                        ),
            ) {
                HeroItemAndBreaker(
                    viewModel = vm,
                    activitiesById = activitiesById,
                    breaker = breaker,
                    index = index,
                    itemCount = list.size,
                    showAllBreakers = showAllHomeFeedBreakersDebug,
                    breakerOrder = iosOrder,
                    storeSlug = segmentKey,
                )
            }
        }
    }
}
