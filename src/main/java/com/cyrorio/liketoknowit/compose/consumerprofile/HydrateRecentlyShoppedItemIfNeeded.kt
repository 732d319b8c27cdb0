package com.cyrorio.liketoknowit.compose.consumerprofile

import com.cyrorio.liketoknowit.discover.model.Product
import java.util.concurrent.CancellationException
import timber.log.Timber

/** Loads product details for a recently shopped item; failures other than cancellation are only logged. */
internal suspend fun hydrateRecentlyShoppedItemIfNeeded(product: Product) {
    try {
        product.getProductDetails()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Other failures are only logged, leaving the product unhydrated; callers are not told.
        Timber.w(e, "ANDROID-1404 recently-viewed productDetails hydrate failed (productDetailsId=%s)", product.productDetailsId)
    }
}
