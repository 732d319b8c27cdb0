/*
 * Drives the animated discover-creators screen: a set of remembered Animatable values is read each
 * frame as dp offsets, sizes and alphas for the top bar's profile image and badge and for the
 * pager's prime and buffer views. Whenever the view model's animationState changes, the same
 * Animatables go to startDiscoverCreatorAnimations, which moves them, so this composable only
 * reads values and never animates them itself. activateEmptyViewIfAllDataShown compares both view
 * indexes with the loaded profile count and raises showEmptyView once either runs past it.
 */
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
    // The scope belongs to this composition and is cancelled when the composable leaves it; it is
    // passed on so the animation function can launch into it.
    val scope = rememberCoroutineScope()
    // screenWidthDp is in dp, and the offsets are turned into Dp with .dp, so an offset of
    // -screenWidth puts a view exactly one screen width to the left.
    val screenWidth = with(LocalConfiguration.current) {
        screenWidthDp.toFloat()
    }
    val screenHeight = with(LocalConfiguration.current) {
        screenHeightDp.toFloat()
    }
    // Passed as isRunning.
    val animationStarted = remember { mutableStateOf(false) }
    // Passed as isPrimeViewInFocus and starts true, so the prime view begins as the focused one.
    val firstLoad = remember { mutableStateOf(true) }
    // Local names differ from the parameter names: pagerStartX and pagerStartY are the prime hero
    // image offsets, and contentHorizontalOffset and contentVerticalOffset are the prime creator
    // card offsets.
    val pagerStartX = remember { Animatable(0f) }
    val pagerStartY = remember { Animatable(0f) }
    val contentHorizontalOffset = remember { Animatable(0f) }
    val contentVerticalOffset = remember { Animatable(0f) }
    val contentScale = remember { Animatable(1f) }
    val horizontalContentPadding = remember { Animatable(1f) }
    val topContentPadding = remember { Animatable(600f) }
    val bottomContentPadding = remember { Animatable(0f) }
    val contentWidth = remember { Animatable(600f) }
    val contentHeight = remember { Animatable(0f) }
    // Becomes the prime hero image alpha.
    val contentAlpha = remember { Animatable(1f) }
    val contentElevation = remember { Animatable(1f) }
    val actionContainerOffset = remember { Animatable(-10f) }
    val actionContainerHeight = remember { Animatable(60f) }
    val actionContainerPadding = remember { Animatable(36f) }
    // Becomes the top bar profile image alpha and starts at 0.
    val actionContainerAlpha = remember { Animatable(0f) }
    // Becomes the badge size in dp, starting at 6.
    val iconToAvatarSpace = remember { Animatable(6f) }
    // Read once on first composition because remember has no key: the badge shows at alpha 1 only
    // if the user has not seen the latest followers, and a later change is seen only through the
    // animation function.
    val followingAlpha =
        remember {
            Animatable(
                if (state.hasUserSeenLatestFollowers().not()) 1f
                else 0f
            )
        }
    // The profile image rests at size 56 in the icon box, the size the follow animation snaps it
    // back to, and stays hidden until a follow fades it in.
    val profileImageSize = remember { Animatable(56f) }
    val profileImageOffsetX = remember { Animatable(0f) }
    val profileImageOffsetY = remember { Animatable(0f) }
    val primeViewCreatorCardsAlpha = remember { Animatable(1f) }
    // The buffer view waits off screen where a dismissed view is parked: hero image to the left,
    // creator cards to the right, so the first swap slides it in.
    val bufferViewHeroImageOffsetX = remember { Animatable(-screenWidth) }
    val bufferViewHeroImageOffsetY = remember { Animatable(0f) }
    val bufferViewCreatorCardsOffsetX = remember { Animatable(screenWidth) }
    val bufferViewCreatorCardsOffsetY = remember { Animatable(0f) }
    val bufferViewHeroImageAlpha = remember { Animatable(1f) }
    val bufferViewCreatorCardsAlpha = remember { Animatable(1f) }

    LtkTheme {
        // Every .value read inside these lambdas makes the bars and pager recompose on each
        // animation frame.
        LtkAppVM.LtkScaffold(
            topBar = {
                DiscoverCreatorTopBarComposable(
                    state = state,
                    profileImageOffsetX = profileImageOffsetX.value.dp,
                    profileImageOffsetY = profileImageOffsetY.value.dp,
                    profileImageSize = profileImageSize.value.dp,
                    profileImageAlpha = actionContainerAlpha.value,
                    badgeSize = iconToAvatarSpace.value.dp,
                    badgeAlpha = followingAlpha.value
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
                // The prime view's hero image and creator cards take separate offsets and alphas,
                // so the animation can move the image and the cards apart, as it does for the
                // buffer view.
                CreatorPreviewPagerComposable(
                    state = state,
                    primeViewHeroImageOffsetX = pagerStartX.value.dp,
                    primeViewHeroImageOffsetY = pagerStartY.value.dp,
                    primeViewCreatorCardsOffsetX = contentHorizontalOffset.value.dp,
                    primeViewCreatorCardsOffsetY = contentVerticalOffset.value.dp,
                    primeViewHeroImageAlpha = contentAlpha.value,
                    primeViewCreatorCardsAlpha = primeViewCreatorCardsAlpha.value,
                    bufferViewHeroImageOffsetX = bufferViewHeroImageOffsetX.value.dp,
                    bufferViewHeroImageOffsetY = bufferViewHeroImageOffsetY.value.dp,
                    bufferViewCreatorCardsOffsetX = bufferViewCreatorCardsOffsetX.value.dp,
                    bufferViewCreatorCardsOffsetY = bufferViewCreatorCardsOffsetY.value.dp,
                    bufferViewHeroImageAlpha = bufferViewHeroImageAlpha.value,
                    bufferViewCreatorCardsAlpha = bufferViewCreatorCardsAlpha.value
                )
            }
        }
        // Keyed on animationState.value, so each new value cancels the running effect and starts
        // it again; setting the same value again does not rerun it.
        LaunchedEffect(state.animationState.value) {
            startDiscoverCreatorAnimations(
                scope = scope,
                viewModel = state,
                isRunning = animationStarted,
                profileImageAlpha = actionContainerAlpha,
                profileImageSize = profileImageSize,
                isPrimeViewInFocus = firstLoad,
                profileImageOffsetX = profileImageOffsetX,
                profileImageOffsetY = profileImageOffsetY,
                badgeAlpha = followingAlpha,
                badgeSize = iconToAvatarSpace,
                primeViewHeroImageOffsetX = pagerStartX,
                screenWidthPx = screenWidth,
                primeViewHeroImageAlpha = contentAlpha,
                primeViewCreatorCardsOffsetX = contentHorizontalOffset,
                primeViewCreatorCardsAlpha = primeViewCreatorCardsAlpha,
                bufferViewHeroImageOffsetX = bufferViewHeroImageOffsetX,
                bufferViewCreatorCardsOffsetX = bufferViewCreatorCardsOffsetX,
                bufferViewHeroImageAlpha = bufferViewHeroImageAlpha,
                bufferViewCreatorCardsAlpha = bufferViewCreatorCardsAlpha,
                primeViewHeroImageOffsetY = pagerStartY,
                screenHeightPx = screenHeight,
                primeViewCreatorCardsOffsetY = contentVerticalOffset,
                bufferViewHeroImageOffsetY = bufferViewHeroImageOffsetY,
                bufferViewCreatorCardsOffsetY = bufferViewCreatorCardsOffsetY
            )
        }
    }
}

// Shows the empty view once either view index has run past the loaded profiles.
internal fun activateEmptyViewIfAllDataShown(state: DiscoverCreatorDataVM) {
    // Null data or null profiles count as 0 profiles, so any index of 0 or more shows the empty
    // view.
    val profilesSize = state.data.value?.profiles?.size ?: 0

    // Both indexes must lie inside the list to return early; with 5 profiles, prime index 4 and
    // buffer index 5, 5 < 5 fails and the empty view is shown.
    if (
        state.primeViewDataIndex.value < profilesSize &&
        state.bufferViewDataIndex.value < profilesSize
    )
        return

    // Only ever set to true here; nothing in this function clears it.
    state.showEmptyView.value = true
}
