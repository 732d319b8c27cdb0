/*
 * Repaints the product matrix, preferring the publisher's product list over the passed one.
 */
package com.cyrorio.liketoknowit.ltkviewer.compose

import androidx.lifecycle.LifecycleOwner
import com.cyrorio.liketoknowit.discover.model.Product

private suspend fun LtkViewerScreenVM.repaintWithPublishedProducts(owner: LifecycleOwner, initialProducts: List<Product>) {
    // initialProducts is used only when products is null; an empty list still wins.
    val repaintProducts = (ltkWithPublisher.products ?: initialProducts)
    repaintProductMatrix(owner, repaintProducts)
}
