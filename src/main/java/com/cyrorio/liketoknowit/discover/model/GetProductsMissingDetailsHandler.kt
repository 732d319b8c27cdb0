/*
 * Wraps the values captured by a getProducts call as a (Boolean) -> Unit, so callers can pass it
 * wherever a missing-details flag handler is expected.
 */
package com.cyrorio.liketoknowit.discover.model

import android.widget.TextView

import androidx.lifecycle.LifecycleOwner

// Forwards the missing-details flag to the lambda generated inside LtkWithPublisher.getProducts
class GetProductsMissingDetailsHandler(
    val alsoGetProductDetails: Boolean,
    val publisher: LtkWithPublisher,
    val owner: LifecycleOwner,
    val saleBanner: TextView,
    val callback: GetProductsCallback?
) : (Boolean) -> Unit {

    /**
     * The flag goes last, after the five stored constructor values, in the argument order that the
     * static target takes.
     */
    override fun invoke(isMissing: Boolean) =
        LtkWithPublisher.`getProducts$lambda$22`(alsoGetProductDetails, publisher, owner, saleBanner, callback, isMissing)
}
