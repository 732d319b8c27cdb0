/*
 * Red role set for destructive actions. surfaceStrong reuses onSurface's red500 as a fill, with
 * white content placed on it.
 */
package com.galnerel.runway.foundations

import com.cyrorio.runway.tokens.color.PrimitiveColors

/** Destructive actions. */
object Destructive {
    val surface         = PrimitiveColors.red100
    val onSurface       = PrimitiveColors.red500
    val border          = PrimitiveColors.red200
    val surfaceStrong   = PrimitiveColors.red500
    val onSurfaceStrong = PrimitiveColors.white
}
