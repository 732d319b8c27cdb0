/*
 * Repaints the product matrix, passing the owner and given products through unchanged.
 */
package com.cyrorio.liketoknowit.ltkviewer.compose

import androidx.lifecycle.LifecycleOwner
import com.cyrorio.liketoknowit.discover.model.Product

private suspend fun LtkViewerScreenVM.repaintCurrentProducts(owner: LifecycleOwner, currentProducts: List<Product>) {
    repaintProductMatrix(owner, currentProducts)
}
