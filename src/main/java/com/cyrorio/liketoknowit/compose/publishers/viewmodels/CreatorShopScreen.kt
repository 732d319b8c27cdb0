/*
 * Lays out a creator's shop from CreatorShopVM and drives its loading and paging. The screen
 * fetches initial data per creator id and shows a skeleton until the creator and the content are
 * ready, then marks the reveal complete. The tab row and the pager share vm.pagerState: a tab tap
 * scrolls the pager, and the pager's current page sets the selected tab, the showing flags and the
 * per-tab fetch. Each page's grid state feeds a scroll-to-end flow that the pagination collector
 * handles.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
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
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import coil.compose.rememberAsyncImagePainter
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.brands.brandprofile.createLtkHeroImageState
import com.cyrorio.liketoknowit.compose.collections.collectionscarousel.CollectionsCarouselComposable
import com.cyrorio.liketoknowit.compose.ltkheroimage.HeroImageComposable
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.utilities.StringUtils
import kotlinx.coroutines.launch
import models.PostV3

/**
 * The creator's shop: top bar, product set and gift guide carousels, and the posts, videos and
 * products tabs of [vm]. A skeleton shows until the first content has arrived.
 */
@Composable
fun CreatorShopScreen(vm: CreatorShopVM) {
    // Passed to fetchInitialData in the effect below.
    val owner = LocalLifecycleOwner.current
    // Keyed on the creator id, so it runs on first composition and again when the id changes, not
    // on every recomposition.
    LaunchedEffect(vm.creatorId.value) {
        vm.fetchInitialData(owner)
    }
    val publisher = vm.creator.value
    // Returning early keeps everything below, including the reveal effect, out of composition
    // while the skeleton shows.
    if (publisher == null || !vm.isInitialCreatorShopRevealContentReady()) {
        CreatorShopSkeleton(Modifier.fillMaxSize())
        return
    }
    // Keyed on Unit, so it runs once each time the content enters composition, which is the first
    // frame it is shown.
    LaunchedEffect(Unit) {
        vm.markInitialCreatorShopRevealComplete()
    }
    Column(modifier = Modifier.fillMaxSize()) {
        ShowTopBar(
            publisher = publisher,
            followingState = vm.followingInteractionPillState,
            profileState = vm.profileState,
            isOwnShop = vm.isOwnShop,
            onEditClick = { ScreenNavigation.showEditProfileScreen(vm.creatorId.value) },
            onBack = { Backstack.onAppBack() },
        )
        // Shown only when statistics with a count exist; the count's Int value picks the plural
        // form, and its string is the number shown.
        vm.followersStatistics.value?.followersCount?.let { count ->
            Text(
                text = pluralStringResource(R.plurals.followers_count, count.toInt(), count.toString()),
                style = RunwayTypography.body2,
                modifier = Modifier.padding(horizontal = 16.dp),
            )
        }
        // Sets, tabs and feed stack in this order under the top bar.
        CreatorShopSets(vm)
        CreatorShopTabs(vm)
        CreatorShopFeed(vm)
    }
}

@Composable
private fun CreatorShopSets(vm: CreatorShopVM) {
    val owner = LocalLifecycleOwner.current
    val coroutineScope = rememberCoroutineScope()
    if (vm.productSets.isNotEmpty()) {
        // Keyed on a snapshot copy of the list, so the content is rebuilt only when the sets'
        // contents change, not on each recomposition.
        val content = remember(vm.productSets.toList()) {
            ProductSetsCarouselItemContent(vm.productSets.toList(), coroutineScope, vm, owner)
        }
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Each cell calls the shared content with this item scope and the index.
            items(vm.productSets.size) { index ->
                with(content) { invoke(index) }
            }
        }
    }
    // The collections carousel is drawn only when it has collections.
    if (vm.collectionsCarouselVM.collections.isNotEmpty()) {
        CollectionsCarouselComposable(vm.collectionsCarouselVM)
    }
    if (vm.giftGuides.isNotEmpty()) {
        // Remembered the same way as the product sets.
        val content = remember(vm.giftGuides.toList()) {
            GiftGuidesItemContent(vm.giftGuides.toList(), coroutineScope, vm, owner)
        }
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            items(vm.giftGuides.size) { index ->
                content(this, index)
            }
        }
    }
}

@Composable
private fun CreatorShopTabs(vm: CreatorShopVM) {
    val coroutineScope = rememberCoroutineScope()
    // Titles must stay in pager page order, since a tap scrolls the pager to the title's index.
    val titles = listOf(
        stringResource(R.string.posts),
        stringResource(R.string.videos),
        stringResource(R.string.consumer_profile_subtab_products),
    )
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        // The highlight follows selectedTabIndex, which CreatorShopFeed sets from the pager, so it
        // changes when the page does rather than on the tap itself; each title takes an equal
        // third of the row.
        titles.forEachIndexed { index, title ->
            Text(
                text = title,
                style = RunwayTypography.heading4,
                color = if (vm.selectedTabIndex.intValue == index) TextColors.stronger else TextColors.weaker,
                modifier = Modifier
                    .weight(1f)
                    .clickable { coroutineScope.launch { vm.pagerState.animateScrollToPage(index) } },
            )
        }
    }
}

