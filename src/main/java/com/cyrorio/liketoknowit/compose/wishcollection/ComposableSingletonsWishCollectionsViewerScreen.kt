package com.cyrorio.liketoknowit.compose.wishcollection

import androidx.compose.runtime.Composable

import com.cyrorio.liketoknowit.compose.loading.LoadingComposable

/**
 * Holds the loading composable as one shared lambda, so the same instance is reused on every
 * recomposition.
 */
internal object ComposableSingletonsWishCollectionsViewerScreenKt {
    // Loading indicator shown while the wish collections are being fetched
    internal val `lambda$886156348`: @Composable () -> Unit = {
        LoadingComposable()
    }
}
