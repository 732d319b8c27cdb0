/*
 * Emits a single DELETE entry for one collection id on wishCollectionModified, wrapped in a
 * one-element list.
 */
package com.cyrorio.liketoknowit.wishcollection

suspend fun WishCollectionRepository.emitDeletedCollection(wishCollectionId: String) {
    wishCollectionModified.emit(
        listOf(
            Pair(
                WishCollectionRepository.Crud.DELETE,
                WishCollectionRepository.WishWishList(
                    "",
                    wishCollectionId
                )
            )
        )
    )
}
