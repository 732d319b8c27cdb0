/*
 * Draws a 1dp line filled with the weak text color as a favorites divider; no width is set, so any
 * width comes from the enclosing layout's constraints.
 */
package com.cyrorio.liketoknowit.compose.favorites

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.TextColors

@Composable
fun FavoritesSpacer() {
    Spacer(
        modifier = Modifier
            .height(1.dp)
            .background(TextColors.weak)
    )
}
