/*
 * Reacts to an unwish API response by posting UnWishForProduct for the fragment's pending product
 * on the main bus after 100 ms, then clearing the pending product.
 */
package com.cyrorio.liketoknowit.productcard

import android.os.Handler
import android.os.Looper
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.wishcollection.model.WishListMainDelta
import com.cyrorio.liketoknowit.wishcollection.wish.UnWishForProduct
import kotlinx.coroutines.flow.FlowCollector

internal class UnWishResponseCollector(private val fragment: ProductCardFragment) : FlowCollector<ApiResponse<WishListMainDelta>> {
    /**
     * The response value is never inspected, so success and failure take the same path.
     */
    override suspend fun emit(value: ApiResponse<WishListMainDelta>) {
        // If no product is pending, nothing is scheduled.
        fragment.mProductToUnWish?.let { product ->
            Handler(Looper.getMainLooper()).postDelayed({
                MainBus.sBus.post(UnWishForProduct(product))
                fragment.mProductToUnWish = null
            }, 100)
        }
    }
}
