/*
 * Builds the font families that the typography styles use, binding each bundled font resource to a
 * weight so that a style's fontWeight selects the file.
 */
@file:JvmName("RunwayTypographyKt")

package com.galnerel.runway.foundations

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight

import com.cyrorio.liketoknowit.R

// Font families
val sofiaPro = FontFamily(
    Font(R.font.sofia_pro_regular, FontWeight.Normal, FontStyle.Normal),
    Font(R.font.sofia_pro_semi_bold, FontWeight.SemiBold, FontStyle.Normal)
)

/**
 * Only the Normal weight is bundled here, which is the weight every display style asks for.
 */
val ivyPrestoDisplay = FontFamily(
    Font(R.font.ivy_presto_display_regular, FontWeight.Normal, FontStyle.Normal)
)
