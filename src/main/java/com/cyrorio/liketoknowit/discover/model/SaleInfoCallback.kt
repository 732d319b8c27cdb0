/*
 * Turns GetProductsCallback results into one sale callback: success passes the sale that
 * ltkWithPublisher derives from its products, and failure passes null.
 */
package com.cyrorio.liketoknowit.discover.model

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import common.Sales

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SaleInfoCallback(
    private val fragment: LifecycleOwner,
    private val saleCallback: (Sales?) -> Unit,
    private val ltkWithPublisher: LtkWithPublisher,
): GetProductsCallback {
    override fun onSuccess() {
        // Both results run on Main in the owner's lifecycleScope, so the callback is dropped if
        // the owner is destroyed first.
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            saleCallback(ltkWithPublisher.getSaleForProducts())
        }
    }

    override fun onFailure() {
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            saleCallback(null)
        }
    }
}
