/*
 * Turns a wish-collections API response into ADD_TO change entries, one per returned item, and
 * emits them together as a single list on wishCollectionModified.
 */
package com.cyrorio.liketoknowit.wishcollection

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.wishcollection.model.WishesCollectionsList

suspend fun WishCollectionRepository.emitAddedWishes(apiResponse: ApiResponse<WishesCollectionsList>) {
    wishCollectionModified.emit(

        apiResponse.data?.wishesCollections.orEmpty().map {
            Pair(
                WishCollectionRepository.Crud.ADD_TO,
                WishCollectionRepository.WishWishList(
                    it.wishId,
                    it
                )
            )
        }
    )
}
