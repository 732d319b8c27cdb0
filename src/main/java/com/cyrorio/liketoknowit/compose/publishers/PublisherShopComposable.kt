/*
 * Renders a creator's profile page: a large top bar holding the avatar and display name, a header
 * image 300dp tall, and a two-column staggered grid of the creator's posts. The scroll behavior's
 * nested-scroll connection is attached to the scaffold, so scrolling the grid collapses the top
 * bar, and a derived "fully collapsed" flag switches the title colour. Each grid cell looks up its
 * post in the view model's items by index, both to draw its hero image and, when tapped, to post
 * an LtkSelectedEvent on MainBus. Entering the page records an audit-trace mark once.
 */
package com.cyrorio.liketoknowit.compose.publishers

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.material3.LargeTopAppBar
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.following.createLtkHeroImageState
import com.cyrorio.liketoknowit.compose.ltkheroimage.LtkHeroImageComposableItemContent
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.LtkAppVM
import com.cyrorio.liketoknowit.compose.publishers.debug.CreatorAuditTrace
import com.cyrorio.liketoknowit.compose.publishers.viewmodels.PublisherPageVM
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.video.listplayers.maxScrollFlingBehavior
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper
import common.extensions.KotlinExtensions.nullIfBlank
import com.cyrorio.liketoknowit.compose.lazystaggered.staggeredItemKey

/**
 * Height of the top bar once fully collapsed; it is passed to LargeTopAppBar as collapsedHeight.
 */
private val collapsedTopBarHeight = 56.dp
/**
 * Used both as the top bar's expandedHeight and as the header image box height, so the image and
 * the expanded bar match in size.
 */
private val expandedTopBarHeight = 300.dp

@Composable
fun PublisherPage(state: PublisherPageVM) {
    // The Unit key makes this effect run only on the first composition of this page, so
    // recompositions do not record the enter phase again.
    LaunchedEffect(Unit) {
        CreatorAuditTrace.mark(CreatorAuditTrace.Phase.CREATOR_PROFILE_ENTER)
    }
    val lazyStaggeredGridState = rememberLazyStaggeredGridState()
    // With enterAlways, the bar collapses as the grid scrolls down and expands again on any upward
    // scroll, without waiting for the list to reach its top.
    val scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior()
    // Only the boolean is exposed, so readers recompose when the bar reaches or leaves full
    // collapse (fraction exactly 1f), not on every fractional change during a scroll.
    val collapsedFraction by remember {
        derivedStateOf { scrollBehavior.state.collapsedFraction == 1f }
    }

    LtkAppVM.LtkScaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            TopBar(state, scrollBehavior, collapsedFraction)
        },
    ) {
        // A snapshot used for the item count and keys in this composition; the click handler and
        // image cells read state.items directly instead.
        val items = state.items.toList()

        Box(Modifier.height(expandedTopBarHeight)) {

            // Window width in pixels, passed both to the sized-URL helper and to the request size
            // so the image is fetched at screen width.
            val width = LocalWindowInfo.current.containerSize.width
            // Converts 300dp to whole pixels for the request height; for example, at density 3.0
            // this gives 900.
            val height = with(LocalDensity.current) {
                expandedTopBarHeight.toPx().toInt()
            }

            // The request is decoded with Inside scaling to fit within width by height, and the
            // Image then crops it to fill the full width of the box.
            Image(
                painter =
                rememberAsyncImagePainter(
                    model = ImageRequest
                        .Builder(LocalContext.current)
                        .data(NetworkImageHelper.getSizedImageUrl(state.publisher.profile.bgImageUrl ?: "", width))
                        .size(width, height)
                        .build(),
                    contentScale = ContentScale.Inside
                ),
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxWidth()
            )
        }

        // Fixed(2) splits the available width into two columns, so each cell's maxWidth is about
        // half the screen.
        LazyVerticalStaggeredGrid(
            columns = StaggeredGridCells.Fixed(2),
            modifier = Modifier,
            state = lazyStaggeredGridState,
            flingBehavior = maxScrollFlingBehavior(),
            horizontalArrangement = Arrangement.SpaceEvenly,
        ) {
            // The key combines the index with the post id. The id is null when no item exists at
            // that index.
            items(
                items.size,
                key = { i ->
                    staggeredItemKey(
                        i,
                        items.getOrNull(i)?.ltkWithPublisher?.value?.ltk?.id
                    )
                }
            ) { idx ->
                BoxWithConstraints(
                    modifier = Modifier
                        .UiTracking("img_publisher_shop", trackingName = null, trackingClass = "Clickable", trackingComponent = "ClickableBox", trackingSection = "CreatorProfile")
                        .postListModifier(idx, state),
                ) {
                    // maxWidth is the column width from BoxWithConstraints, and it sets how wide
                    // the hero image state is.
                    PublisherPostImage(state, idx, maxWidth)
                }
            }
        }

    }
}

