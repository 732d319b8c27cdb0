/*
 * Draws a recommended profile above a carousel of its items, inside the app theme. Once per entry
 * into composition, it logs the publisher's display name, the item's LTK count and the carousel
 * size.
 */
package com.cyrorio.liketoknowit.compose.recommendedcarousel

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf

import com.cyrorio.liketoknowit.compose.carousel.CarouselComposable
import com.cyrorio.liketoknowit.compose.profile.ProfileComposable
import com.cyrorio.liketoknowit.compose.recommendedcarousel.viewmodels.RecommendedCarouselVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme

import timber.log.Timber

@Composable
fun RecommendedCarouselComposable(state: RecommendedCarouselVM) {
    // The effect is keyed on Unit, so it logs only when the composable enters composition. Later
    // recompositions with a new state do not log again.
    LaunchedEffect(Unit) {
        Timber.d("composition: composable: recommended composition for ${state.profileVM.followButtonVM.publisher.value.profile.displayName}, ltks size ${state.item.ltksWithPublisher.size}, carousel size ${state.carouselVM.itemContents.size}")
    }
    LtkTheme {
        // The column stacks the profile above the carousel.
        Column {
            // remember is keyed on profileVM. If a later state carries a
            // different profileVM, ProfileComposable gets the new one.
            val profileState = remember(state.profileVM) { mutableStateOf(state.profileVM) }
            ProfileComposable(profileState)
            // The carousel gets its view model directly, without the remembered wrapper used for
            // the profile.
            CarouselComposable(state = state.carouselVM)
        }
    }
}
