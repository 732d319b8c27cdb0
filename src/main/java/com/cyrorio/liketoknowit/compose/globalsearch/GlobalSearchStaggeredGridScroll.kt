package com.cyrorio.liketoknowit.compose.globalsearch

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

/** Number of posts shown before the breaker while it has not been used. */
const val GLOBAL_SEARCH_BREAKER_INITIAL_POSITION: Int = 2

/** Number of posts shown before the breaker once it has been used. */
const val GLOBAL_SEARCH_BREAKER_USED_POSITION: Int = 10

/** Minimum post count before AI breaker is allowed into the grid. */
const val GLOBAL_SEARCH_AI_BREAKER_POST_THRESHOLD: Int = 24

@Composable
fun GlobalSearchClampStaggeredScrollEffect(
    gridState: LazyStaggeredGridState,
    lazyItemCount: Int,
) {
    // Reruns whenever the item count changes, so a shrinking result set pulls the scroll position
    // back into range.
    LaunchedEffect(lazyItemCount) {
        // Kept at 0 or above so an empty grid never asks to scroll to -1.
        val maxIndex = (lazyItemCount - 1).coerceAtLeast(0)
        if (gridState.firstVisibleItemIndex > maxIndex) {
            gridState.scrollToItem(maxIndex)
        }
    }
}

/**
 * Lazy item count for the top results staggered grid (creators + header + optional breaker + posts).
 */
fun globalSearchTopResultsLazyItemCount(
    showCreatorCarousel: Boolean,
    creatorCount: Int,
    postCount: Int,
    query: String,
    breakerUsed: Boolean,
): Int {
    var c = 0
    // Two items: the creator carousel and its section.
    if (showCreatorCarousel && creatorCount > 0) c += 2
    if (postCount <= 0) return c

    // Header for the posts.
    c += 1
    val canBreaker = postCount >= GLOBAL_SEARCH_AI_BREAKER_POST_THRESHOLD &&
        query.isNotEmpty()
    val limit = if (breakerUsed) {
        GLOBAL_SEARCH_BREAKER_USED_POSITION
    } else {
        GLOBAL_SEARCH_BREAKER_INITIAL_POSITION
    }
    // Example: 30 posts, query set, breaker unused gives 2 posts, the breaker, then 28 more.
    val safeLimit = if (canBreaker) limit.coerceAtMost(postCount) else postCount
    c += safeLimit
    if (canBreaker) c += 1
    // Posts left after the breaker; the total always counts every post once.
    if (safeLimit < postCount) c += postCount - safeLimit
    return c
}

fun globalSearchPostsTabLazyItemCount(postCount: Int): Int = postCount.coerceAtLeast(0)
