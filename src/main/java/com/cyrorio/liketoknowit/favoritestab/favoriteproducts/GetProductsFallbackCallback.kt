/*
 * Bridges a product fetch to runWhenDone: on success, the stored LtkWithPublisher is passed on
 * unchanged.
 */
package com.cyrorio.liketoknowit.favoritestab.favoriteproducts

import com.cyrorio.liketoknowit.discover.model.GetProductsCallback
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

class GetProductsFallbackCallback internal constructor(
    private val runWhenDone: (LtkWithPublisher) -> Unit,
    private val ltkWithPublisher: LtkWithPublisher
    ) : GetProductsCallback {

        override fun onSuccess() {
            runWhenDone(ltkWithPublisher)
        }

        override fun onFailure() {
            // On failure the stored pair is dropped, and a pair wrapping a default-constructed Ltk
            // goes to runWhenDone instead.
            val nullProductLtkPair = LtkWithPublisher(Ltk())
            runWhenDone(nullProductLtkPair)
        }

    }
