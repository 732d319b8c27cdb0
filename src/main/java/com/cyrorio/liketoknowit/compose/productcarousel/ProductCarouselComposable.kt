/*
 * Shows a product carousel by placing the shared carousel composable inside LtkTheme and handing
 * it the view model's carousel state.
 */
package com.cyrorio.liketoknowit.compose.productcarousel

import androidx.compose.runtime.Composable
import com.cyrorio.liketoknowit.compose.carousel.CarouselComposable
import com.cyrorio.liketoknowit.compose.productcarousel.viewmodels.ProductCarouselVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme

@Composable
fun ProductCarouselComposable(state: ProductCarouselVM) {
    LtkTheme {
        // Only the nested carouselVM is passed on; nothing else in ProductCarouselVM is read here.
        CarouselComposable(state = state.carouselVM)
    }
}
