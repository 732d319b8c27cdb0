package com.galnerel.runway.foundations

import androidx.compose.ui.graphics.Color
import com.cyrorio.runway.tokens.color.PrimitiveColors

/**
 * Surface colors
 * 
 * Surface default: white primitive
 * Surface weak: GreyBlue10 primitive
 * Surface weaker: GreyBlue 50 primitive
 * Surface weakest: GreyBlue100 primitive
 * Surface strong: GreyBlue700 primitive
 * Surface strongest: GreyBlue800 primitive
 * Surface inverse: GreyBlue800 primitive
 * Surface disabled: Grey 400 primitive
 * Surface error: Red 100  primitive
 * Surface success: Green 100 primitive
 * 
 */
object Surface {
    /**
     * The scale runs from weak to weakest as lighter tints, and from strong to strongest as darker
     * ones, on the same GreyBlue ramp.
     */
    val default: Color = PrimitiveColors.white
    val weak: Color = PrimitiveColors.greyBlue10
    val weaker: Color = PrimitiveColors.greyBlue50
    val weakest: Color = PrimitiveColors.greyBlue100
    val strong: Color = PrimitiveColors.greyBlue700
    val strongest: Color = PrimitiveColors.greyBlue800
    /**
     * A getter rather than a stored value, so inverse always follows strongest if that token is
     * reassigned.
     */
    val inverse: Color get() = strongest // Alias of strongest
    val disabled: Color = PrimitiveColors.grey400
    val error: Color = PrimitiveColors.red100
    val success: Color = PrimitiveColors.green100
}
