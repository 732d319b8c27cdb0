/*
 * Sets up the app's Compose theme around any content. It nests three layers: the app's color
 * scheme under LocalExtendedColors, then MaterialTheme with the LtkTheme colors, typography and
 * shapes, then link-colored text selection.
 */
package com.cyrorio.liketoknowit.compose.theme

import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import com.galnerel.runway.foundations.TextColors

val extendedColors = ltkThemeColors

// Exposes the app's color scheme to composables inside LtkTheme.
val LocalExtendedColors = staticCompositionLocalOf { ltkThemeColors }

@Composable
fun LtkTheme(
    darkTheme: Boolean = false,
    content: @Composable () -> Unit
) {
    // remember keeps one TextSelectionColors instance across recompositions.
    val handleAndSelectionColors =
        remember {
            // The handle uses the link color at full opacity and the selection background uses it
            // at 35% alpha.
            TextSelectionColors(
                handleColor = TextColors.Link.default,
                backgroundColor = TextColors.Link.default.copy(alpha = 0.35f)
            )
        }
    CompositionLocalProvider(LocalExtendedColors provides ltkThemeColors) {
        MaterialTheme(
            colorScheme = LtkTheme.extendedColors,
            typography = LtkTheme.extendedTypography,
            shapes = LtkTheme.extendedShapes,
        ) {
            // The innermost provider wins, so this overrides the selection colors MaterialTheme
            // sets.
            CompositionLocalProvider(LocalTextSelectionColors provides handleAndSelectionColors) {
                content()
            }
        }
    }
}
