/*
 * Wraps the Rx client's paged read of one list's wishes and attaches the stored authorization
 * token.
 */
package com.cyrorio.liketoknowit.wishcollection.api

import android.content.Context
import com.cyrorio.liketoknowit.api.BaseApiFetcher
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.wishcollection.model.ApiResponseWishList
import io.reactivex.Single

/**
 * Reads the wishes of one list page by page; null when no one is signed in.
 */
class WishCollectionGetWishesApiHelper(context: Context) : BaseApiFetcher<ApiResponseWishList>(context) {
    fun fetchWishesInWishCollectionRx(wishCollectionId: String, cursor: String, limit: Int): Single<ApiResponseWishList>? =
        authorizationToken?.let {
            // The client takes limit before cursor, the reverse of this method's parameter order.
            ClientFactory.wishCollectionsApiClientRx.getWishCollectionWishesRx(it, wishCollectionId, limit, cursor)
        }
}
