/*
 * Draws loading placeholders filled with an animated shimmer gradient. ltkSkeletonBrush runs an
 * infinite transition and returns a new gradient brush on each recomposition as the offset moves.
 * Callers are expected to create one brush and pass it to several LtkSkeletonCircle or
 * LtkSkeletonBlock calls so they shimmer in step. Each placeholder clips its modifier to a shape
 * before painting the brush.
 */
package com.cyrorio.liketoknowit.compose.skeleton

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.unit.dp

/*
 * ═══════════════════════════════════════════════════════════════════════
 *  Shared skeleton tokens
 * ═══════════════════════════════════════════════════════════════════════
 */

private val LtkSkeletonBase = Color(0xFFE8E8E8)
private val LtkSkeletonHighlight = Color(0xFFF5F5F5)

/**
 * Base, highlight, base places the light band in the middle of each gradient span, fading to grey
 * on both sides.
 */
private val LtkSkeletonShimmerColors = listOf(
    LtkSkeletonBase,
    LtkSkeletonHighlight,
    LtkSkeletonBase,
)

@Composable
fun ltkSkeletonBrush(label: String): Brush {
    val transition = rememberInfiniteTransition(label = label)
    // Rises linearly from 0 to 1000 over 1.2 seconds, then restarts at 0.
    val translate = transition.animateFloat(
        initialValue = 0f,
        targetValue = 1000f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1_200, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "$label-translate",
    )

    // The gradient spans 200 px ending at translate; at 500 it runs from 300 to 500. Mirror tiling
    // reflects that span beyond its ends, so the stripes fill any width and drift right as
    // translate grows.
    return Brush.linearGradient(
        colors = LtkSkeletonShimmerColors,
        start = Offset(translate.value - 200f, 0f),
        end = Offset(translate.value, 0f),
        tileMode = TileMode.Mirror,
    )
}

val LtkSkeletonShape: RoundedCornerShape = RoundedCornerShape(8.dp)
/**
 * The int overload takes a percent, so every corner is half the size and the block becomes a
 * capsule.
 */
val LtkSkeletonPillShape: RoundedCornerShape = RoundedCornerShape(50)

@Composable
fun LtkSkeletonCircle(
    brush: Brush,
    modifier: Modifier = Modifier,
) {
    // Clipping comes before background so the brush is painted only inside the circle.
    Box(
        modifier = modifier
            .clip(CircleShape)
            .background(brush),
    )
}

@Composable
fun LtkSkeletonBlock(
    brush: Brush,
    modifier: Modifier = Modifier,
    shape: Shape = LtkSkeletonShape,
) {
    // Same clip-then-paint order as the circle, using the given shape.
    Box(
        modifier = modifier
            .clip(shape)
            .background(brush),
    )
}
