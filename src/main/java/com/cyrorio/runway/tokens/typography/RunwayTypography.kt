package com.cyrorio.runway.tokens.typography

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Runway Typography class
 * Contains all typography styles for the design system
 */
data class RunwayTypography(
    // Display tokens (serif, font-weight 400)
    val display1: TextStyle =
        TextStyle(
            fontFamily = FontFamily.Serif,
            fontSize = 96.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 112.sp,
            letterSpacing = (-1).sp,
        ),
    val display2: TextStyle =
        TextStyle(
            fontFamily = FontFamily.Serif,
            fontSize = 64.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 72.sp,
            letterSpacing = (-1).sp,
        ),
    val display3: TextStyle =
        TextStyle(
            fontFamily = FontFamily.Serif,
            fontSize = 48.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 56.sp,
            letterSpacing = (-1).sp,
        ),
    // Heading tokens (sans-serif, font-weight 600)
    val heading1: TextStyle =
        TextStyle(
            fontFamily = FontFamily.SansSerif,
            fontSize = 36.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 44.sp,
            letterSpacing = 0.sp,
        ),
    val heading2: TextStyle =
        TextStyle(
            fontFamily = FontFamily.SansSerif,
            fontSize = 32.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 40.sp,
            letterSpacing = 0.sp,
        ),
    val heading3: TextStyle =
        TextStyle(
            fontFamily = FontFamily.SansSerif,
            fontSize = 24.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 32.sp,
            letterSpacing = 0.sp,
        ),
    val heading4: TextStyle =
        TextStyle(
            fontFamily = FontFamily.SansSerif,
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 28.sp,
            letterSpacing = 0.sp,
        ),
    val heading5: TextStyle =
        TextStyle(
            fontFamily = FontFamily.SansSerif,
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 26.sp,
            letterSpacing = 0.sp,
        ),
    // Body tokens (sans-serif)
    val body1: TextStyle =
        TextStyle(
            fontFamily = FontFamily.SansSerif,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 24.sp,
            letterSpacing = 0.sp,
        ),
    val body1SemiBold: TextStyle =
        TextStyle(
            fontFamily = FontFamily.SansSerif,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 24.sp,
            letterSpacing = 0.sp,
        ),
    val body2: TextStyle =
        TextStyle(
            fontFamily = FontFamily.SansSerif,
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 20.sp,
            letterSpacing = 0.sp,
        ),
    val body2SemiBold: TextStyle =
        TextStyle(
            fontFamily = FontFamily.SansSerif,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 20.sp,
            letterSpacing = 0.sp,
        ),
    val body3: TextStyle =
        TextStyle(
            fontFamily = FontFamily.SansSerif,
            fontSize = 12.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 18.sp,
            letterSpacing = 0.sp,
        ),
    val body3SemiBold: TextStyle =
        TextStyle(
            fontFamily = FontFamily.SansSerif,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 18.sp,
            letterSpacing = 0.sp,
        ),
    // Caption tokens (sans-serif)
    val caption1: TextStyle =
        TextStyle(
            fontFamily = FontFamily.SansSerif,
            fontSize = 12.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 16.sp,
            letterSpacing = 0.sp,
        ),
    val caption2: TextStyle =
        TextStyle(
            fontFamily = FontFamily.SansSerif,
            fontSize = 10.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 16.sp,
            letterSpacing = 0.sp,
        ),
)
