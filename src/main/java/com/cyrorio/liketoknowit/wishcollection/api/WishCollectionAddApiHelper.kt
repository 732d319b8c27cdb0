/*
 * Adds wish ids to a wish collection through the wish-collections API, in a LiveData form and an
 * RxJava Single form. Both wrap the ids in WishIds and return null without making a request when
 * no authorization token is available.
 */
package com.cyrorio.liketoknowit.wishcollection.api

import android.content.Context

import androidx.lifecycle.LiveData

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.BaseApiFetcher
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.wishcollection.model.WishesCollectionsList

import io.reactivex.Single

class WishCollectionAddApiHelper(context: Context) : BaseApiFetcher<WishesCollectionsList>(context) {

    internal fun addWishesToWishCollection(wishCollectionId: String, wishlistIds: List<String>): LiveData<ApiResponse<WishesCollectionsList>>? =
        authorizationToken?.let { token -> ClientFactory.wishCollectionsApiClient.addWishesToWishCollection(token, wishCollectionId, WishIds(wishlistIds)) }

    internal fun addWishesToWishCollectionRx(wishCollectionId: String, wishlistIds: List<String>): Single<WishesCollectionsList>? =
            authorizationToken?.let { token -> ClientFactory.wishCollectionsApiClientRx.addWishesToWishCollectionRx(token, wishCollectionId, WishIds(wishlistIds)) }
}
