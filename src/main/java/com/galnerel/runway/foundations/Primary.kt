/*
 * Brand teal role set. surface uses the brandTeal50 step, while surfaceStrong reuses onSurface's
 * brandTeal700 as a fill under white content.
 */
package com.galnerel.runway.foundations

import com.cyrorio.runway.tokens.color.PrimitiveColors

/** Primary brand color. */
object Primary {
    val surface         = PrimitiveColors.brandTeal50
    val onSurface       = PrimitiveColors.brandTeal700
    val border          = PrimitiveColors.brandTeal400
    val surfaceStrong   = PrimitiveColors.brandTeal700
    val onSurfaceStrong = PrimitiveColors.white
}
