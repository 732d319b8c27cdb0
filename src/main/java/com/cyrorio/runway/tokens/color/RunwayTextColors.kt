package com.cyrorio.runway.tokens.color

import androidx.compose.ui.graphics.Color

/**
 * Text color tokens: the [base] text and the [strongest] one, drawn on surfaces.
 */
public data class RunwayTextColors(
    val base: Color,
    val strongest: Color,
)
