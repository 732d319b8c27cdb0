/*
 * Holds destructive colors in two tiers, base and weak, each with content, hover, focus and active
 * colors, plus one shared disabled color.
 */
package com.cyrorio.runway.tokens.color

import androidx.compose.ui.graphics.Color

data class RunwayDestructiveColors(
    val base: Color,
    val onBase: Color,
    val hover: Color,
    val focus: Color,
    val active: Color,
    val weak: Color,
    val onWeak: Color,
    val weakHover: Color,
    val weakFocus: Color,
    val weakActive: Color,
    val disabled: Color
)
