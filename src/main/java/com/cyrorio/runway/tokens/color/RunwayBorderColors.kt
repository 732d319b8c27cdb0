/*
 * Holds ten Compose Color values for borders; as a data class with vals, single entries change
 * only through copy().
 */
package com.cyrorio.runway.tokens.color

import androidx.compose.ui.graphics.Color

data class RunwayBorderColors(
    val weakest: Color,
    val weaker: Color,
    val weak: Color,
    val base: Color,
    val strong: Color,
    val stronger: Color,
    val strongest: Color,
    val inverse: Color,
    val disabled: Color,
    val focusRing: Color,
)
