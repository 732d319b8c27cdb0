/*
 * Groups a chip's surface, content, hover, focus, pressed and disabled colors into one value.
 */
package com.cyrorio.runway.tokens.color

import androidx.compose.ui.graphics.Color

data class RunwayChipStateColors(
    val surface: Color,
    val onSurface: Color,
    val hover: Color,
    val focus: Color,
    val pressed: Color,
    val disabled: Color,
    val onDisabled: Color
)
