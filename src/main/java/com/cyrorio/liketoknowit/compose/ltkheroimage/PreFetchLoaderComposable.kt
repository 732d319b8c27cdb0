/*
 * Draws a square placeholder of state.side by state.side with a centered circular progress
 * spinner, wrapped in LtkTheme. Only the side value is read from the view model, and the box is
 * tagged for UI tracking under a fixed name.
 */
package com.cyrorio.liketoknowit.compose.ltkheroimage

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min

import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.LtkHeroImageVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

@Composable
fun PreFetchLoaderComposable(
    state: LtkHeroImageVM
) {
    LtkTheme {
        Box(
            modifier = Modifier
                .UiTracking("circularProgressIndicator")
                .width(state.side)
                .height(state.side)
        ) {
            // The spinner is min(side, 30.dp) square, so a 100.dp box gets a 30.dp spinner while a
            // 20.dp box gets a 20.dp one that still fits.
            CircularProgressIndicator(
                modifier = Modifier
                    .align(Alignment.Center)
                    .width(min(state.side, 30.dp))
                    .height(min(state.side, 30.dp)),
                color = RunwayColors.baseGreyBlue100
            )
        }
    }
}
