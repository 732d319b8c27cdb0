package com.cyrorio.liketoknowit.video.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.video.viewmodels.LTKVideoPlayerVM
import models.flows.video.viewmodels.CreatorVideoVM

// Brand repost player section: lays out the player with the post author overlay on top
// and, when enabled, the subtitle overlay at the bottom.
@Composable
fun BrandRepostPlayerSection(
    playerViewModel: LTKVideoPlayerVM,
    currentItem: CreatorVideoVM?,
    showSubTitle: Boolean,
    isPlayerVisible: Boolean = true,
    modifier: Modifier = Modifier,
    playerWidthDp: Dp,
    playerHeightDp: Dp,
) {
    Box(modifier = modifier) {
        // Source width and height fall back to 0 when the item or its type properties are absent,
        // and the URL may then be null.
        LTKVideoPlayer(
            playerViewModel,
            playerWidthDp,
            playerHeightDp,
            isPlayerVisible,
            false,
            currentItem?.mediaObject?.typeProperties?.width ?: 0,
            currentItem?.mediaObject?.typeProperties?.height ?: 0,
            currentItem?.mediaObject?.mediaCdnUrl
        )

        // Declared after the player so the Box draws it on top; skipped when there is no item.
        currentItem?.let {
            ShowPostAuthorOverlay(
                it,
                false,
                Modifier
                    .align(Alignment.TopStart)
                    .padding(16.dp)
            )
        }

        // Collected even when subtitles are hidden; a missing item or no emission yet gives an
        // empty string.
        val subtitleText = currentItem?.subtitle?.collectAsState("")?.value ?: ""

        if (showSubTitle) {
            // Needs both the flag and an existing player.
            playerViewModel.exoPlayer?.let { player ->
                SubtitleOverlay(
                    player,
                    subtitleText,
                    Modifier
                        .align(Alignment.BottomStart)
                        .padding(16.dp)
                )
            }
        }
    }
}
