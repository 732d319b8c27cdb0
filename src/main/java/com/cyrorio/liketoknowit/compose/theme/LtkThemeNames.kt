package com.cyrorio.liketoknowit.compose.theme

/**
 * The same typography under the name most screens read.
 */
val ltkThemeTypography = LtkThemeTypography

/**
 * The same color scheme under the name LtkTheme reads.
 */
val ltkThemeColors = LtkThemeColors
