/*
 * Shows a brand's followers through ConsumerListScreen and keeps its loading spinner up until the
 * view model's initial reveal is marked complete. Two effects drive that flag: one marks it after
 * a short minimum wait once content is ready, the other forces it after a long timeout. The file
 * also draws a follower avatar from a URL, or a coloured circle with initials when the URL is
 * missing.
 */
package com.cyrorio.liketoknowit.compose.brands.followedby

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import coil.compose.rememberAsyncImagePainter

import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandFollowedByVM
import com.cyrorio.liketoknowit.compose.consumerlist.ConsumerListScreen
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

import common.extensions.KotlinExtensions.nullIfBlank

import kotlin.random.Random

import kotlinx.coroutines.delay

/**
 * Shortest time the spinner stays up after content becomes ready.
 */
private const val BrandFollowedByInitialRevealMinMs = 300L
/**
 * After this long on screen, the spinner's reveal is marked complete even if content never became
 * ready.
 */
private const val BrandFollowedByInitialRevealMaxMs = 8000L

@Composable
fun BrandFollowedByScreen(state: BrandFollowedByVM) {
    val initialBrandFollowedByRevealContentReady = state.isInitialBrandFollowedByRevealContentReady()
    // Both the flag and readiness are needed. If the timeout set the flag first, the spinner drops
    // as soon as content is ready, with no minimum wait.
    val showBrandFollowedByInitialLoadingSpinner =
        !(state.isInitialBrandFollowedByRevealComplete.value && initialBrandFollowedByRevealContentReady)

    // Keyed on readiness, so a flip to not-ready cancels a pending wait and restarts the effect.
    LaunchedEffect(initialBrandFollowedByRevealContentReady) {
        if (!initialBrandFollowedByRevealContentReady || state.isInitialBrandFollowedByRevealComplete.value) return@LaunchedEffect
        delay(BrandFollowedByInitialRevealMinMs)
        // Readiness is read again after the wait rather than trusting the captured value.
        if (!state.isInitialBrandFollowedByRevealContentReady()) return@LaunchedEffect
        state.markInitialBrandFollowedByRevealComplete()
    }

    // When the spinner hides, this key changes and any pending timeout is cancelled.
    LaunchedEffect(showBrandFollowedByInitialLoadingSpinner) {
        if (!showBrandFollowedByInitialLoadingSpinner) return@LaunchedEffect
        delay(BrandFollowedByInitialRevealMaxMs)
        state.markInitialBrandFollowedByRevealComplete()
    }

    ConsumerListScreen(
        titleRes = R.string.followed_by,
        profiles = state.brandFollowers,
        trackingName = "BrandFollowedByScreen",
        isInitialLoading = showBrandFollowedByInitialLoadingSpinner,
    )
}


@Composable
fun ShowAvatar(avatarUrl: MutableState<String?>, displayName: MutableState<String>, size: Dp = 42.dp) {
    // A null or blank URL falls through to the generated initials icon.
    avatarUrl.value?.nullIfBlank()?.let { url ->
        Image(
            painter = rememberAsyncImagePainter(url),
            contentDescription = displayName.value,
            modifier = Modifier
                .UiTracking(
                    testTag = "img_avatar",
                    trackingAttrs = mapOf("label" to "Avatar", "component" to "ltk-avatar", "screen" to "BrandFollowedByScreen")
                )
                .size(size)
                .border(1.dp, RunwayColors.baseGreyBlue50, RoundedCornerShape(100.dp))
                .clip(CircleShape)
        )
    } ?: GenerateIcon(
        displayName.value,
        modifier = Modifier
            .size(size)
            .background(getRandomSaturatedColor(), CircleShape)
            .clip(CircleShape),
    )
}

@Composable
fun GenerateIcon(
    str: String?,
    modifier: Modifier = Modifier,
    style: TextStyle = RunwayTypography.subtitle2
) {
    // Takes the first two characters, so "nike" shows as "NI". A null name shows "SH".
    val initials = remember(str) {
        str?.take(2) ?: "SH"
    }
    LtkTheme {
        Box(modifier = modifier) {
            // A blank name draws an empty circle with no text.
            initials.nullIfBlank()?.uppercase()
                ?.let { Text(it, modifier = Modifier.align(Alignment.Center), style = mergeColor(style, Color.White)) }
        }
    }
}

private fun getSeed(): Long {
    return System.currentTimeMillis()
}

/**
 * Each call builds new generators seeded from the current time in milliseconds. The hue falls in 0
 * to 358 degrees, the saturation is fixed at 0.99, and the brightness runs from 0 to 0.98; a draw
 * of 50 gives 0.5.
 */
fun getRandomSaturatedColor(): Color {
    return Color.hsv(
        Random(getSeed()).nextInt(0, 359).toFloat(),
        .99f,
        Random(getSeed()).nextInt(0,99)/100f
    )
}
