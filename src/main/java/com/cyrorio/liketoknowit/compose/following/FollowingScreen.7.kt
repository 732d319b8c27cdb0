package com.cyrorio.liketoknowit.compose.following

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridScope
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import com.cyrorio.liketoknowit.compose.brands.brandbreaker.BrandBreakerComposable
import com.cyrorio.liketoknowit.compose.following.viewmodels.FollowingScreenVM
import com.cyrorio.liketoknowit.compose.lazystaggered.staggeredItemKey
import com.cyrorio.liketoknowit.compose.navigation.entryproviders.slideInVert
import com.cyrorio.liketoknowit.compose.posts.FetchPosts
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * This is file-level state, so every call to these builders shares the same three flags. Top gates
 * the first posts, middle the breaker and bottom the posts after it.
 */
private val gridTopReady: MutableState<Boolean> = mutableStateOf(false)
private val gridMiddleReady: MutableState<Boolean> = mutableStateOf(false)
private val gridBottomReady: MutableState<Boolean> = mutableStateOf(false)

/**
 * A null brandBreakerIndex, or one at or past posts.size, gives a plain grid with no breaker. With
 * index 4 and 10 posts, you get posts 0 to 3, then the breaker, then 6 posts numbered 4 to 9.
 */
private fun activitiesGridContent(
    vm: FollowingScreenVM,
    posts: List<FetchPosts.PostState>,
    brandBreakerIndex: Int?
): LazyStaggeredGridScope.() -> Unit =
    if (brandBreakerIndex != null && brandBreakerIndex < posts.size) {
        {
            items(count = brandBreakerIndex) { index ->
                AnimatedVisibility(
                    visible = gridTopReady.value,
                    modifier = Modifier.UiTracking(
                        "activities_grid_thumbnail_$index",
                        componentType = "Image",
                        componentName = "LtkHeroImageThumbnail",
                        screenName = "FollowersScreen",
                        position = index
                    ),
                    enter = slideInVert(500)
                ) {
                    ActivitiesGridComposable(vm, index)
                }
            }
            // FullLine makes the breaker span every column instead of taking one staggered cell.
            item(span = StaggeredGridItemSpan.FullLine) {
                AnimatedVisibility(
                    visible = gridMiddleReady.value,
                    enter = slideInVert(500)
                ) {
                    BrandBreakerComposable(vm.brandBreakerState)
                }
            }
            // Items after the brand breaker continue the post indices from brandBreakerIndex
            items(
                count = posts.size - brandBreakerIndex,
                key = { index ->
                    val postIndex = index + brandBreakerIndex
                    staggeredItemKey(
                        postIndex,
                        posts.getOrNull(postIndex)?.ltkHeroImageState?.value?.ltkWithPublisher?.value?.ltk?.id
                    )
                }
            ) { index ->
                val postIndex = index + brandBreakerIndex
                // Tracking ids and positions use the post index, not the local item index, so they
                // match the plain layout's numbering.
                AnimatedVisibility(
                    visible = gridBottomReady.value,
                    modifier = Modifier.UiTracking(
                        "activities_grid_thumbnail_$postIndex",
                        componentType = "Image",
                        componentName = "LtkHeroImageThumbnail",
                        screenName = "FollowersScreen",
                        position = postIndex
                    ),
                    enter = slideInVert(500)
                ) {
                    ActivitiesGridComposable(vm, postIndex)
                }
            }
        }
    } else {
        {
            items(
                count = posts.size,
                key = { index ->
                    staggeredItemKey(
                        index,
                        posts.getOrNull(index)?.ltkHeroImageState?.value?.ltkWithPublisher?.value?.ltk?.id
                    )
                }
            ) { index ->
                AnimatedVisibility(
                    visible = gridTopReady.value,
                    enter = slideInVert(500),
                    modifier = Modifier.UiTracking(
                        "activities_grid_thumbnail_$index",
                        componentType = "Image",
                        componentName = "LtkHeroImageThumbnail",
                        screenName = "FollowersScreen",
                        position = index
                    )
                ) {
                    ActivitiesGridComposable(vm, index)
                }
            }
        }
    }

private fun LazyStaggeredGridScope.homeContinuationLoadingCue(state: FollowingScreenVM) {
    // This full-width item is always added, even while isLoading is false; only its content is
    // hidden.
    item(span = StaggeredGridItemSpan.FullLine) {
        // Show the cue only while more activities are loading below already visible items
        val isLoading = !state.isRefresh.value &&
            state.activitiesFetcher.isFetching.value &&
            state.activitiesFetcher.state.isVisible.value &&
            state.activitiesFetcher.state.items.isNotEmpty()
        // The loader flags are written only after a composition succeeds, and again on each
        // recomposition, so the shared loader state follows isLoading.
        SideEffect {
            state.staticLoaderState.isLoaderVisible.value = isLoading
            state.staticLoaderState.isPlaying.value = isLoading
        }
        AnimatedVisibility(visible = isLoading) {
            StaticLoader(state.staticLoaderState)
        }
    }
}
