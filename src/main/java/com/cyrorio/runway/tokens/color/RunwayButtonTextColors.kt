/*
 * Holds eight Color values for a text button, which adds onPressed to the fields in
 * RunwayButtonVariantColors.
 */
package com.cyrorio.runway.tokens.color

import androidx.compose.ui.graphics.Color

data class RunwayButtonTextColors(
    val surface: Color,
    val onSurface: Color,
    val onPressed: Color,
    val hover: Color,
    val focus: Color,
    val pressed: Color,
    val disabled: Color,
    val onDisabled: Color,
)
