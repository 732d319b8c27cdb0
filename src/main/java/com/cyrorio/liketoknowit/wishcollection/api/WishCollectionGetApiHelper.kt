/*
 * Wraps the Rx client's single-list read and attaches the stored authorization token.
 */
package com.cyrorio.liketoknowit.wishcollection.api

import android.content.Context
import com.cyrorio.liketoknowit.api.BaseApiFetcher
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.wishcollection.model.ApiResponseWishCollection
import io.reactivex.Single

/**
 * Reads one list; fails with IllegalStateException when no one is signed in.
 */
class WishCollectionGetApiHelper(context: Context) : BaseApiFetcher<ApiResponseWishCollection>(context) {
    /**
     * Without a token, the Single fails when subscribed rather than returning null, so callers
     * handle it in their error path.
     */
    fun getWishCollectionRx(wishCollectionId: String): Single<ApiResponseWishCollection> =
        authorizationToken?.let { ClientFactory.wishCollectionsApiClientRx.getWishCollectionRx(it, wishCollectionId) }
            ?: Single.error(IllegalStateException("Not signed in"))
}
