/*
 * Renders a brand's profile page. The entry effect fetches the brand, and the loader shows until
 * the VM says the reveal content is ready. After that, the effect marks the reveal complete and
 * the page is laid out as top bar, follower avatars, tabs and a paged post grid. The tabs and the
 * pager share viewModel.pagerState: a tab tap scrolls the pager, and a swipe recolours the tabs.
 * Each pager page keeps its own grid state and runs its own load-more loop against the brand's
 * post cursor.
 */
package com.cyrorio.liketoknowit.compose.brands.brandprofile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.brands.ShowTopBar
import com.cyrorio.liketoknowit.compose.brands.followedby.ShowAvatar
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandProfileVM
import com.cyrorio.liketoknowit.compose.brands.viewmodels.fetchBrandOnEntry
import com.cyrorio.liketoknowit.compose.ltkheroimage.HeroImageComposable
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.LoaderComposable
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

/**
 * A brand's page: top bar, the avatars of followers, and the all posts and video posts tabs of
 * [viewModel]. The loader shows while the first page is fetched.
 */
@Composable
fun BrandProfileScreen(viewModel: BrandProfileVM) {
    LaunchedEffect(viewModel.showThisBrandIdOnEntry.value) {
        // the first open loads the brand and points its Follow pill at it; a later open refreshes as fetchData decides
        if (viewModel.brand.value.id == null) fetchBrandOnEntry(viewModel) else BrandProfileVM.fetchData(viewModel)
    }
    // The early return skips everything below, including the reveal effect. That effect therefore
    // first runs only once the content is ready, and it starts again if the screen leaves the
    // loader state and comes back.
    if (!viewModel.isInitialBrandProfileRevealContentReady()) {
        LoaderComposable(viewModel.loader, viewModel.loadingState.isLoading())
        return
    }
    LaunchedEffect(Unit) {
        viewModel.markInitialBrandProfileRevealComplete()
    }
    Column(modifier = Modifier.fillMaxSize()) {
        ShowTopBar(
            brand = viewModel.brand.value,
            followingState = viewModel.followingInteractionPillState,
            profileState = viewModel.profileState,
        )
        BrandFollowedByAvatars(viewModel)
        BrandProfileTabs(viewModel)
        BrandProfileFeed(viewModel)
    }
}

/**
 * Shows a row of follower avatars, or nothing when no follower has an avatar.
 */
@Composable
private fun BrandFollowedByAvatars(viewModel: BrandProfileVM) {
    if (viewModel.consumerProfilesWithAvatar.isEmpty()) return
    // The -8dp spacing overlaps each avatar with the one before it.
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy((-8).dp),
    ) {
        items(viewModel.consumerProfilesWithAvatar.size) { index ->
            val profile = viewModel.consumerProfilesWithAvatar[index]
            // Each value is wrapped in a MutableState remembered on that value, so the wrapper is
            // rebuilt only when the url or name changes. A null display name shows as empty.
            ShowAvatar(
                remember(profile.avatarUrl) { mutableStateOf(profile.avatarUrl) },
                remember(profile.displayName) { mutableStateOf(profile.displayName.orEmpty()) },
                size = 28.dp,
            )
        }
    }
}

/**
 * Tab labels whose list index matches the pager page: 0 for posts, 1 for videos.
 */
@Composable
private fun BrandProfileTabs(viewModel: BrandProfileVM) {
    val coroutineScope = rememberCoroutineScope()
    val titles = listOf(stringResource(R.string.posts), stringResource(R.string.videos))
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        // The current page's label is drawn strong and the other weak. A tap animates the shared
        // pager to that index in a scope tied to this composable.
        titles.forEachIndexed { index, title ->
            Text(
                text = title,
                style = RunwayTypography.heading4,
                color = if (viewModel.pagerState.currentPage == index) TextColors.stronger else TextColors.weaker,
                modifier = Modifier
                    .weight(1f)
                    .clickable { coroutineScope.launch { viewModel.pagerState.animateScrollToPage(index) } },
            )
        }
    }
}

/**
 * A pager of post grids with one page per tab. Each page fetches more posts when its grid is
 * scrolled to the end.
 */
@Composable
private fun BrandProfileFeed(viewModel: BrandProfileVM) {
    // Runs again on every page change. It keeps isShowingPosts in step with the tab, and it
    // fetches the first posts once the brand id is known and none are loaded yet.
    LaunchedEffect(viewModel.pagerState.currentPage) {
        viewModel.isShowingPosts.value = viewModel.pagerState.currentPage == BrandProfileVM.ALL_POSTS
        if (viewModel.postsV3Posts.isEmpty() && viewModel.brand.value.id != null) {
            viewModel.fetchPostsForBrand()
        }
    }
    // Each page picks its own grid state, so switching tabs keeps each grid's scroll position.
    HorizontalPager(state = viewModel.pagerState, modifier = Modifier.fillMaxSize()) { page ->
        val gridState = if (page == BrandProfileVM.ALL_POSTS) {
            viewModel.allGridState.value
        } else {
            viewModel.videoGridState.value
        }
        // The loop restarts only if the page's grid state object changes.
        LaunchedEffect(gridState) {
            // Loads the next page when the end of the grid is reached and the tab has more.
            snapshotFlow { gridState.isScrolledToEnd() && !gridState.isScrollInProgress }
                .filter { it }
                .collect {
                    // Fetches only while the cursor says more pages exist and no fetch is running.
                    // snapshotFlow emits only when the value changes, so one arrival at the end
                    // triggers one fetch. New items make the grid no longer end-scrolled, which
                    // re-arms the loop.
                    if (viewModel.brandPostsCursor != null && !viewModel.loadingState.isLoading.value) {
                        viewModel.fetchPostsForBrand()
                    }
                }
        }
        // A page with no entry in postList shows an empty grid.
        val posts = viewModel.postList.getOrNull(page)?.value?.postsV3Posts?.toList().orEmpty()
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            // Three equal columns. For example, 390dp of width gives 130dp cells, which also size
            // each hero image.
            val cellWidth = maxWidth / 3
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                state = gridState,
                modifier = Modifier.fillMaxSize(),
            ) {
                // Posts with an id are keyed by that id, so item state survives new pages. Posts
                // without one fall back to their index.
                items(posts.size, key = { index -> posts[index].id ?: index }) { index ->
                    val post = posts[index]
                    // A product LTK, once loaded for this post, replaces the one derived from the
                    // post.
                    val productLtk = viewModel.productLtks[post.id]?.value
                    // Rebuilt when the post, cell width or product LTK changes. autoCollapse =
                    // false gives the grid's fixed-width style.
                    val heroState = remember(post, cellWidth, productLtk) {
                        createLtkHeroImageState(
                            productLtk, post, index, cellWidth, autoCollapse = false
                        )
                    }
                    HeroImageComposable(heroState)
                }
            }
        }
    }
}

/**
 * True when the last visible item is the last item. For example, with 30 items and item 29 visible
 * it returns true. An empty grid has no visible items, so it returns false.
 */
private fun LazyGridState.isScrolledToEnd(): Boolean {
    val lastVisible = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: return false
    return lastVisible >= layoutInfo.totalItemsCount - 1
}
