/*
 * Declares one static CompositionLocal per token group and a theme composable that provides them,
 * choosing dark or light colors and mirroring those colors into a Material 3 color scheme. Token
 * groups other than colors are always provided as their defaults, so only the darkTheme flag
 * changes what descendants read. Content wrapped in RunwayTheme can therefore read either
 * RunwayTheme's token properties or MaterialTheme.colorScheme and get matching colors.
 */
@file:JvmName("RunwayThemeKt")

package com.cyrorio.runway.tokens

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import com.cyrorio.runway.tokens.border.runwayBorderRadiusDefaults
import com.cyrorio.runway.tokens.color.RunwayDarkColors as runwayDarkColors
import com.cyrorio.runway.tokens.color.RunwayLightColors as runwayLightColors
import com.cyrorio.runway.tokens.elevation.RunwayElevationDefaults as runwayElevationDefaults
import com.cyrorio.runway.tokens.gradient.RunwayGradientsDefaults as runwayGradientsDefaults
import com.cyrorio.runway.tokens.opacity.runwayOpacityDefaults
import com.cyrorio.runway.tokens.spacing.runwaySpacingDefaults
import com.cyrorio.runway.tokens.typography.runwayTypographyDefaults

/**
 * Static locals do not track individual reads, so changing a provided value recomposes the whole
 * provided subtree. This default applies only where no RunwayTheme encloses the reader, which
 * gives light colors whatever the system setting is.
 */
val LocalRunwayColors = staticCompositionLocalOf { runwayLightColors }
val LocalRunwayTypography = staticCompositionLocalOf { runwayTypographyDefaults }
val LocalRunwaySpacing = staticCompositionLocalOf { runwaySpacingDefaults }
val LocalRunwayBorderRadius = staticCompositionLocalOf { runwayBorderRadiusDefaults }
val LocalRunwayElevation = staticCompositionLocalOf { runwayElevationDefaults }
val LocalRunwayOpacity = staticCompositionLocalOf { runwayOpacityDefaults }
val LocalRunwayGradients = staticCompositionLocalOf { runwayGradientsDefaults }

@Composable
fun RunwayTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // darkTheme defaults to the system setting, read on each composition; for example, a device in
    // dark mode gets the dark palette unless the caller passes false.
    val colors = if (darkTheme) runwayDarkColors else runwayLightColors

    CompositionLocalProvider(
        LocalRunwayColors provides colors,
        LocalRunwayTypography provides runwayTypographyDefaults,
        LocalRunwaySpacing provides runwaySpacingDefaults,
        LocalRunwayBorderRadius provides runwayBorderRadiusDefaults,
        LocalRunwayElevation provides runwayElevationDefaults,
        LocalRunwayOpacity provides runwayOpacityDefaults,
        LocalRunwayGradients provides runwayGradientsDefaults,
    ) {
        // Both branches map the same Runway roles, and only the Material builder differs, so
        // Material slots not listed keep that builder's own dark or light baseline. Background and
        // surface share surface.base, and both of their on-colors use text.strongest.
        val m3ColorScheme = if (darkTheme) {
            darkColorScheme(
                primary = colors.primary.base,
                onPrimary = colors.primary.onBase,
                secondary = colors.secondary.base,
                onSecondary = colors.secondary.onBase,
                background = colors.surface.base,
                onBackground = colors.text.strongest,
                surface = colors.surface.base,
                onSurface = colors.text.strongest,
                surfaceVariant = colors.surface.offsetWeaker,
                onSurfaceVariant = colors.text.base,
                error = colors.system.error.surfaceStrong,
                onError = colors.system.error.onSurfaceStrong,
                outline = colors.borders.base,
                outlineVariant = colors.borders.weak,
            )
        } else {
            lightColorScheme(
                primary = colors.primary.base,
                onPrimary = colors.primary.onBase,
                secondary = colors.secondary.base,
                onSecondary = colors.secondary.onBase,
                background = colors.surface.base,
                onBackground = colors.text.strongest,
                surface = colors.surface.base,
                onSurface = colors.text.strongest,
                surfaceVariant = colors.surface.offsetWeaker,
                onSurfaceVariant = colors.text.base,
                error = colors.system.error.surfaceStrong,
                onError = colors.system.error.onSurfaceStrong,
                outline = colors.borders.base,
                outlineVariant = colors.borders.weak,
            )
        }

        // MaterialTheme is nested inside the provider so that content sees both the Runway locals
        // and the derived Material scheme.
        MaterialTheme(
            colorScheme = m3ColorScheme,
            content = content,
        )
    }
}
