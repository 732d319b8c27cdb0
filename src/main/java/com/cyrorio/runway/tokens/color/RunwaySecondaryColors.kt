package com.cyrorio.runway.tokens.color

import androidx.compose.ui.graphics.Color

/**
 * The color roles used for the secondary color.
 */
data class RunwaySecondaryColors(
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
