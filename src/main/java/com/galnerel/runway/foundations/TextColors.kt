/*
 * Maps named text-colour roles to palette tokens: emphasis steps from weakest to strongest along
 * greyBlue shades, with separate entries for inverse, disabled and link text.
 */
package com.galnerel.runway.foundations

import androidx.compose.ui.graphics.Color
import com.cyrorio.runway.tokens.color.PrimitiveColors

object TextColors {
    val default = PrimitiveColors.greyBlue500
    val strong = PrimitiveColors.greyBlue700
    val stronger = PrimitiveColors.greyBlue800
    val strongest = PrimitiveColors.black
    val weak = PrimitiveColors.greyBlue400
    val weaker = PrimitiveColors.greyBlue300
    val weakest = PrimitiveColors.greyBlue200
    val inverse = PrimitiveColors.white
    val disabled = PrimitiveColors.grey400
    val onDisabled = PrimitiveColors.grey500

    object Link {
        val default = PrimitiveColors.blue500
        /**
         * Pressed and visited link colours are literal opaque ARGB values, not palette tokens.
         */
        val pressed = Color(0xFF0650A4)
        val visited = Color(0xFF36305A)
    }
}
