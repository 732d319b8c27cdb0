/*
 * Holds one drop shadow's offset, blur radius, spread and color as values.
 */
package com.cyrorio.runway.tokens.elevation

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

data class RunwayShadow(
    val x: Dp,
    val y: Dp,
    val blur: Dp,
    val spread: Dp,
    val color: Color,
)
