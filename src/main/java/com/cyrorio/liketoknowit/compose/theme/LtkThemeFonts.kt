/*
 * Defines the app's font families from the Runway families and from single-font families built on
 * app resources, and derives a few text styles from them. Each style function starts from
 * defaultTextStyle and changes one attribute with the merge helpers.
 */
package com.cyrorio.liketoknowit.compose.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import com.cyrorio.liketoknowit.R
import com.galnerel.runway.foundations.TextColors
import com.galnerel.runway.foundations.ivyPrestoDisplay
import com.galnerel.runway.foundations.sofiaPro

// ---- The app's font families ----
/** Sofia Pro, regular and semi bold: the app's text font. */
val appFontFamily: FontFamily = sofiaPro
/**
 * regularFontFamily is the same sofiaPro object as appFontFamily.
 */
val regularFontFamily: FontFamily = sofiaPro
val sofiaProNormalFontFamily = FontFamily(Font(R.font.sofia_pro_regular, FontWeight.Normal, FontStyle.Normal))
val sofiaProSemiBoldFontFamily = FontFamily(Font(R.font.sofia_pro_semi_bold, FontWeight.SemiBold, FontStyle.Normal))
val boldFontFamily = FontFamily(Font(R.font.sofia_pro_bold, FontWeight.Bold, FontStyle.Normal))

/** Ivy Presto Display: the serif of the logo and the large headings. */
val logoFontFamily: FontFamily = ivyPrestoDisplay
val italicFontFamily = FontFamily(Font(R.font.ivy_presto_display_regular, FontWeight.Normal, FontStyle.Italic))

// ---- Text styles built from them ----
fun defaultTextStyle(): TextStyle =
    TextStyle(fontFamily = appFontFamily, fontSize = defaultTextSize, color = TextColors.stronger)

/**
 * Keeps the app family and the stronger text colour, and only raises the size from 14 sp to 16 sp.
 */
fun largeNormalTextStyle(): TextStyle = defaultTextStyle().mergeFontSize(largeTextSize)

/**
 * Only the family changes and the weight stays unset, so the bold look comes from the single bold
 * font file, at 16 sp.
 */
fun largeBoldTextStyle(): TextStyle = largeNormalTextStyle().mergeFontFamily(boldFontFamily)
