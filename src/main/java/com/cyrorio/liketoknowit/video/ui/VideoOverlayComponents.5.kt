package com.cyrorio.liketoknowit.video.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galnerel.runway.foundations.RunwayTypography
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.video.viewmodels.LTKVideoPlayerVM
import com.cyrorio.liketoknowit.video.viewmodels.SwipeVideoFeedViewModel
import models.flows.video.viewmodels.CreatorVideoVM

/**
 * Footer shown over a video: caption, subtitles, author header, interaction bar and the
 * product entry points.
 */
@Composable
fun VideoFooterOverlay(
    displayName: String,
    timeSincePosted: String,
    caption: String?,
    currentItem: CreatorVideoVM?,
    svfViewModel: SwipeVideoFeedViewModel,
    playerVM: LTKVideoPlayerVM,
    showPostHeader: Boolean,
    modifier: Modifier = Modifier,
    /** When true, no interaction bar is shown at the end of the caption row. */
    excludeTrailingInteractionBar: Boolean = false,
    /** Shows the progress indicator and [WatchShopThisPostCta] instead of the product overlay. */
    showWatchShopThisPostCta: Boolean = false,
    /** Optional content placed in the caption row, after the more/less toggle. */
    watchTrailingRail: (@Composable () -> Unit)? = null,
    isActivePage: Boolean = true,

) {
    // Kept as a State object rather than delegated, because it is passed to onShowMoreCaptionClick
    // and used as a remember key below.
    val showMoreState = svfViewModel.showMoreCaption.collectAsStateWithLifecycle()
    val showVideoSubtitles by svfViewModel.soundBottomSheetState.showVideoSubtitles.collectAsStateWithLifecycle()
    val soundBottomSheetState = svfViewModel.soundBottomSheetState
    // Kept as a State object so isProductsHidden can read it in both the CTA branch and the
    // product overlay branch.
    val hideProductsState = soundBottomSheetState.hideVideoProducts.collectAsStateWithLifecycle()
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 0.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom
        ) {
            // The weight makes the caption column take the leftover width, so the toggle, the rail
            // and the interaction bar keep their own widths at the end of the row.
            Box(modifier = Modifier.weight(1f)) {
                Column(
                    modifier = Modifier.padding(),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Subtitle overlay - show only if toggled ON
                    val subtitle = currentItem?.subtitle?.collectAsState("")?.value ?: ""
                    // The subtitle flow is collected above even while subtitles are off. Nothing
                    // is drawn until exoPlayer is non-null.
                    if (showVideoSubtitles) {
                        playerVM.exoPlayer?.let { SubtitleOverlay(exoPlayer = it, subtitle = subtitle) }
                    }

                    // Post author row
                    if (showPostHeader) {
                        currentItem?.let {
                            ShowPostAuthorOverlay(
                                item = it,
                                isCreator = true,
                            )
                        }
                    }
                    caption?.let { nonNullCaption ->
                        VideoPostCaption(
                            rememberUpdatedState(SwipeVideoFeedViewModel.linkifyHashTags(nonNullCaption.trim('\n'))).value,
                            svfViewModel.showMoreCaption,
                        )
                    }
                }
            }
            // An empty caption still composes VideoPostCaption above but gets no toggle. A caption
            // of only newlines passes this check, because the check runs on the untrimmed text.
            if (!caption.isNullOrEmpty()) {
                val moreLess = if (showMoreState.value) R.string.less else R.string.more
                // Keyed on the state and the VM so the same click lambda is reused across
                // recompositions.
                val onMoreClick = remember(showMoreState, svfViewModel) {
                    { onShowMoreCaptionClick(showMoreState, svfViewModel) }
                }
                Text(
                    text = stringResource(id = moreLess),
                    modifier = Modifier
                        .UiTracking(
                            id = "txt_expand_caption_more_less",
                            type = "Clickable",
                            subtype = "ClickableText",
                        )
                        .padding(horizontal = 12.dp, vertical = 0.dp)
                        .clickable(onClick = onMoreClick),
                    color = Color.White,
                    style = RunwayTypography.subtitle3,
                )
            }
            // Trailing rail content, placed after the more/less toggle.
            watchTrailingRail?.invoke()
            if (!excludeTrailingInteractionBar) {
                // The spacer is added only with the bar, so excluding the bar leaves no trailing
                // gap.
                Spacer(modifier = Modifier.width(24.dp))
                currentItem?.let {
                    Box {
                        ShowInteractionBar(
                            item = it,
                            soundBottomSheetState = svfViewModel.soundBottomSheetState,
                            pageIsActive = isActivePage
                        )
                    }
                }
            }
        }
        // This reruns only when currentItem changes. If exoPlayer is null at that moment, neither
        // subtitles nor products load until the item changes again.
        LaunchedEffect(currentItem) {
            playerVM.exoPlayer?.let { player ->
                currentItem?.let { item ->
                    svfViewModel.loadSubtitle(player, item)
                    // The last argument is true only in the product overlay mode.
                    svfViewModel.loadProducts(item, false, !showWatchShopThisPostCta)
                }
            }
        }

        if (showWatchShopThisPostCta) {
            playerVM.exoPlayer?.let { player ->
                VideoProgressIndicator(
                    exoPlayer = player,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, top = 4.dp, end = 16.dp),
                )
            }
            currentItem?.let { item ->
                val pp = item.post.postProductIds
                // A null or empty product id list shows no shop entry point and registers no sheet
                // effect.
                if (pp != null && pp.isNotEmpty()) {
                    // Keyed on the post id, so the lookup runs once per post rather than on every
                    // recomposition.
                    val ltkWithPublisher = remember(item.post.id) {
                        getLtkWithPublisherForCreatorVideo(item)
                    }
                    // Keyed on the post id, so moving to another post starts with the drawer
                    // closed.
                    val publisherDrawerState = remember(item.post.id) { mutableStateOf(false) }
                    val onShopClick = remember(item, publisherDrawerState) {
                        { onPublisherClick(item, publisherDrawerState) }
                    }
                    if (isActivePage) {
                        // Only the active page registers this effect. Keying on the post id
                        // disposes it and registers it again when the post changes.
                        DisposableEffect(item.post.id) {
                            effectForSheet(
                                soundBottomSheetState = soundBottomSheetState,
                                onPublisherClick = onShopClick,
                                disposableEffectScope = this,
                            )
                        }
                    }
                    Box(modifier = Modifier.padding(horizontal = 16.dp)) {
                        WatchShopThisPostCta(
                            onClick = onShopClick,
                            isVisible = !isProductsHidden(hideProductsState),
                        )
                    }
                    // The drawer is composed only while open, so closing it removes it from
                    // composition.
                    if (isPublisherDrawerOpen(publisherDrawerState)) {
                        val dismissDrawer =
                            remember(publisherDrawerState) { { onDrawerDismiss(publisherDrawerState) } }
                        WatchShopThisPostDrawer(
                            creatorVideoVM = item,
                            ltkWithPublisher = ltkWithPublisher,
                            onDismiss = dismissDrawer,
                        )
                    }
                }
            }
        } else {
            currentItem?.let { item ->
                val pp = item.post.postProductIds
                // The same product id check as the CTA branch, here gating only the publisher
                // effect.
                if (pp != null && pp.isNotEmpty()) {
                    val ltkWithPublisher = remember(item.post.id) {
                        getLtkWithPublisherForCreatorVideo(item)
                    }
                    if (isActivePage) {
                        DisposableEffect(item.post.id) {
                            effectForPublisher(
                                soundBottomSheetState = soundBottomSheetState,
                                creatorVideoVM = item,
                                ltkWithPublisher = ltkWithPublisher,
                                disposableEffectScope = this,
                            )
                        }
                    }
                }
            }
            // The 76dp box is laid out even when currentItem is null; it is then just empty space.
            if (!isProductsHidden(hideProductsState)) {
                Box(
                    modifier = Modifier
                        .height(76.dp)
                        .fillMaxWidth()
                        .padding(start = 16.dp)
                ) {
                    currentItem?.let { item ->
                        ProductOverLay1(
                            item = item,
                            svfViewModel = svfViewModel
                        )
                    }
                }
            }
        }
    }
}
