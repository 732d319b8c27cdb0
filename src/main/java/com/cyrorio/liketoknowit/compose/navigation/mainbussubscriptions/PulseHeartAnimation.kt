/*
 * Draws heart and bookmark icons as an outline image with a filled image stacked on top, whose
 * scale springs between 0 and 1 as a boolean flips. The pulse composables drive that boolean
 * themselves. On first composition they set it true, wait a pause read from
 * TabScreen.Favorites.pulseHeartState, then set it false, so the filled icon grows in and then
 * shrinks away once. Heart and bookmark variants share one spring spec.
 */
package com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen

import kotlinx.coroutines.delay

/**
 * Low-bouncy damping makes the scale overshoot 1 slightly before settling, and very low stiffness
 * makes both growing and shrinking slow.
 */
private val heartSpringSpec: SpringSpec<Float> = spring(
    dampingRatio = Spring.DampingRatioLowBouncy,
    stiffness = Spring.StiffnessVeryLow
)


/**
 * The target scale is 1 when favorited and 0 otherwise. At 0 the filled image collapses to
 * nothing, so only the outline shows. The Box centers both images, so the filled one grows from
 * the middle of the outline.
 */
@Composable
fun HeartIconWithAnimation(
    isFavorited: Boolean,
    modifier: Modifier = Modifier,
    unfilledHeartRes: Int = R.drawable.ic_icons_global_o_heart_inactive,
    filledHeartRes: Int = R.drawable.ic_icons_global_o_heart_active,
    iconSize: Dp
) {
    // Animate scale when isFavorited changes
    val heartScale = animateFloatAsState(
        targetValue = if (isFavorited) 1f else 0f,
        animationSpec = heartSpringSpec,
        label = "HeartScaleAnimation"
    )

    Box(
        modifier = modifier
            .size(iconSize),
        contentAlignment = Alignment.Center
    ) {
        // Unfilled heart always shown
        Image(
            painter = painterResource(id = unfilledHeartRes),
            contentDescription = "Unfilled Heart"
        )

        // Filled heart shown with scale animation
        Image(
            painter = painterResource(id = filledHeartRes),
            contentDescription = "Filled Heart",
            modifier = Modifier
                .scale(heartScale.value)
        )
    }

}

/**
 * Uses the same layering and the same heart spring as the heart version, with bookmark drawables.
 */
@Composable
fun BookmarkIconWithAnimation(
    isFavorited: Boolean,
    modifier: Modifier = Modifier,
    unfilledRes: Int = R.drawable.ic_icons_global_o_bookmark_inactive,
    filledRes: Int = R.drawable.ic_icons_global_o_bookmark_active,
    iconSize: Dp
) {
    // Animate scale when isFavorited changes
    val bookmarkScale = animateFloatAsState(
        targetValue = if (isFavorited) 1f else 0f,
        animationSpec = heartSpringSpec,
        label = "BookmarkScaleAnimation"
    )

    Box(
        modifier = modifier
            .size(iconSize),
        contentAlignment = Alignment.Center
    ) {
        // Unfilled bookmark always shown
        Image(
            painter = painterResource(id = unfilledRes),
            contentDescription = "Unfilled Bookmark"
        )

        // Filled bookmark shown with scale animation
        Image(
            painter = painterResource(id = filledRes),
            contentDescription = "Filled Bookmark",
            modifier = Modifier
                .scale(bookmarkScale.value)
        )
    }

}

@Composable
fun PulseHeartAnimation() {

    val selected = remember { mutableStateOf(false) }
    // With no keys, remember reads the size and pause once, so later changes to pulseHeartState
    // are not picked up while this stays composed.
    val pulseHeartSize = remember { TabScreen.Favorites.pulseHeartState.pulseHeartSize }
    val pulseHeartPauseDuration = remember { TabScreen.Favorites.pulseHeartState.pulseHeartPauseDuration }

    // A Unit key runs the effect once per entry into composition. If the composable leaves
    // composition during the delay, the coroutine is cancelled and the reset to false never runs.
    LaunchedEffect(Unit) {
        // Show filled heart with animation
        selected.value = true
        // Because the spring is slow, a short pause can start the shrink before the filled heart
        // reaches full size.
        delay(pulseHeartPauseDuration)
        // Hide filled heart (scale down)
        selected.value = false
    }

    HeartIconWithAnimation(
        isFavorited = selected.value,
        iconSize = pulseHeartSize
    )

}

@Composable
fun PulseBookmarkAnimation() {

    val selected = remember { mutableStateOf(false) }
    // The bookmark pulse reuses the heart's size and pause, so both pulses share the same size and
    // timing.
    val pulseHeartSize = remember { TabScreen.Favorites.pulseHeartState.pulseHeartSize }
    val pulseHeartPauseDuration = remember { TabScreen.Favorites.pulseHeartState.pulseHeartPauseDuration }

    LaunchedEffect(Unit) {
        // Show filled bookmark with animation
        selected.value = true
        delay(pulseHeartPauseDuration)
        // Hide filled bookmark (scale down)
        selected.value = false
    }

    BookmarkIconWithAnimation(
        isFavorited = selected.value,
        iconSize = pulseHeartSize
    )

}

/**
 * Delegates to the bookmark pulse, not the heart pulse.
 */
@Composable
fun PulseFavoriteAnimation() {
    PulseBookmarkAnimation()
}
