/*
 * Renders global-search posts from a plain list as a two-column lazy staggered grid, after
 * removing duplicate LTK ids, with an optional full-width header above the posts. Two coroutine
 * effects watch the grid's layout through snapshotFlow. One calls onNearEnd as the last visible
 * item comes within a few items of the end. The other sends the visible posts' video URLs to the
 * preload manager under the "global-search" tag. Hiding the keyboard on scroll is optional and
 * done by a nested-scroll observer.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.compose.favoriteposts.GlobalSearchGridTapContext
import com.cyrorio.liketoknowit.compose.favoriteposts.StaggeredGridLtkItemInPostsComposable
import com.cyrorio.liketoknowit.compose.lazystaggered.distinctByLtkId
import com.cyrorio.liketoknowit.compose.lazystaggered.staggeredItemKey
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.video.listplayers.maxScrollFlingBehavior
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.video.cache.LtkVideoPreloadManager

import kotlin.math.abs

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter

/**
 * Post grid for global search, built from a plain list (not LazyPagingItems).
 */
@Composable
fun GlobalSearchPostStaggeredGrid(
    posts: List<LtkWithPublisher>,
    lazyStaggeredGridState: LazyStaggeredGridState,
    followPublisherDelegate: FollowPublisherDelegate,
    globalSearchTapContext: GlobalSearchGridTapContext,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(horizontal = 6.dp, vertical = 4.dp),
    onNearEnd: () -> Unit = {},
    /** Dismiss the keyboard when the user scrolls the grid. */
    hideSoftInputOnUserScroll: Boolean = false,
    headerContent: (@Composable () -> Unit)? = null
) {
    // An empty list renders nothing and returns before any remembered state or effect is created.
    if (posts.isEmpty()) return
    // Deduplication runs again only when posts stops being equal to the previous list, not on
    // every recomposition.
    val dedupedPosts = remember(posts) { posts.distinctByLtkId() }
    // The clamp effect gets a count derived from the deduplicated size, so duplicates dropped
    // above don't inflate it.
    val lazyItemCount = globalSearchPostsTabLazyItemCount(dedupedPosts.size)

    GlobalSearchClampStaggeredScrollEffect(lazyStaggeredGridState, lazyItemCount)
    val context = LocalContext.current

    // The connection is remembered once, and it captures the context from the first composition.
    val scrollModifier = if (hideSoftInputOnUserScroll) {
        val nestedScrollConnection = remember {
            object : NestedScrollConnection {
                override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                    // Only direct user scrolls larger than 5 px vertically hide the keyboard, so
                    // small jitters and non-user sources leave it open.
                    if (source == NestedScrollSource.UserInput && abs(available.y) > 5f) {
                        UIUtilities.hideSoftInputForView(context)
                    }
                    // Returning Offset.Zero consumes nothing, so the grid still receives the full
                    // scroll delta.
                    return Offset.Zero
                }
            }
        }
        Modifier.nestedScroll(nestedScrollConnection)
    } else {
        Modifier
    }

    // Keying on the list size restarts the flow when more posts arrive, so onNearEnd can fire
    // again for the new end.
    LaunchedEffect(lazyStaggeredGridState, dedupedPosts.size) {
        snapshotFlow {
            val layoutInfo = lazyStaggeredGridState.layoutInfo
            val lastVisible = layoutInfo.visibleItemsInfo.lastOrNull()
            val lastIndex = lastVisible?.index ?: 0
            val totalItems = layoutInfo.totalItemsCount
            // For example, with 20 items in the layout, index 16 or later counts as near the end;
            // an empty layout never does.
            totalItems > 0 && lastIndex >= totalItems - 4
        }
            .distinctUntilChanged()
            .filter { it }
            .collect {
                onNearEnd()
            }
    }

    LaunchedEffect(lazyStaggeredGridState, dedupedPosts) {
        snapshotFlow {
            // Emits the indices of the visible items whenever the layout changes, and each
            // collected list is handled in turn.
            lazyStaggeredGridState.layoutInfo.visibleItemsInfo.map { it.index }
        }.collect { indices ->
            if (indices.isEmpty()) return@collect
            // getOrNull drops indices past the post list, and only the first non-blank video URL
            // of each post is kept.
            val visibleVideoUrls = indices.mapNotNull { index ->
                dedupedPosts.getOrNull(index)
                    ?.mediaObjects
                    ?.firstOrNull { it.type == "video" }
                    ?.mediaCdnUrl
                    ?.takeIf { it.isNotBlank() }
            }
            LtkVideoPreloadManager.announceVisibleUrls(context, "global-search", visibleVideoUrls)
        }
    }

    LazyVerticalStaggeredGrid(
        columns = StaggeredGridCells.Fixed(2),
        modifier = modifier
            .fillMaxSize()
            .then(scrollModifier),
        state = lazyStaggeredGridState,
        contentPadding = contentPadding,
        flingBehavior = maxScrollFlingBehavior(),
    ) {
        // The header takes a fixed key and spans both columns.
        if (headerContent != null) {
            item(
                key = "grid_header",
                span = StaggeredGridItemSpan.FullLine
            ) {
                headerContent()
            }
        }
        // Each item key is built from its position and its LTK id, which the deduplication above
        // keeps distinct.
        items(
            count = dedupedPosts.size,
            key = { index -> staggeredItemKey(index, dedupedPosts[index].ltk.id) }
        ) { index ->
            val ltkWithPublisher = dedupedPosts[index]
            StaggeredGridLtkItemInPostsComposable(
                ltkWithPublisher = ltkWithPublisher,
                index = index,
                followPublisherDelegate = followPublisherDelegate,
                globalSearchTapContext = globalSearchTapContext
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun GlobalSearchPostStaggeredGridPlaceholderPreview() {
    // The preview renders only an empty theme, with no grid content.
    LtkTheme {
    }
}
