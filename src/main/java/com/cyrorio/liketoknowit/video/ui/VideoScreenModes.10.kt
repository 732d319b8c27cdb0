package com.cyrorio.liketoknowit.video.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper
import com.cyrorio.liketoknowit.video.viewmodels.LTKVideoPlayerVM
import com.cyrorio.liketoknowit.video.viewmodels.SwipeVideoFeedViewModel
import models.flows.video.viewmodels.CreatorVideoVM

// Full-bleed hero video player inside a constraints box, and the interaction bar
// overlay shown over the full-bleed video.
@Composable
internal fun FullBleedVideoPlayerContent(
    post: CreatorVideoVM?,
    videoPlayer: LTKVideoPlayerVM?,
    isVisible: Boolean,
    showProgress: Boolean,
    constraintsScope: BoxWithConstraintsScope,
) {
    val boxWidth = constraintsScope.maxWidth
    val boxHeight = constraintsScope.maxHeight
    // Window container width in pixels, unlike the Dp box bounds above; it is used only to pick
    // the requested image size.
    val containerWidth = LocalWindowInfo.current.containerSize.width

    // Prefer the post's hero image, fall back to the first video thumbnail
    val rawHeroUrl = post?.post?.heroImage?.takeIf { it.isNotBlank() }
        ?: post?.mediaObject?.thumbnails?.firstOrNull()?.mediaCdnUrl?.takeIf { it.isNotBlank() }
    // Keyed on both inputs, so the sized URL is rebuilt when the image source changes or the
    // window is resized, and reused across other recompositions. It stays null when neither image
    // source is non-blank.
    val heroUrl = remember(rawHeroUrl, containerWidth) {
        rawHeroUrl?.let { NetworkImageHelper.getSizedImageUrl(it, containerWidth) }
    }

    // Video player sized to the full constraints box
    key(videoPlayer) {
        // Inside key(videoPlayer), a different player instance starts with fresh composition state
        // instead of keeping the previous one's. Missing source dimensions are passed as 0, and
        // the hero image is sent as the thumbnail only while showProgress is false.
        LTKVideoPlayer(
            viewModel = videoPlayer,
            videoWidth = boxWidth,
            videoHeight = boxHeight,
            isVisible = isVisible,
            showProgress = true,
            originalWidth = post?.mediaObject?.typeProperties?.width ?: 0,
            originalHeight = post?.mediaObject?.typeProperties?.height ?: 0,
            bitrateVariant = post?.mediaObject?.mediaCdnUrl,
            thumbnailUrl = if (showProgress) null else heroUrl,
        )
    }
}

private fun closeFullBleedVideo(model: SwipeVideoFeedViewModel) {
    model.closeFullBleedVideoExperience()
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun FullBleedInteractionBar(
    post: CreatorVideoVM?,
    videoFeedViewModel: SwipeVideoFeedViewModel,
    isMuted: Boolean,
) {
    // A null post draws no bar at all.
    post?.let { creatorVideo ->
        // Offset only by the end-side system bar inset
        Box(
            modifier = Modifier
                .windowInsetsPadding(
                    WindowInsets.systemBars.only(WindowInsetsSides.End)
                )
                // Add padding to move away from the end edge
                .padding(end = 4.dp),
            contentAlignment = Alignment.TopStart
        ) {
            ShowInteractionBar(
                post = creatorVideo,
                bottomSheetState = videoFeedViewModel.soundBottomSheetState,
                showLikeIcon = false,
                overlayMode = true,
                isMuted = isMuted,
            )
        }
    }
}
