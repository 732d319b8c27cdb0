/*
 * A suspend step that hands the hydrated product list to the view model's wish hydration, keeping
 * it apart from the surrounding hydration work.
 */
package com.cyrorio.liketoknowit.ltkviewer.compose

import com.cyrorio.liketoknowit.discover.model.Product
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

/**
 * Refreshes wish rows for the newly hydrated products. Failures are only logged.
 */
internal class PostHydrationWishesHydration(
    private val vm: LtkViewerScreenVM,
    private val hydrated: List<Product>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            vm.hydrateWishesForProducts(hydrated)
        } catch (t: Throwable) {
            Timber.e(t, "ANDROID-1405: post-hydration wishes hydration failed")
        }
    }
}
