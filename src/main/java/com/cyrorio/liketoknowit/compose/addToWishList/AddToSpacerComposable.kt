/*
 * Draws a full-width, 1dp horizontal divider in the weak text colour, with caller-chosen empty
 * space above and below it.
 */
package com.cyrorio.liketoknowit.compose.addToWishList

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.TextColors

@Composable
fun AddToSpacerComposable(verticalPadding: Dp) {
    // Padding comes before height and background, so it stays blank and only the 1dp line is
    // coloured; for example, verticalPadding of 8.dp takes 17dp of height in total.
    Spacer(modifier = Modifier
            .padding(vertical = verticalPadding)
        .fillMaxWidth()
        .height(1.dp)
        .background(TextColors.weak)
    )
}
