package com.cyrorio.liketoknowit.compose.matchmaking

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.compose.matchmaking.viewmodels.DiscoverCreatorDataVM
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.LtkAppVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme

@Composable
fun DiscoverCreatorAnimationComposable(
    state: DiscoverCreatorDataVM
) {
    val scope = rememberCoroutineScope()
    // Screen size in dp, read from the current configuration and passed to the effect as the
    // measure for travel distances; read at composition time, so a configuration change recomposes
    // and the next effect run uses the new size.
    val screenWidth = with(LocalConfiguration.current) {
        screenWidthDp.toFloat()
    }
    val screenHeight = with(LocalConfiguration.current) {
        screenHeightDp.toFloat()
    }
    // Kept across recompositions and passed to the effect, so a run started by one animation-state
    // change can be seen by the next.
    val animationStarted = remember { mutableStateOf(false) }
    // Starts true on first composition; the effect receives it to tell the first load apart from
    // later runs.
    val firstLoad = remember { mutableStateOf(true) }
    val pagerStartX = remember { Animatable(0f) }
    val pagerStartY = remember { Animatable(0f) }
    val contentHorizontalOffset = remember { Animatable(0f) }
    val contentVerticalOffset = remember { Animatable(0f) }
    val contentScale = remember { Animatable(1f) }
    val horizontalContentPadding = remember { Animatable(1f) }
    // Top padding and width both start at 600 while height starts at 0, so the preview has no
    // height until the effect animates it.
    val topContentPadding = remember { Animatable(600f) }
    val bottomContentPadding = remember { Animatable(0f) }
    val contentWidth = remember { Animatable(600f) }
    val contentHeight = remember { Animatable(0f) }
    val contentAlpha = remember { Animatable(1f) }
    val contentElevation = remember { Animatable(1f) }
    // The action pill starts slightly off position and fully transparent, and only appears once
    // the effect animates it in.
    val actionContainerOffset = remember { Animatable(-10f) }
    val actionContainerHeight = remember { Animatable(60f) }
    val actionContainerPadding = remember { Animatable(36f) }
    val actionContainerAlpha = remember { Animatable(0f) }
    val iconToAvatarSpace = remember { Animatable(6f) }
    // Computed once per composition lifetime: the following indicator starts fully visible only if
    // the user has not yet seen the latest followers, and keeps that start value even if the
    // answer changes later.
    val followingAlpha =
        remember {
            Animatable(
                if (state.hasUserSeenLatestFollowers().not()) 1f
                else 0f
            )
        }

    LtkTheme {
        LtkAppVM.LtkScaffold(
            topBar = {
                DiscoverCreatorTopBarComposable(
                    state = state,
                    actionPillOffset = actionContainerOffset.value.dp,
                    actionPillHeight = actionContainerHeight.value.dp,
                    actionPillPadding = actionContainerPadding.value.dp,
                    actionPillAlpha = actionContainerAlpha.value,
                    iconAvatarSpace = iconToAvatarSpace.value.dp,
                    followingAlpha = followingAlpha.value
                )
            },
            bottomBar = {
                DiscoverCreatorBottomBarComposable(
                    state = state
                )
            }
        ) {
            Box(
                contentAlignment = Alignment.TopStart,
            ) {
                CreatorPreviewPagerComposable(
                    state = state,
                    previewX = pagerStartX.value.dp,
                    previewY = pagerStartY.value.dp,
                    horizontalPreviewOffset = contentHorizontalOffset.value.dp,
                    verticalPreviewOffset = contentVerticalOffset.value.dp,
                    scale = contentScale.value,
                    paddings = horizontalContentPadding.value,
                    previewTopPadding = topContentPadding.value.dp,
                    previewBottomPadding = bottomContentPadding.value.dp,
                    previewWidth = contentWidth.value.dp,
                    previewHeight = contentHeight.value.dp,
                    previewAlpha = contentAlpha.value,
                    contentElevation = contentElevation.value
                )
            }
        }
        // Keyed on the animation state, so each change cancels the running effect and starts a new
        // one with the current values; the Animatables stay remembered, so a new run continues
        // from where the last one stopped.
        LaunchedEffect(state.animationState.value) {
            discoverCreatorAnimationEffect(
                scope = scope,
                state = state,
                animationStarted = animationStarted,
                actionContainerAlpha = actionContainerAlpha,
                actionContainerPadding = actionContainerPadding,
                firstLoad = firstLoad,
                actionContainerOffset = actionContainerOffset,
                actionContainerHeight = actionContainerHeight,
                followingAlpha = followingAlpha,
                iconToAvatarSpace = iconToAvatarSpace,
                pagerStartX = pagerStartX,
                screenWidth = screenWidth,
                contentScale = contentScale,
                contentHorizontalOffset = contentHorizontalOffset,
                horizontalContentPadding = horizontalContentPadding,
                topContentPadding = topContentPadding,
                contentWidth = contentWidth,
                contentAlpha = contentAlpha,
                contentElevation = contentElevation,
                pagerStartY = pagerStartY,
                screenHeight = screenHeight,
                contentVerticalOffset = contentVerticalOffset,
                bottomContentPadding = bottomContentPadding,
                contentHeight = contentHeight
            )
        }
    }
}

// Shows the empty view once either view index has run past the loaded profiles.
internal fun activateEmptyViewIfAllDataShown(state: DiscoverCreatorDataVM) {
    // A null data set or null profile list counts as zero profiles, so any index, 0 included,
    // counts as past the end and the empty view is shown.
    val profilesSize = state.data.value?.profiles?.size ?: 0

    // Both indexes must still point at a loaded profile to keep the pager, for example 3 profiles
    // with indexes 2 and 3 shows the empty view.
    if (
        state.primeViewDataIndex.value < profilesSize &&
        state.bufferViewDataIndex.value < profilesSize
    )
        return

    state.showEmptyView.value = true
}
