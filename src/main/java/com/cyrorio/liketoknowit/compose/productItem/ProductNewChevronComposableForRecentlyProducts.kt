/*
 * A composable whose body is an LtkTheme call with empty content.
 */
package com.cyrorio.liketoknowit.compose.productItem

import androidx.compose.runtime.Composable

import com.cyrorio.liketoknowit.compose.theme.LtkTheme

@Composable
fun ProductNewChevronComposableForRecentlyProducts() {
    LtkTheme {
    }
}
