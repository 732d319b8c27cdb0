package com.cyrorio.runway.tokens.color

import androidx.compose.ui.graphics.Color

/** Error color tokens for the toast
 */
data class RunwayToastErrorColors(
    val surface: Color,
    val onSurface: Color,
    val textLink: Color
)
