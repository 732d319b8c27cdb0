package com.cyrorio.runway.tokens.color

import androidx.compose.ui.graphics.Color

/** Default color tokens for the toast
 */
data class RunwayToastDefaultColors(
    val surface: Color,
    val onSurface: Color,
    val textDisabled: Color
)
