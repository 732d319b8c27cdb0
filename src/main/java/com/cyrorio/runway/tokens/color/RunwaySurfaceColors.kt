package com.cyrorio.runway.tokens.color

import androidx.compose.ui.graphics.Color

/**
 * Surface color tokens: the [base] surface and the slightly offset [offsetWeaker] one.
 */
public data class RunwaySurfaceColors(
    val base: Color,
    val offsetWeaker: Color,
)
