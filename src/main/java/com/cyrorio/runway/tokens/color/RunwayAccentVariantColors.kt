/*
 * Holds one accent hue's colors: plain and strong surfaces, content colors on each, and a border.
 */
package com.cyrorio.runway.tokens.color

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
public data class RunwayAccentVariantColors(
    val surface: Color,
    val onSurface: Color,
    val border: Color,
    val surfaceStrong: Color,
    val onSurfaceStrong: Color,
)
