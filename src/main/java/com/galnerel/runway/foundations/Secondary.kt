package com.galnerel.runway.foundations

import androidx.compose.ui.graphics.Color
import com.cyrorio.runway.tokens.color.PrimitiveColors

/**
 * Secondary surface colors.
 * 
 * - Default background: White primitive
 * - On secondary background: GreyBlue700 primitive
 * - Secondary Border: GreyBlue300 primitive
 * - Secondary Emphasis: GreyBlue100 primitive
 * - On secondary Emphasis: GreyBlue800 primitive
 * 
 */
object Secondary {
    /**
     * Each color here maps one to one onto a primitive, so changing a primitive also changes every
     * secondary surface that uses it.
     */
    val surface: Color = PrimitiveColors.white
    val onSurface: Color = PrimitiveColors.greyBlue700
    val border: Color = PrimitiveColors.greyBlue300
    val surfaceStrong: Color = PrimitiveColors.greyBlue100
    val onSurfaceStrong: Color = PrimitiveColors.greyBlue800
}
