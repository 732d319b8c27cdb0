/*
 * Draws a numbered bullet: a filled circle of a caller-chosen color with the number in white text
 * centered on it, all inside LtkTheme. The circle's size is a 20dp literal, and
 * numberedBulletTextHeight returns the same value as a separate literal.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.favoritesfeed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.defaultTextStyle
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/*
    Solid color circular background with white text on top
 */

@Composable
fun FavNumberedBulletTextComposable(modifier: Modifier, number: Int, backgroundColor: Color) =
    LtkTheme {
        // Used for both the Row and the circle, so the circle fills the Row exactly and the Row's
        // arrangement and vertical alignment have no visible effect.
        val bulletSize = 20.dp
        // The caller's modifier sizes and positions this outer Box, and the bullet is centered
        // inside it whatever size that gives.
        Box(modifier, contentAlignment = Alignment.TopStart) { ->
            Row(
                modifier = Modifier
                    .size(bulletSize)
                    .align(Alignment.Center),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The text's own Center alignment overrides this Box's TopStart, and the 2dp
                // upward offset shifts the digits slightly above the circle's center.
                Box(
                    Modifier
                        .size(bulletSize)
                        .background(
                            color = backgroundColor,
                            shape = CircleShape
                        ), contentAlignment = Alignment.TopStart
                ) { ->
                    Text(
                        text = number.toString(),
                        modifier = Modifier
                            .UiTracking("lbl_number")
                            .align(Alignment.Center)
                            .offset(y = -2.dp),
                        style = defaultTextStyle().mergeColor(RunwayColors.baseWhite)
                    )
                }
            }
        }
    }

/**
 * Returns the same 20dp as bulletSize, but as its own literal, so changing one does not change the
 * other.
 */
@Composable
fun numberedBulletTextHeight(): Dp = 20.dp

/**
 * Previews the bullet showing 5 on the TextColors.stronger background.
 */
@Composable
@Preview
fun NumberedBulletTextComposablePreview() =
    FavNumberedBulletTextComposable(modifier = Modifier, number = 5, backgroundColor = TextColors.stronger)
