package com.cyrorio.liketoknowit.video.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.utilities.relativeDate
import com.cyrorio.liketoknowit.video.viewmodels.LTKVideoPlayerVM
import com.cyrorio.liketoknowit.video.viewmodels.SwipeVideoFeedViewModel
import models.flows.video.viewmodels.CreatorVideoVM

@Composable
fun FullBleedVideoScreenHVF(
    playerViewModel: LTKVideoPlayerVM,
    svfViewModel: SwipeVideoFeedViewModel,
    currentItem: CreatorVideoVM?,
    isActivePage: Boolean = true,
    suppressStartupThumbnail: Boolean = false,
) {
    // Use LocalWindowInfo (not LocalConfiguration.current) so the visible size
    // is recomputed whenever the container size changes
    val windowInfo = LocalWindowInfo.current
    val density = LocalDensity.current
    // Keyed on container size and density so the dp pair is recomputed after a resize or density
    // change. For example, 1080x2400 px at density 2.625 gives about 411.4x914.3 dp.
    val (screenWidthDp, screenHeightDp) =
        remember(windowInfo.containerSize, density) {
            val px = windowInfo.containerSize
            Pair(
                with(density) { px.width.toDp() },
                with(density) { px.height.toDp() }
            )
        }

    // Blank strings count as missing. The hero image wins, then the first thumbnail's CDN URL, and
    // the result is null when neither exists.
    val thumbnailUrl = currentItem?.post?.heroImage?.takeIf { it.isNotBlank() }
        ?: currentItem?.mediaObject?.thumbnails?.firstOrNull()?.mediaCdnUrl?.takeIf { it.isNotBlank() }

    // Children are stacked in order, so the top bar and footer declared after the player draw over
    // the video.
    Box(
        modifier = Modifier
            .UiTracking(
                tag = "full_bleed_video_hvf",
                category = "Video",
                type = "Screen",
                screen = "FullBleedVideoScreenHVF"
            )
            .fillMaxSize()
    ) {
        // Video player - full bleed
        key(playerViewModel) {
            // Resolve source dimensions & base video URL for player
            val videoWidth = currentItem?.mediaObject?.typeProperties?.width ?: 0
            // Missing item or dimensions become 0 rather than null for the player's size
            // parameters.
            val videoHeight = currentItem?.mediaObject?.typeProperties?.height ?: 0
            val baseVideoUrl = currentItem?.mediaObject?.mediaCdnUrl

            // Inside key(playerViewModel), so a different player view model starts a fresh group
            // instead of reusing remembered state. The startup thumbnail is withheld entirely when
            // suppressStartupThumbnail is set.
            LTKVideoPlayer(
                vm = playerViewModel,
                visibleWindowWidthDp = screenWidthDp,
                visibleWindowHeightDp = screenHeightDp,
                isActivePage = isActivePage,
                isFullBleed = true,
                sourceWidth = videoWidth,
                sourceHeight = videoHeight,
                baseVideoUrl = baseVideoUrl,
                thumbnailUrl = if (suppressStartupThumbnail) null else thumbnailUrl
            )
        }

        // Padded by the top safe-drawing inset plus 8dp so the overlay clears the status bar and
        // cutouts.
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top).asPaddingValues())
                .padding(top = 8.dp)
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // The progress indicator is only shown while a player instance exists.
                playerViewModel.exoPlayer?.let {
                    VideoProgressIndicator(
                        player = it,
                        modifier = Modifier.padding(horizontal = 16.dp)
                    )
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // With no current item the author overlay is skipped, and the weighted spacer
                    // still keeps the close button at the row's end.
                    currentItem?.let { ShowPostAuthorOverlay(it, false) }
                    Spacer(modifier = Modifier.weight(1f))
                    // The 12dp padding inside the 48dp size leaves the icon drawn at 24dp.
                    Image(
                        painter = painterResource(id = R.drawable.ic_close_inverse_vector),
                        contentDescription = stringResource(id = R.string.close),
                        modifier = Modifier
                            .UiTracking(
                                tag = "img_nav_close",
                                category = "Clickable",
                                type = "ClickableImage",
                                screen = "VideoScreen"
                            )
                            .size(48.dp)
                            .padding(12.dp)
                            .clickable { svfViewModel.closeFullBleedVideoExperience() }
                    )
                }
            }
        }

        // Video footer overlay - bottom
        VideoFooterOverlay(
            userName = currentItem?.profile?.displayName ?: "",
            timestamp = relativeDate(currentItem?.post?.publishedAt.toString()),
            caption = currentItem?.post?.caption,
            currentItem = currentItem,
            viewModel = svfViewModel,
            videoViewModel = playerViewModel,
            isImmersiveMode = false,
            modifier = Modifier
                .padding(bottom = 16.dp)
                .align(Alignment.BottomStart),
            isActivePage = isActivePage
        )
    }
}
