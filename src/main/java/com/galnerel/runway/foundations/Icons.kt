/*
 * Maps icon roles to palette colors, mostly reusing the greyBlue steps, grey400, brandTeal700 and
 * red500 also used by Borders.
 */
package com.galnerel.runway.foundations

import androidx.compose.ui.graphics.Color

import com.cyrorio.runway.tokens.color.PrimitiveColors

/** Icon colors. */
object Icons {
    val default  = PrimitiveColors.greyBlue600
    val strong   = PrimitiveColors.greyBlue800
    val weak     = PrimitiveColors.greyBlue400
    val inverse  = PrimitiveColors.white
    val disabled = PrimitiveColors.grey400
    val brand    = PrimitiveColors.brandTeal700
    val error    = PrimitiveColors.red500
    /**
     * This is the only value here built from a raw Color literal rather than taken from
     * PrimitiveColors.
     */
    val success  = Color(0xFF499076)
}
