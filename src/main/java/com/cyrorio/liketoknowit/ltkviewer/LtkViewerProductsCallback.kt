/*
 * Completes a product fetch for an LTK by attaching each wish to its matching product, then hands
 * the LTK to runWhenDone, or null on failure.
 */
package com.cyrorio.liketoknowit.ltkviewer

import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.discover.model.GetProductsCallback
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.wishcollection.model.Wish

class LtkViewerProductsCallback(
    private val wishes: List<Wish>,
    private val runWhenDone: (LtkWithPublisher?) -> Unit,
    private val ltkWithPublisher: LtkWithPublisher
) : GetProductsCallback {

    override fun onSuccess() {
        for (wish in wishes) {
            // A wish is matched by its productId; with no match or no product list it is skipped.
            val product = ltkWithPublisher.products?.firstOrNull { it.id.eq(wish.productId) }
            product?.wish = wish
        }
        runWhenDone(ltkWithPublisher)
    }

    override fun onFailure() {
        runWhenDone(null)
    }
}
