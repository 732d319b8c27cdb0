/*
 * Exposes named spacing steps as Dp values, each read directly from a sizeN field of
 * runwaySpacingDefaults. The real dimensions live there, and this object only gives them names
 * ordered from smallest to largest.
 */
package com.galnerel.runway.foundations

import androidx.compose.runtime.Stable
import androidx.compose.ui.unit.Dp
import com.cyrorio.runway.tokens.spacing.runwaySpacingDefaults

@Stable
object RunwaySpacing {
    val none: Dp             = runwaySpacingDefaults.size0
    val extraExtraSmall: Dp  = runwaySpacingDefaults.size2
    val extraSmall: Dp       = runwaySpacingDefaults.size4
    val small: Dp            = runwaySpacingDefaults.size8
    val smallMedium: Dp      = runwaySpacingDefaults.size12
    val medium: Dp           = runwaySpacingDefaults.size16
    /**
     * The steps are not evenly spaced: the suffix grows by 4 up to size24, then by 8 or 16 (large
     * is size24, extraLarge is size32).
     */
    val mediumLarge: Dp      = runwaySpacingDefaults.size20
    val large: Dp            = runwaySpacingDefaults.size24
    val extraLarge: Dp       = runwaySpacingDefaults.size32
    val extraExtraLarge: Dp  = runwaySpacingDefaults.size40
    val huge: Dp             = runwaySpacingDefaults.size48
    val giant: Dp            = runwaySpacingDefaults.size64
}
