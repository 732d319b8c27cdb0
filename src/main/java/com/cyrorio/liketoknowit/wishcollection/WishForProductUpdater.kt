/*
 * Forwards a wish result to the view model's wishState but drops a repeat with the same product id
 * and an equal wish within 500 ms. The view model's last-call fields serve as memory shared across
 * updaters.
 */
package com.cyrorio.liketoknowit.wishcollection

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.model.WishListMainDelta

internal class WishForProductUpdater(
    val model: WishCollectionViewModel,
    val product: Product,
    val wish: Wish,
    val apiResponse: ApiResponse<WishListMainDelta>
) {
    suspend fun run() {
        val lastProduct = model.lastWishForProduct
        val lastWish = model.lastWishForWish
        val lastTime = model.lastWishForProductTime
        // The fields are replaced before the check, so a dropped call also restarts the window:
        // with identical calls at 0, 400 and 800 ms, the calls at 400 and 800 ms are both dropped.
        model.lastWishForProduct = product
        model.lastWishForWish = wish
        model.lastWishForProductTime = System.currentTimeMillis()

        if (
            with(KotlinExtensions) { lastProduct?.id.eq(product.id) } &&
            lastWish == wish &&
            System.currentTimeMillis() - lastTime < 500
        ) {
            // same product and wish again within 500 ms: skip emitting
            return
        }

        model.wishState.emit(apiResponse)
    }
}
