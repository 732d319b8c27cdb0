/*
 * Renders one post from LtkViewerScreenVM and pages in more of its creator's posts below it. The
 * view model's flows are collected as Compose state, so the watch button, the grid and its loading
 * row recompose as they change. One effect initializes products and loads the first page once per
 * view model. A second effect requests the next page when the grid's last item comes into view and
 * more pages exist. The like label keeps its own state, and opening posts, the profile or a video
 * goes out as MainBus events.
 */
package com.cyrorio.liketoknowit.ltkviewer.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.lazy.staggeredgrid.items
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.products.ShowProductMatrix
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.likes.LikedSource
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.compose.following.PostCaptionComposable
import com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors

/**
 * The post viewer: a bar with back, the creator's name and (when the creator has videos) a watch
 * button; then the post's image with its like toggle and caption, the post's products, and a two-column grid
 * of more posts from the creator that loads its next page when scrolled to the end.
 */
@Composable
fun LtkViewerScreen(
    vm: LtkViewerScreenVM,
    onLikeLtk: (LtkWithPublisher, LikedSource, () -> Unit) -> Unit,
    onUnlikeLtk: (LtkWithPublisher, () -> Unit) -> Unit,
    onBack: () -> Unit,
) {
    // Read here because composition locals cannot be read inside the LaunchedEffect coroutine
    // below, which passes it to initProducts.
    val owner = LocalLifecycleOwner.current
    val moreFromCreator by vm.moreFromCreator.collectAsState()
    val isLoadingMore by vm.isLoadingMore.collectAsState()
    val hasMorePages by vm.hasMorePages.collectAsState()
    val creatorHasVideos by vm.creatorHasVideos.collectAsState()
    // Remembered without a key, so it is seeded once from the view model and then changes only
    // through the like callbacks; a recomposition does not re-read isLiked.
    val isLiked = remember { mutableStateOf(vm.ltkWithPublisher.isLiked) }
    val gridState = rememberLazyStaggeredGridState()
    // derivedStateOf re-evaluates on layout changes but notifies only when the boolean flips. With
    // the two header items and four posts the total is 6, and the end is reached once index 5 is
    // visible; before any layout, 0 >= -1 makes it true.
    val reachedEnd by remember {
        derivedStateOf {
            val last = gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            last >= gridState.layoutInfo.totalItemsCount - 1
        }
    }

    // Keyed on vm, so it runs once per view model and again only if a different one is passed; the
    // three calls run in order in one coroutine.
    LaunchedEffect(vm) {
        vm.initProducts(owner)
        vm.loadMoreFromCreator()
        vm.markInitialLtkViewerRevealComplete()
    }
    // Restarted whenever either key changes: on reaching the end, or when more pages become
    // available while the grid is at the end. Staying at the end with neither key changing
    // requests nothing more.
    LaunchedEffect(reachedEnd, hasMorePages) {
        if (reachedEnd && hasMorePages) vm.loadMoreFromCreator()
    }

    Column(modifier = Modifier.fillMaxSize().background(RunwayColors.baseWhite)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            IconButton(onClick = onBack, modifier = Modifier.UiTracking("btn_ltk_viewer_back")) {
                ComposableSingletonsLtkViewerScreenKt.`lambda$_101233897`()
            }
            Text(
                text = vm.displayName,
                modifier = Modifier.weight(1f),
                color = TextColors.stronger,
                style = RunwayTypography.subtitle2,
                maxLines = 1
            )
            // Shown only while the flow reports videos; a click posts nothing if creatorVideoLtk
            // is still null.
            if (creatorHasVideos) {
                OutlinedButton(
                    onClick = {
                        vm.creatorVideoLtk?.let { MainBus.sBus.post(LtkSelectedEvent(it, playVideo = true)) }
                    },
                    modifier = Modifier.UiTracking("btn_ltk_viewer_watch"),
                    content = ComposableSingletonsLtkViewerScreenKt.`lambda$_412451018`
                )
            }
        }
        LazyVerticalStaggeredGrid(
            columns = StaggeredGridCells.Fixed(2),
            state = gridState,
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalItemSpacing = 8.dp
        ) {
            // The hero, like label and caption form one full-width item and the products form
            // another, so the grid always holds two items ahead of the creator's posts.
            item(span = StaggeredGridItemSpan.FullLine) {
                Column {
                    AsyncImage(
                        model = vm.ltkWithPublisher.ltk.heroImage,
                        contentDescription = vm.ltkWithPublisher.ltk.caption,
                        contentScale = ContentScale.FillWidth,
                        modifier = Modifier.fillMaxWidth().UiTracking("img_ltk_viewer_hero")
                    )
                    // The label and the click branch both read the local flag. The callbacks copy
                    // isLiked back from the view model, so the label shows whatever the model
                    // holds when the caller runs them.
                    Text(
                        text = stringResource(if (isLiked.value) R.string.ltk_viewer_saved else R.string.save),
                        modifier = Modifier
                            .UiTracking("btn_ltk_viewer_like")
                            .clickable {
                                if (isLiked.value) {
                                    onUnlikeLtk(vm.ltkWithPublisher) { isLiked.value = vm.ltkWithPublisher.isLiked }
                                } else {
                                    onLikeLtk(vm.ltkWithPublisher, LikedSource.LTK) { isLiked.value = vm.ltkWithPublisher.isLiked }
                                }
                            }
                            .padding(16.dp),
                        color = TextColors.stronger,
                        style = RunwayTypography.buttonText
                    )
                    // The name opens the creator's profile only when a publisher is attached;
                    // caption taps do nothing.
                    PostCaptionComposable(
                        displayName = vm.displayName,
                        caption = vm.ltkWithPublisher.ltk.caption,
                        onDisplayNameClick = { vm.ltkWithPublisher.publisher?.let { MainBus.sBus.post(PublisherSelectedEvent(it)) } },
                        onCaptionClick = {},
                        modifier = Modifier.padding(horizontal = 16.dp),
                    )
                }
            }
            // The row width is the current screen width in dp, read from LocalConfiguration.
            item(span = StaggeredGridItemSpan.FullLine) {
                ShowProductMatrix(
                    vm = vm.productMatrixVM,
                    titleStartEndPadding = 16.dp,
                    rowStartEndPadding = 16.dp,
                    bottomPadding = 16.dp,
                    isGiftGuide = remember { mutableStateOf(false) },
                    rowWidth = LocalConfiguration.current.screenWidthDp.dp
                )
            }
            // Keyed by post id, so tiles keep their identity across page loads; ids must be unique
            // across all pages, since lazy layouts reject duplicate keys. A tap posts
            // LtkSelectedEvent for that post.
            items(moreFromCreator, key = { it.ltk.id }) { lwp ->
                AsyncImage(
                    model = lwp.ltk.heroImage,
                    contentDescription = lwp.ltk.caption,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .height(240.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .clickable { MainBus.sBus.post(LtkSelectedEvent(lwp)) }
                )
            }
            // A full-width row appended only while a page loads; it also adds one to the item
            // count that reachedEnd compares against.
            if (isLoadingMore) {
                item(span = StaggeredGridItemSpan.FullLine, content = ComposableSingletonsLtkViewerScreenKt.`lambda$_1929778130`)
            }
        }
    }
}
