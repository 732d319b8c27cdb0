package com.cyrorio.runway.tokens.color

import androidx.compose.ui.graphics.Color

/**
 * Icon color tokens — a 7-step scale from [weakest] to [strongest] plus contextual
 * variants ([onLight], [inverse] and [disabled]).
 */
public data class RunwayIconColors(
    val weakest: Color,
    val weaker: Color,
    val weak: Color,
    val base: Color,
    val strong: Color,
    val stronger: Color,
    val strongest: Color,
    val onLight: Color,
    val inverse: Color,
    val disabled: Color,
)
