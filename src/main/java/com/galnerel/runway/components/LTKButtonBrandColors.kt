/*
 * Supplies the brand primary container color, re-reading TextColors.stronger on every access.
 */
package com.galnerel.runway.components

import androidx.compose.ui.graphics.Color
import com.galnerel.runway.foundations.TextColors

internal object LTKButtonBrandColors {
    val primaryContainer: Color get() = TextColors.stronger
}