/**
 * The item is looked up at click time, not when composed. If the index is out of range or the post
 * has no value, the click does nothing. Otherwise the event carries the post and its grid index.
 */
@Composable
fun Modifier.postListModifier(index: Int, state: PublisherPageVM): Modifier {
    return clickable {
        state.items.getOrNull(index)?.ltkWithPublisher?.value?.let {
            MainBus.sBus.post(
                LtkSelectedEvent(it, null, false, false, false, null, false, false, false, null, 0, false, false, false, index)
            )
        }
    }
}

/**
 * Title row: avatar at the start, followed by the display name. Colours depend on whether the bar
 * is fully collapsed.
 */
@Composable
private fun TopBar(
    vm: PublisherPageVM,
    scrollBehavior: TopAppBarScrollBehavior,
    collapsed: Boolean,
) {
        LargeTopAppBar(
            title = {
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Column(
                        modifier = Modifier.wrapContentWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // 40dp converted to pixels so the avatar request loads at its display
                        // size.
                        val avatarSize = with(LocalDensity.current) {
                            40.dp.toPx().toInt()
                        }
                        // The same drawable is shown while loading, on error, and when avatarUrl
                        // is null.
                        Image(
                            rememberAsyncImagePainter(
                                ImageRequest.Builder(LocalContext.current)
                                    .data(vm.publisher.profile.avatarUrl)
                                    .size(avatarSize)
                                    .placeholder(R.drawable.av)
                                    .error(R.drawable.av)
                                    .fallback(R.drawable.av)
                                    .build(),
                                contentScale = ContentScale.Inside
                            ),
                            contentDescription = null,
                            modifier = Modifier,
                            contentScale = ContentScale.Crop
                        )
                    }

                    // A null or blank display name falls back to "My Shop".
                    Text(
                        vm.publisher.profile.displayName?.nullIfBlank() ?: "My Shop",
                        textAlign = TextAlign.Start
                    )
                }
            },
            navigationIcon = {}
            ,
            collapsedHeight = collapsedTopBarHeight,
            expandedHeight = expandedTopBarHeight,
            colors = TopAppBarDefaults.mediumTopAppBarColors(
                containerColor = Color.Transparent,
                scrolledContainerColor = Color.White,
                titleContentColor = if (collapsed) Color.Black else Color.Gray
            ),
            scrollBehavior = scrollBehavior,
        )
}

/**
 * Composes nothing if the index is missing from vm.items or its post has no value.
 */
@Composable
private fun PublisherPostImage(
    vm: PublisherPageVM,
    index: Int,
    width: Dp
) {
    val composableItem = vm.items.getOrNull(index)?.ltkWithPublisher?.value ?: return
    val state = createLtkHeroImageState(
        ltkWithPublisher = composableItem,
        width = width,
        index = index
    )

    // The box height comes from the hero image state built for this column width, so each cell's
    // height follows its own image and gives the grid its staggered look.
    Box(modifier = Modifier.height(state.side)) {
        LtkHeroImageComposableItemContent(state).ItemContent()
    }
}
