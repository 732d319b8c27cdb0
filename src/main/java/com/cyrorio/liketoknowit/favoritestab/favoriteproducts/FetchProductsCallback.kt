/*
 * Adapts a GetProductsCallback so that success and failure both pass the same stored
 * LtkWithPublisher to runWhenDone, so a failed fetch never stops the caller's chain.
 */
package com.cyrorio.liketoknowit.favoritestab.favoriteproducts

import com.cyrorio.liketoknowit.discover.model.GetProductsCallback
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

class FetchProductsCallback internal constructor(
        private val runWhenDone: (LtkWithPublisher) -> Unit,
        private val ltkWithPublisher: LtkWithPublisher) : GetProductsCallback {

    override fun onSuccess() {
        runWhenDone(ltkWithPublisher)
    }

    override fun onFailure() {
        runWhenDone(ltkWithPublisher)
    }

}