@Composable
private fun CreatorShopFeed(vm: CreatorShopVM) {
    // Runs whenever the pager's current page changes: the tab index and the three showing flags
    // follow it, and the videos and products pages fetch their data, while the posts page fetches
    // nothing here.
    LaunchedEffect(vm.pagerState.currentPage) {
        val page = vm.pagerState.currentPage
        vm.selectedTabIndex.intValue = page
        vm.isShowingPosts.value = page == CreatorShopVM.ALL_POSTS
        vm.isShowingVideos.value = page == CreatorShopVM.VIDEO_POSTS
        vm.isShowingProducts.value = page == CreatorShopVM.PRODUCTS
        when (page) {
            CreatorShopVM.VIDEO_POSTS -> vm.fetchVideosTabData()
            CreatorShopVM.PRODUCTS -> vm.fetchProductsTabData()
        }
    }
    HorizontalPager(state = vm.pagerState, modifier = Modifier.fillMaxSize()) { page ->
        val gridState = when (page) {
            // Each page reads its own grid state from vm, so scroll positions are kept across tab
            // switches; any page other than posts or videos uses the product grid state.
            CreatorShopVM.ALL_POSTS -> vm.allGridState.value
            CreatorShopVM.VIDEO_POSTS -> vm.videoGridState.value
            else -> vm.productGridState.value
        }
        // Restarted for each new grid state; snapshotFlow emits the (at end, scrolling) pair
        // whenever either value changes, and the pair passes through the pagination filter flow
        // into the collector for vm.
        LaunchedEffect(gridState) {
            CreatorShopFeedPaginationFilterFlow(
                snapshotFlow { gridState.isScrolledToEnd() to gridState.isScrollInProgress }
            ).collect(CreatorShopFeedPaginationCollector<Unit>(vm))
        }
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            // A third of the available width, matching the three fixed columns: 360 dp gives 120
            // dp cells.
            val cellWidth = maxWidth / 3
            if (page == CreatorShopVM.PRODUCTS) {
                CreatorShopProductsGrid(vm, gridState)
            } else {
                // The posts page shows search results while a post search is on; other pages read
                // postList at their page index.
                val posts: List<PostV3> = if (page == CreatorShopVM.ALL_POSTS && vm.isSearchingPosts) {
                    vm.searchedPostsData.value?.posts.orEmpty()
                } else {
                    // A page index past postList's end, or a null entry, gives an empty grid.
                    vm.postList.getOrNull(page)?.value?.postsV3Posts?.toList().orEmpty()
                }
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    state = gridState,
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // Keys on the post id, falling back to the index when the id is null, so cells
                    // keep their state when posts shift.
                    items(
                        count = posts.size,
                        key = ShowGridItemKey({ index, post: PostV3 -> post.id ?: index }, posts),
                        contentType = ShowGridItemContentType(posts),
                    ) { index ->
                        // the grid cells' own lambda classes can't be called as composable lambdas
                        ShowPost(vm, posts[index], index, cellWidth)
                    }
                }
            }
        }
    }
}

@Composable
private fun CreatorShopProductsGrid(vm: CreatorShopVM, gridState: LazyGridState) {
    // Search results replace the recent products while a product search is on; no data gives an
    // empty grid.
    val data = if (vm.isSearchingProducts) vm.searchedProductsData.value else vm.recentProductsData.value
    val products = data?.products.orEmpty()
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        state = gridState,
        modifier = Modifier.fillMaxSize(),
    ) {
        // One square image with a name and a price per product, in three columns.
        items(products.size) { index ->
            // its name and price from the page's product details
            val details = data?.productDetails?.firstOrNull { it.id == products[index].productDetailsId }
            Column(modifier = Modifier.padding(1.dp)) {
                // A blank or null imageUrl falls back to the first media object whose id the
                // product lists.
                Image(
                    // a post's product has its picture among the page's media objects
                    painter = rememberAsyncImagePainter(
                        products[index].imageUrl?.takeIf { it.isNotBlank() }
                            ?: data?.mediaObjects?.firstOrNull { it.id in products[index].mediaObjectIds }?.mediaCdnUrl
                    ),
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.aspectRatio(1f),
                )
                // No name is shown for a product whose details aren't found.
                details?.name?.let { Text(text = it, style = RunwayTypography.body2) }
                StringUtils.formatCurrency(details)?.let { Text(text = it, style = RunwayTypography.body2) }
            }
        }
    }
}

/** One post cell of the posts and videos grids, [cellWidth] wide. */
@Composable
fun ShowPost(state: CreatorShopVM, post: PostV3, index: Int, cellWidth: Dp) {
    // Null when the post id has no entry.
    val productLtks = state.productLtks[post.id]?.value
    // Remembered per post, cell width and product list, so the hero state is rebuilt only when one
    // of them changes; autoCollapse is off in this grid.
    val heroState = remember(post, cellWidth, productLtks) {
        createLtkHeroImageState(productLtks, post, index, cellWidth, autoCollapse = false)
    }
    HeroImageComposable(heroState)
}

/**
 * True when the last visible item is the last item: with 30 items, a last visible index of 29
 * returns true.
 */
private fun LazyGridState.isScrolledToEnd(): Boolean {
    // An empty grid has no visible items and counts as not at the end.
    val lastVisible = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: return false
    return lastVisible >= layoutInfo.totalItemsCount - 1
}
