/*
 * Holds a product badge's height and font size. Both presets use 16 dp and 10 sp, and Compact also
 * sets hideOnAutomatic.
 */
package com.cyrorio.liketoknowit.compose.productItem

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

data class ProductBadgeSize(
    val height: Dp,
    val fontSize: TextUnit,
    val hideOnAutomatic: Boolean = false,
) {
    companion object {
        val Default = ProductBadgeSize(height = 16.dp, fontSize = 10.sp)
        val Compact = Default.copy(hideOnAutomatic = true)
    }
}
