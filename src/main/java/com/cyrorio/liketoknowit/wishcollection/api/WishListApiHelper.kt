/*
 * Wraps the add-wish and delete-wish calls and attaches the stored authorization token to each.
 */
package com.cyrorio.liketoknowit.wishcollection.api

import android.content.Context
import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.BaseApiFetcher
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.wishcollection.model.WishDelta

/**
 * Wishes for and un-wishes products; both answer null when no one is signed in.
 */
class WishListApiHelper(context: Context) : BaseApiFetcher<WishDelta>(context) {

    /**
     * The product id is wrapped in WishProductId, which serializes it as ltk_product_id.
     */
    fun wishForProduct(productId: String): LiveData<ApiResponse<WishDelta>>? =
        authorizationToken?.let { ClientFactory.wishlistApiClient.addWish(it, WishProductId(productId)) }

    /** Removal is keyed by the product id, not by the wish's own id. */
    fun unWishForProduct(productId: String): LiveData<ApiResponse<WishDelta>>? =
        authorizationToken?.let { ClientFactory.wishlistApiClient.deleteWish(it, productId) }
}
