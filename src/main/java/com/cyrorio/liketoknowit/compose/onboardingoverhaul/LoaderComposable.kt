/*
 * Draws the loading animation inside an outer box that takes the loader's modifier and alignment,
 * with an inner box offset and sized by the loader view model.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.cyrorio.liketoknowit.compose.loading.LoadingComposable
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LoaderVM

/**
 * The loader animation, placed as [loaderState] says. It shows while [isLoading] is true, or,
 * without [isLoading], while the loader is visible (LoaderVM.isLoaderVisible).
 */
@Composable
fun LoaderComposable(loaderState: LoaderVM, isLoading: State<Boolean>? = null) {
    // An isLoading that is passed in wins over the view model: false hides the loader even when
    // isLoaderVisible is true. Reading either State here makes this composable recompose when it
    // changes.
    val show = isLoading?.value ?: loaderState.isLoaderVisible.value
    // Returning early puts nothing in the layout, not even an empty box.
    if (!show) return
    Box(modifier = loaderState.modifier, contentAlignment = loaderState.alignment) {
        Box(
            modifier = Modifier
                .offset(loaderState.offsetX, loaderState.offsetY)
                .size(loaderState.loaderSize)
        ) {
            LoadingComposable(play = loaderState.isPlaying)
        }
    }
}
