/*
 * Provides a composable shimmer brush for placeholders. An infinite transition drives a float that
 * becomes both coordinates of a linear gradient's end point, while the start stays at (200, 200).
 * The gradient's axis therefore sweeps along the diagonal, and the brush is rebuilt as the value
 * changes. A preview paints a fixed-size box with it.
 */
package com.cyrorio.liketoknowit.compose.animations

import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.TextColors

import timber.log.Timber

/**
 * Default colors are one text color at 0.7, 1.0 and 0.7 alpha, brightest in the middle of the
 * band.
 */
@Composable
fun shimmerBrush(
    gradient: List<Color> = listOf(
        TextColors.stronger.copy(alpha = 0.7f),
        TextColors.stronger.copy(alpha = 1.0f),
        TextColors.stronger.copy(alpha = 0.7f),
    )
): Brush {
    val fade = rememberInfiniteTransition(label = "timeline_placeholder")

    // Despite its name this is a pixel offset: every 1000 ms it eases from 0 to 1000, then jumps
    // back to 0, since infiniteRepeatable restarts by default. Reading it through by makes callers
    // recompose on each frame.
    val alpha by fade.animateFloat(
        label = "",
        initialValue = 0f,
        targetValue = 1000f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1000, easing = FastOutLinearInEasing),
        ),
    )

    // At value 0 the end (0, 0) sits up and to the left of the start, so colors run toward the
    // origin; at 1000 the end (1000, 1000) lies down and to the right.
    return Brush.linearGradient(
        colors = gradient,
        start = Offset(200f ,200f),
        end = Offset(alpha, alpha),
    )
}

@Preview(backgroundColor = 0x000000)
@Composable
private fun PreviewAnimatedPlaceholder() {
    BoxWithConstraints(
        modifier = Modifier
            .width(300.dp)
            .height(100.dp)
            .background(shimmerBrush())
    ) {
        // Logs the box's measured constraints, 300 by 100 dp as set by the modifier.
        Timber.d("placeholder: w${maxWidth}/h${maxHeight}")
    }
}
