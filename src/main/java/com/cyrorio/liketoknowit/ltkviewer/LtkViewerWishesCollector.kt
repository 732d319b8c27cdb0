/*
 * Reacts to each wish-list response by posting a wish event on the main bus for a product, then
 * clears the fragment's pending product.
 */
package com.cyrorio.liketoknowit.ltkviewer

import androidx.lifecycle.lifecycleScope

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.wishcollection.model.WishListMainDelta
import com.cyrorio.liketoknowit.wishcollection.wish.WishForProduct

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class LtkViewerWishesCollector(private val fragment: LtkViewerFragment): FlowCollector<ApiResponse<WishListMainDelta>?> {
    override suspend fun emit(value: ApiResponse<WishListMainDelta>?) {
        // The fragment's pending product takes priority; only when it is null is a bare Product
        // built, carrying just the first returned wish's productId, or an empty id if that is
        // null.
        val wishedProduct = fragment.productBeingWished ?: if (value != null && value.isSuccessful && value.data != null && !value.data!!.wishes.isNullOrEmpty()) {
            val product = Product()
            product.id = value.data!!.wishes?.firstOrNull()?.productId ?: ""
            product
        } else {
            null
        }
        wishedProduct?.let {
            fragment.viewOrLifeCycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                // The post and the clearing wait 100 ms on the main thread and are dropped if the
                // lifecycle scope is cancelled first.
                delay(100)
                MainBus.sBus.post(WishForProduct(wishedProduct, null, false))
                fragment.productBeingWished = null
            }
        }
    }
}
