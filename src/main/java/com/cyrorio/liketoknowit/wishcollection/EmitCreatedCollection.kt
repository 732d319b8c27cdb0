/*
 * Announces a newly created collection by emitting a single CREATE entry on
 * wishCollectionModified.
 */
package com.cyrorio.liketoknowit.wishcollection

import com.cyrorio.liketoknowit.wishcollection.model.WishCollection

suspend fun WishCollectionRepository.emitCreatedCollection(collection: WishCollection) {
    // The first WishWishList argument is an empty string; only the collection object is passed.
    wishCollectionModified.emit(
        listOf(
            Pair(
                WishCollectionRepository.Crud.CREATE,
                WishCollectionRepository.WishWishList(
                    "",
                    collection
                )
            )
        )
    )
}
