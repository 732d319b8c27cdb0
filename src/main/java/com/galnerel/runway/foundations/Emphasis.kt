/*
 * Neutral role set with the same five fields as Primary, Interactive and Destructive.
 * surfaceStrong reuses onSurface's greyBlue800 as a fill under white content.
 */
package com.galnerel.runway.foundations

import com.cyrorio.runway.tokens.color.PrimitiveColors

/** Salient / notable elements. Neutral family. */
object Emphasis {
    val surface         = PrimitiveColors.greyBlue100
    val onSurface       = PrimitiveColors.greyBlue800
    val border          = PrimitiveColors.greyBlue300
    val surfaceStrong   = PrimitiveColors.greyBlue800
    val onSurfaceStrong = PrimitiveColors.white
}
