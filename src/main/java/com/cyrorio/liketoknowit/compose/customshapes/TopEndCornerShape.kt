/*
 * Draws a filled right triangle on a Canvas, with its right angle at a point offsetX in from the
 * canvas's right edge and offsetY down from its top, and its legs running along the top and the
 * side.
 */
package com.cyrorio.liketoknowit.compose.customshapes

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.Dp

/** Length of the triangle's legs, as a share of the box's shorter side. */
private const val LEG_FRACTION = 0.3f

/**
 * A right triangle filled with [color] in the top-end corner of the box that [modifier] sizes,
 * its corner moved [offsetX] in from the end and [offsetY] down from the top.
 */
@Composable
fun TopEndCornerShape(modifier: Modifier, offsetX: Dp, offsetY: Dp, color: Color) {
    Canvas(modifier = modifier) {
        val cornerX = size.width - offsetX.toPx()
        val cornerY = offsetY.toPx()
        // The legs are 30% of the shorter side, so a 100×60 px box gets 18 px legs.
        val leg = minOf(size.width, size.height) * LEG_FRACTION
        val triangle = Path().apply {
            moveTo(cornerX - leg, cornerY)
            lineTo(cornerX, cornerY)
            lineTo(cornerX, cornerY + leg)
            close()
        }
        drawPath(triangle, color)
    }
}
