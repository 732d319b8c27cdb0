/*
 * Maps border roles to palette colors. The neutral roles walk the greyBlue steps from 100 to 800,
 * while disabled, focus and error draw on other families.
 */
package com.galnerel.runway.foundations

import com.cyrorio.runway.tokens.color.PrimitiveColors

/** Border colors. */
object Borders {
    val default   = PrimitiveColors.greyBlue400
    val strong    = PrimitiveColors.greyBlue600
    val strongest = PrimitiveColors.greyBlue800
    val weak      = PrimitiveColors.greyBlue200
    val weakest   = PrimitiveColors.greyBlue100
    val disabled  = PrimitiveColors.grey400
    val focus     = PrimitiveColors.brandTeal700
    val error     = PrimitiveColors.red500
}
