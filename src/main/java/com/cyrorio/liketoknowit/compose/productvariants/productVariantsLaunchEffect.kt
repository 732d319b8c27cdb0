package com.cyrorio.liketoknowit.compose.productvariants

import android.content.Context
import timber.log.Timber

/**
 * Main side-effect for the initial data load.
 * <p>
 * Fetches data only when no variants are loaded yet.
 */
suspend fun productVariantsLaunchEffect(
    state: ProductVariantsVM,
    context: Context,
) {
    Timber.d("Launch effect initiated")

    // A non-empty variant list skips fetching, so re-running this effect never reloads existing
    // data.
    if (state.variants.value.isEmpty()) fetchData(state, context)
}
