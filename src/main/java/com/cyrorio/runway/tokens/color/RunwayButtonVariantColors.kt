/*
 * Holds seven Color values for one button variant, compared and copied by value as a data class.
 */
package com.cyrorio.runway.tokens.color

import androidx.compose.ui.graphics.Color

data class RunwayButtonVariantColors(
    val surface: Color,
    val onSurface: Color,
    val hover: Color,
    val focus: Color,
    val pressed: Color,
    val disabled: Color,
    val onDisabled: Color,
)
