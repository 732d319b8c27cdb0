/*
 * Builds reusable enter and exit animations for a navigation3 NavDisplay. Each single transition
 * either adds a slide and a fade that share one tween duration, or is a spring-driven fade. The
 * pairing functions join one enter and one exit with togetherWith. They then pass the pair to
 * NavDisplay.transitionSpec, which returns a metadata map to attach to an entry.
 */
@file:JvmName("LtkNavEntryProviderKt")

package com.cyrorio.liketoknowit.compose.navigation.entryproviders

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.navigation3.ui.NavDisplay

fun slideInHoriz(duration: Int = 300): EnterTransition {
    // The offset lambda returns the full width, so content enters from one width to the right
    // while fading in. For example, with the default both run for 300 ms.
    return slideInHorizontally(animationSpec = tween(duration)) { fullWidth ->
        fullWidth
    }.plus(
        fadeIn(animationSpec = tween(duration))
    )
}

fun slideOutHoriz(duration: Int = 300): ExitTransition {
    // A positive full-width offset means the exiting content also leaves toward the right.
    return slideOutHorizontally(animationSpec = tween(duration)) { fullWidth ->
        fullWidth
    }.plus(
        fadeOut(animationSpec = tween(duration))
    )
}

fun slideInVert(duration: Int = 300): EnterTransition {
    // The full-height offset starts the content one height below its place, so it rises in.
    return slideInVertically(animationSpec = tween(duration)) { fullheight ->
        fullheight
    }.plus(
        fadeIn(animationSpec = tween(duration))
    )
}

fun slideOutVert(duration: Int = 300): ExitTransition {
    return slideOutVertically(animationSpec = tween(duration)) { fullheight ->
        fullheight
    }.plus(
        fadeOut(animationSpec = tween(duration))
    )
}

fun slideInSlideOut(
    inDuration: Int = 300,
    outDuration: Int = 300
): Map<String, Any> {
    return NavDisplay.transitionSpec {
        // Enters sideways but leaves downward, so the two screens move on different axes.
        slideInHoriz(inDuration) togetherWith slideOutVert(outDuration)
    }
}

fun fadeInSlideOut(inDuration: Int = 300, outDuration: Int = 300): Map<String, Any> {
    return NavDisplay.transitionSpec {
        fadeInSpringy() togetherWith slideOutHoriz(outDuration)
    }
}

fun fadeInSpringy(): EnterTransition {
    // The first spring argument is the damping ratio, 0.2, and the second is the stiffness, 200. A
    // spring has no fixed duration.
    return fadeIn(animationSpec = spring(0.2F, 200F))
}

fun fadeOutSpringy(): ExitTransition {
    return fadeOut(animationSpec = spring(0.2F, 200F))
}

fun fadeInFadeOutSpringy(): Map<String, Any> {
    return NavDisplay.transitionSpec {
        fadeInSpringy() togetherWith fadeOutSpringy()
    }
}
