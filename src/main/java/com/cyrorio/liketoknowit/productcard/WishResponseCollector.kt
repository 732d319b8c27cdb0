/*
 * Reacts to a wish API response for the fragment's pending product. It finds the LTK whose product
 * list contains that product and takes its publisher's profile id. After 100 ms on the main
 * dispatcher, it posts WishForProduct on the main bus and clears the pending product.
 */
package com.cyrorio.liketoknowit.productcard

import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.wishcollection.model.WishListMainDelta
import com.cyrorio.liketoknowit.wishcollection.wish.WishForProduct
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class WishResponseCollector(private val fragment: ProductCardFragment) : FlowCollector<ApiResponse<WishListMainDelta>> {
    override suspend fun emit(value: ApiResponse<WishListMainDelta>) {
        // The response value is not read; only the pending product decides whether anything
        // happens, and null means nothing does.
        val product = fragment.mProductToWish
        if (product != null) {
            // Matching uses the product list's contains, and the first matching LTK wins. Without
            // a match a default LtkWithPublisher is used, and the safe calls below let profileId
            // end up null.
            val ltkWithPublisher = fragment.ltksWithPublisher.find { it.products?.contains(product) == true } ?: LtkWithPublisher()
            val publisher = ltkWithPublisher.publisher
            val profileId = publisher?.profile?.id
            // Because the coroutine runs in the fragment's lifecycleScope, it is cancelled with
            // that lifecycle, and then neither the post nor the reset happens.
            fragment.lifecycleScope.launch(Dispatchers.Main) {
                delay(100)
                MainBus.sBus.post(WishForProduct(product, profileId))
                fragment.mProductToWish = null
            }
        }
    }
}
