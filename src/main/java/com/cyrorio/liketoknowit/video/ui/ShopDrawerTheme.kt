/*
 * Groups five drawer colors in an immutable data class and offers two ready-made presets, Dark and
 * Light, built from fixed black and white plus RunwayColors tokens.
 */
package com.cyrorio.liketoknowit.video.ui

import androidx.compose.ui.graphics.Color
import com.galnerel.runway.foundations.RunwayColors

/**
 * Colors used by the shop drawer, in a dark and a light variant.
 */
internal data class ShopDrawerTheme(
    val surface: Color,
    val onSurface: Color,
    val mutedOnSurface: Color,
    val tileBackground: Color,
    val progressColor: Color
) {
    companion object {
        /**
         * Dark preset: muted text is white at 75% alpha over the dark surface.
         */
        val Dark = ShopDrawerTheme(
            surface = RunwayColors.app.iosDarkSurface,
            onSurface = Color.White,
            mutedOnSurface = Color.White.copy(alpha = 0.75f),
            tileBackground = RunwayColors.app.iosDarkTile,
            progressColor = Color.White
        )

        /**
         * Light preset mirrors Dark with black text at 65% alpha and a grey-blue tile color.
         */
        val Light = ShopDrawerTheme(
            surface = Color.White,
            onSurface = Color.Black,
            mutedOnSurface = Color.Black.copy(alpha = 0.65f),
            tileBackground = RunwayColors.baseGreyBlue50,
            progressColor = Color.Black
        )
    }
}
