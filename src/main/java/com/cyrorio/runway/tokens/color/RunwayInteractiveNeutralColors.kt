/*
 * Holds neutral interactive colors: surface fills at rest, hover, focus and pressed, content
 * colors on that surface at rest and hover, and a border.
 */
package com.cyrorio.runway.tokens.color

import androidx.compose.ui.graphics.Color

public data class RunwayInteractiveNeutralColors(
    val surface: Color,
    val surfaceHover: Color,
    val surfaceFocus: Color,
    val surfacePressed: Color,
    val onSurface: Color,
    val onSurfaceHover: Color,
    val border: Color,
)
