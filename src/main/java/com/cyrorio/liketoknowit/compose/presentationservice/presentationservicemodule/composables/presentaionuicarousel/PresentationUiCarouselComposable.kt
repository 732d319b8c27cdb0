/*
 * Applies the app theme around empty content and does not read the carousel view model it
 * receives.
 */
package com.cyrorio.liketoknowit.compose.presentationservice.presentationservicemodule.composables.presentaionuicarousel

import androidx.compose.runtime.Composable

import com.cyrorio.liketoknowit.compose.presentationservice.presentationservicemodule.composables.presentaionuicarousel.viewmodels.PresentationUiCarouselVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme

@Composable
fun PresentationUiCarouselComposable(
    state: PresentationUiCarouselVM
) {
    LtkTheme {

    }
}
