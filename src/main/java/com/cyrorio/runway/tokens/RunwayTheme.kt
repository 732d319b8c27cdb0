/*
 * Exposes the Runway token groups to composable code: each property reads the current value of its
 * CompositionLocal, so callers get what the nearest enclosing RunwayTheme composable provided, or
 * that local's own default when no provider encloses them.
 */
package com.cyrorio.runway.tokens

import androidx.compose.runtime.Composable
import com.cyrorio.runway.tokens.border.RunwayBorderRadius
import com.cyrorio.runway.tokens.color.RunwayColors
import com.cyrorio.runway.tokens.elevation.RunwayElevation
import com.cyrorio.runway.tokens.gradient.RunwayGradients
import com.cyrorio.runway.tokens.opacity.RunwayOpacity
import com.cyrorio.runway.tokens.spacing.RunwaySpacing
import com.cyrorio.runway.tokens.typography.RunwayTypography

object RunwayTheme {
    val colors: RunwayColors
        @Composable get() = LocalRunwayColors.current

    val typography: RunwayTypography
        @Composable get() = LocalRunwayTypography.current

    val spacing: RunwaySpacing
        @Composable get() = LocalRunwaySpacing.current

    val borderRadius: RunwayBorderRadius
        @Composable get() = LocalRunwayBorderRadius.current

    val elevation: RunwayElevation
        @Composable get() = LocalRunwayElevation.current

    val opacity: RunwayOpacity
        @Composable get() = LocalRunwayOpacity.current

    val gradients: RunwayGradients
        @Composable get() = LocalRunwayGradients.current
}
