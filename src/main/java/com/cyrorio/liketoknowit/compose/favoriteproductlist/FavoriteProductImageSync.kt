/*
 * Copies a wish's product into a Compose state entry; a null wish or a null product leaves the
 * state unchanged.
 */
package com.cyrorio.liketoknowit.compose.favoriteproductlist

import androidx.compose.runtime.MutableState
import com.cyrorio.liketoknowit.discover.model.mergeDisplayVisualsFrom
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

fun syncFavoriteListProductImage(
    ltkWithProduct: MutableState<LtkWithProduct>,
    wish: Wish?
) {
    val updatedProduct = wish?.product ?: return
    val currentProduct = ltkWithProduct.value.product
    // Compared by reference: a different instance becomes a new state value, keeping the current
    // ltk when the wish has none, while the same instance only gets mergeDisplayVisualsFrom.
    if (currentProduct !== updatedProduct) {
        ltkWithProduct.value = LtkWithProduct(wish.ltkWithPublisher ?: ltkWithProduct.value.ltk, updatedProduct)
    } else {
        currentProduct.mergeDisplayVisualsFrom(updatedProduct)
    }
}
