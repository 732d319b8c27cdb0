/*
 * Shows the out-of-stock badge by passing a fixed literal label to BadgeContent inside LtkTheme.
 */
package com.cyrorio.liketoknowit.compose.productItem

import androidx.compose.runtime.Composable

import com.cyrorio.liketoknowit.compose.theme.LtkTheme

@Composable
fun ProductOutOfStockBadgeComposable() {
    LtkTheme {
        BadgeContent(ltkBadgeText = "No Longer Available")
    }
}
