/*
 * Emits a single DELETE_FROM entry that pairs the given wish with the given collection id on
 * wishCollectionModified.
 */
package com.cyrorio.liketoknowit.wishcollection

import com.cyrorio.liketoknowit.wishcollection.model.Wish

suspend fun WishCollectionRepository.emitDeletedWishFromCollection(
    wish: Wish,
    wishCollectionId: String
) {
    // Unlike the collection-level emitters here, the first WishWishList argument is the Wish
    // itself, not an empty string.
    wishCollectionModified.emit(
        listOf(
            Pair(
                WishCollectionRepository.Crud.DELETE_FROM,
                WishCollectionRepository.WishWishList(
                    wish,
                    wishCollectionId
                )
            )
        )
    )
}
