/*
 * Gives the red, yellow and green primitive color steps a system namespace, with each property set
 * directly to the primitive of the same name, so every scale runs from 100 to 700.
 */
package com.galnerel.runway.foundations

import androidx.compose.ui.graphics.Color
import com.cyrorio.runway.tokens.color.PrimitiveColors

/**
 * System colors.
 */
object System {

    // Red scale
    val red100: Color = PrimitiveColors.red100
    /**
     * red100 above is the same primitive that Surface.error reads, so changing one mapping can
     * make them disagree.
     */
    val red200: Color = PrimitiveColors.red200
    val red300: Color = PrimitiveColors.red300
    val red400: Color = PrimitiveColors.red400
    val red500: Color = PrimitiveColors.red500
    val red600: Color = PrimitiveColors.red600
    val red700: Color = PrimitiveColors.red700

    // Yellow scale
    val yellow100: Color = PrimitiveColors.yellow100
    val yellow200: Color = PrimitiveColors.yellow200
    val yellow300: Color = PrimitiveColors.yellow300
    val yellow400: Color = PrimitiveColors.yellow400
    val yellow500: Color = PrimitiveColors.yellow500
    val yellow600: Color = PrimitiveColors.yellow600
    val yellow700: Color = PrimitiveColors.yellow700

    // Green scale
    val green100: Color = PrimitiveColors.green100
    /**
     * green100 above is the same primitive that Surface.success reads.
     */
    val green200: Color = PrimitiveColors.green200
    val green300: Color = PrimitiveColors.green300
    val green400: Color = PrimitiveColors.green400
    val green500: Color = PrimitiveColors.green500
    val green600: Color = PrimitiveColors.green600
    val green700: Color = PrimitiveColors.green700
}
