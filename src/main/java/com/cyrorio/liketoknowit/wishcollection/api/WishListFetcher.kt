/*
 * Wraps the wishes client's reads with the stored authorization token. It covers pages of 20,
 * product-filtered lookups in both LiveData and Rx form, and a single wish with its price data.
 */
package com.cyrorio.liketoknowit.wishcollection.api

import android.content.Context
import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.BaseApiFetcher
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.wishcollection.model.WishDelta
import com.cyrorio.liketoknowit.wishcollection.model.WishListMainDelta
import io.reactivex.Single

/**
 * Reads the user's wish list. Every call answers null when no one is signed in.
 */
class WishListFetcher(context: Context) : BaseApiFetcher<WishListMainDelta>(context) {

    /** The first page of the wish list. */
    fun fetchWishList(): LiveData<ApiResponse<WishListMainDelta>>? =
        authorizationToken?.let { ClientFactory.wishlistApiClient.fetchWishes(it, PAGE_SIZE) }

    /** The page after [cursor]. */
    fun fetchWishListFromCursor(cursor: String): LiveData<ApiResponse<WishListMainDelta>>? =
        authorizationToken?.let { ClientFactory.wishlistApiClient.fetchWishes(it, PAGE_SIZE, cursor) }

    /** The user's wishes among the given products, to show which are saved. */
    fun fetchWishForProducts(productIds: Array<String>): LiveData<ApiResponse<WishListMainDelta>>? =
        authorizationToken?.let { ClientFactory.wishlistApiClient.fetchWishesForProducts(it, productIds) }

    /**
     * The limit equals the number of ids, so with 3 products one page has room for a wish for
     * each.
     */
    fun fetchWishForProductsRx(productIds: Array<String>): Single<WishListMainDelta>? =
        authorizationToken?.let { ClientFactory.wishlistApiClientRx.fetchWishesForProductsRx(it, productIds, productIds.size) }

    /** The user's wishes for a product details id (not the product id used to wish). */
    fun fetchWishlistForProductDetailsId(productDetailsId: String): LiveData<ApiResponse<WishListMainDelta>>? =
        authorizationToken?.let { ClientFactory.wishlistApiClient.fetchWishByProductDetailsId(it, PAGE_SIZE, productDetailsId) }

    /** One wish with its price history; [force] skips any cached answer. */
    fun fetchWishRx(wishId: String, force: Boolean): Single<WishDelta>? =
        authorizationToken?.let {
            // The includes list comes from ApiRequestWishPriceData.includeAll. force sends
            // Cache-Control no-cache; otherwise the header is null and Retrofit leaves it out.
            ClientFactory.wishlistApiClientRx.fetchWishRx(it, wishId, ApiRequestWishPriceData.includeAll, if (force) "no-cache" else null)
        }

    companion object {
        /**
         * The page size for the unfiltered reads and the product-details read.
         */
        private const val PAGE_SIZE = 20
    }
}
