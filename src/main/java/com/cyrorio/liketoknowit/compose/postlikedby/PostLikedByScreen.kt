/*
 * Shows the profiles who liked a post, keeping skeleton rows up until an initial reveal completes.
 * The view model starts once per post id. One timer completes the reveal after a short wait once
 * content is ready, and another forces completion after a longer wait.
 */
package com.cyrorio.liketoknowit.compose.postlikedby

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.consumerlist.ConsumerListScreen

import kotlinx.coroutines.delay

/**
 * Content must still be ready after this many milliseconds before the reveal is marked complete.
 */
private const val PostLikedByInitialRevealMinMs = 300L

/**
 * Skeletons show for at most this long, ready or not.
 */
private const val PostLikedByInitialRevealMaxMs = 8_000L

@Composable
fun PostLikedByScreen(vm: PostLikedByVM) {
    val postId = vm.postId
    LaunchedEffect(postId) {
        vm.start()
    }

    val isContentReady = vm.isInitialPostLikedByRevealContentReady()
    // Skeleton rows stay until the initial reveal is complete and the content is ready.
    val shouldShowSkeletonRows = !(vm.isInitialPostLikedByRevealComplete.value && isContentReady)

    LaunchedEffect(isContentReady) {
        if (!isContentReady || vm.isInitialPostLikedByRevealComplete.value) {
            return@LaunchedEffect
        }
        delay(PostLikedByInitialRevealMinMs)
        // Checked again because readiness may have changed during the delay.
        if (vm.isInitialPostLikedByRevealContentReady()) {
            vm.markInitialPostLikedByRevealComplete()
        }
    }

    LaunchedEffect(shouldShowSkeletonRows) {
        if (!shouldShowSkeletonRows) {
            return@LaunchedEffect
        }
        // If the skeleton rows hide first, this effect restarts and returns, which cancels the
        // pending delay.
        delay(PostLikedByInitialRevealMaxMs)
        vm.markInitialPostLikedByRevealComplete()
    }

    ConsumerListScreen(
        trackingName = "PostLikedByScreen",
        titleRes = R.string.liked_by,
        emptyStateRes = R.string.liked_by_empty,
        profiles = vm.likers,
        onEndReached = { vm.loadMore() },
        isInitialLoading = shouldShowSkeletonRows,
    )
}
