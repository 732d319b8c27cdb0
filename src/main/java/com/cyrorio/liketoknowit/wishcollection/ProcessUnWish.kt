/*
 * Reports the un-wish of a product to the view model's unWishState as an immediate success. The
 * delta it carries holds a single wish that identifies the product.
 */
package com.cyrorio.liketoknowit.wishcollection

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.model.WishListMainDelta

internal class ProcessUnWish(
    val product: Product,
    val model: WishCollectionViewModel
) {
    suspend fun run() {
        model.unWishState.emit(
            ApiResponse(
                status = ApiResponse.Status.SUCCESS,
                data = WishListMainDelta().apply {
                    // The wish carries only ltkId and productId, both taken from the product.
                    wishes = mutableListOf(
                        Wish(ltkId = product.ltkId, productId = product.id)
                    )
                },
                null
            )
        )
    }
}
