package com.cyrorio.liketoknowit.video.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.navigation.LocalLtkWatchBottomBarrierPadding
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.utilities.relativeDate
import com.cyrorio.liketoknowit.video.viewmodels.LTKVideoPlayerVM
import com.cyrorio.liketoknowit.video.viewmodels.SwipeVideoFeedViewModel
import models.flows.video.viewmodels.CreatorVideoVM

@Composable
fun FullBleedVideoScreenVVF(
    playerViewModel: LTKVideoPlayerVM,
    svfViewModel: SwipeVideoFeedViewModel,
    currentItem: CreatorVideoVM?,
    isActivePage: Boolean = true,
    suppressStartupThumbnail: Boolean = false
) {
    // The screen is in watch-tab mode only when the referring component is exactly "watch-tab".
    // That mode hides the back chevron and switches to the watch-tab footer.
    val isMyLTKWatchTab = svfViewModel.referringComponent == "watch-tab"
    // This is read from the composition, and only the watch-tab footer uses it. It lifts that
    // footer above the bottom barrier.
    val bottomBarrierPadding = LocalLtkWatchBottomBarrierPadding.current
    // A Box draws its children in order, so the chevron and footer declared after the video are
    // drawn on top of it.
    Box(
        modifier = Modifier
            .UiTracking(
                "full_bleed_video_vvf",
                category = "Video",
                elementType = "Screen",
                componentName = "FullBleedVideoScreenVVF"
            )
            .fillMaxSize()
    ) {
        BoxWithConstraints(
            modifier = Modifier.fillMaxSize()
        ) {
            // When currentItem is null, no player is composed. The chevron and the footer still
            // render, with empty name and date text.
            currentItem?.let {
                FullBleedVideoScreen(
                    vm = playerViewModel,
                    currentItem = it,
                    isActivePage = isActivePage,
                    suppressStartupThumbnail = suppressStartupThumbnail
                )
            }
        }

        // Back chevron
        if (!isMyLTKWatchTab) {
            // The top safe-drawing inset is applied before the 24dp start padding. This keeps the
            // chevron clear of the status bar or cutout.
            Image(
                painter = painterResource(id = R.drawable.ic_baseline_arrow_back_ios_24),
                contentDescription = stringResource(id = R.string.back),
                modifier = Modifier
                    .UiTracking(
                        "img_nav_close",
                        category = "Clickable",
                        elementType = "ClickableImage",
                        componentName = "VideoScreen"
                    )
                    .align(Alignment.TopStart)
                    .padding(
                        WindowInsets.safeDrawing
                            .only(WindowInsetsSides.Top)
                            .asPaddingValues()
                    )
                    .padding(start = 24.dp)
                    .clickable {
                        // Tapping the chevron does not navigate directly. It sends BackToCollector
                        // to the feed view model.
                        svfViewModel.handleAction(SwipeVideoFeedViewModel.VideoFeedAction.BackToCollector)
                    }
            )
        }

        // Footer overlay
        if (isMyLTKWatchTab) {
            // --- My LTK Watch full-bleed footer ---
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(bottom = bottomBarrierPadding + 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // A missing publish date or display name becomes an empty string. The caption
                // stays nullable.
                val publishedAt = currentItem?.post?.publishedAt.orEmpty()
                val displayName = currentItem?.profile?.displayName ?: ""
                val relative = relativeDate(publishedAt)
                val caption = currentItem?.post?.caption

                // Only the watch-tab footer is left-aligned, turns on the LED indicator and adds
                // the trailing action row.
                VideoFooterOverlay(
                    displayName,
                    relative,
                    caption,
                    currentItem,
                    svfViewModel,
                    playerViewModel,
                    true,
                    enableLedIndicator = true,
                    isLeftAligned = true,
                    trailingContent = {
                        WatchTabFooterActions(
                            currentItem = currentItem,
                            svfViewModel = svfViewModel,
                            isActivePage = isActivePage
                        )
                    },
                    isActivePage = isActivePage
                )
            }
        } else {
            // --- Standard full-bleed footer ---
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                val publishedAt = currentItem?.post?.publishedAt.orEmpty()
                val displayName = currentItem?.profile?.displayName ?: ""
                val relative = relativeDate(publishedAt)
                val caption = currentItem?.post?.caption

                VideoFooterOverlay(
                    displayName,
                    relative,
                    caption,
                    currentItem,
                    svfViewModel,
                    playerViewModel,
                    true,
                    enableLedIndicator = false,
                    isLeftAligned = false,
                    isActivePage = isActivePage
                )

                // The progress bar appears only when the player view model already holds an
                // ExoPlayer. The watch-tab footer never shows it.
                playerViewModel.exoPlayer?.let { exoPlayer ->
                    VideoProgressIndicator(
                        exoPlayer = exoPlayer,
                        modifier = Modifier.padding(horizontal = 16.dp)
                    )
                }
            }
        }
    }
}
