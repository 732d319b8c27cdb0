package com.cyrorio.runway.tokens.color

import androidx.compose.ui.graphics.Color

/**
 * The color roles used for the interactive selected state.
 */
data class RunwayInteractiveSelectedColors(
    val surface: Color,
    val surfaceHover: Color,
    val surfaceFocus: Color,
    val surfacePressed: Color,
    val onSurface: Color,
    val border: Color,
    val surfaceWeak: Color,
    val surfaceWeakHover: Color,
    val surfaceWeakFocus: Color,
    val surfaceWeakPressed: Color,
)
