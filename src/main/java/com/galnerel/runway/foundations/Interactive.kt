/*
 * Blue role set for links and selection. surfaceStrong reuses onSurface's blue500 as a fill,
 * topped by white content.
 */
package com.galnerel.runway.foundations

import com.cyrorio.runway.tokens.color.PrimitiveColors

/** Interactive / links / selection. */
object Interactive {
    val surface         = PrimitiveColors.blue100
    val onSurface       = PrimitiveColors.blue500
    val border          = PrimitiveColors.blue400
    val surfaceStrong   = PrimitiveColors.blue500
    val onSurfaceStrong = PrimitiveColors.white
}
