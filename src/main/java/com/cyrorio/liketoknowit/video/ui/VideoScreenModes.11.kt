package com.cyrorio.liketoknowit.video.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyrorio.liketoknowit.compose.fullscreenvideo.handleTapByHorizontalZones
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.video.viewmodels.LTKVideoPlayerVM
import com.cyrorio.liketoknowit.video.viewmodels.SwipeVideoFeedViewModel
import models.brands.response.brand.Brand
import models.flows.video.viewmodels.CreatorVideoVM

@Composable
fun BrandRepostVideoScreen(
    playerViewModel: LTKVideoPlayerVM,
    svfViewModel: SwipeVideoFeedViewModel,
    currentItem: CreatorVideoVM?,
    brand: Brand,
    isActivePage: Boolean = true
) {
    Box(modifier = Modifier.UiTracking("brand_repost_video", elementType = "Video", elementCategory = "Screen", elementResource = "BrandRepostVideoScreen").fillMaxSize()) {
        // Subtitle visibility is collected only while the lifecycle is at least STARTED.
        val isShowVideoSubtitles by svfViewModel.soundBottomSheetState.showVideoSubtitles.collectAsStateWithLifecycle()
        val isTooltipVisible = remember { mutableStateOf(false) }

        val density = LocalDensity.current
        val windowInfo = LocalWindowInfo.current
        // Player is 85% of the window width, height derived from a fixed aspect ratio
        val (videoWidth, videoHeight) = remember(windowInfo.containerSize, density) {
            // The density is needed to turn the window's pixel width into dp. The size is
            // remembered per container size and density, so rotation or resizing recomputes it.
            with(density) {
                val width = windowInfo.containerSize.width.toDp() * 0.85f
                // Height is the width divided by a fixed ratio. For a 400dp-wide window, the width
                // is 340dp and the height is about 590.8dp.
                Pair(width, width / 0.5755258f)
            }
        }
        val fn = svfViewModel::closeFullBleedVideoExperience

        // Box stacks its children in declaration order, so this overlay sits beneath the player
        // layer and the top and footer overlays.
        BrandRepostTooltipOverlay(isTooltipVisible = isTooltipVisible.value)

        // Player layer with zone-based tap handling
        val videoAreaModifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 36.dp)
            .align(Alignment.Center)

        // Every zone tap also hides the tooltip, whichever action it triggers.
        Box(
            modifier = videoAreaModifier.handleTapByHorizontalZones(
                onLeftTap = { playerViewModel.seekBackward(5000); isTooltipVisible.value = false },
                onCenterTap = { playerViewModel.playPause(); isTooltipVisible.value = false },
                onRightTap = { playerViewModel.seekForward(5000); isTooltipVisible.value = false }
            )
        ) {
            BrandRepostPlayerSection(
                playerViewModel,
                currentItem,
                isShowVideoSubtitles,
                isActivePage,
                Modifier
                    .width(videoWidth)
                    .height(videoHeight)
                    .align(Alignment.Center),
                videoWidth,
                videoHeight
            )
        }

        // Declared after the player layer, so it draws on top and receives touches over the tap
        // zones. The top safe-drawing inset keeps it clear of system bars.
        BrandRepostTopOverlay(
            brand = brand,
            playerViewModel = playerViewModel,
            creatorVm = currentItem,
            closeFullBleedVideoExperience = fn,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top).asPaddingValues())
        )
        BrandRepostFooterOverlay(
            brand,
            currentItem,
            playerViewModel,
            svfViewModel,
            Modifier
                .padding(bottom = 16.dp)
                .align(Alignment.BottomStart)
        )
    }
}
