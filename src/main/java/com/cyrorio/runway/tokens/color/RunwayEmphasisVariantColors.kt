/*
 * Holds one emphasis variant's colors: base and weak fills, each with hover, focus and active
 * states, their foreground colors, and a disabled color.
 */
package com.cyrorio.runway.tokens.color

import androidx.compose.ui.graphics.Color

public data class RunwayEmphasisVariantColors(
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
    val disabled: Color,
)
