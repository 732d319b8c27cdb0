/*
 * Emits one DELETE entry per collection id, all inside one list on wishCollectionModified.
 */
package com.cyrorio.liketoknowit.wishcollection

suspend fun WishCollectionRepository.emitDeletedCollections(wishCollectionIds: Array<String>) {
    wishCollectionModified.emit(
        wishCollectionIds.map {
            Pair(
                WishCollectionRepository.Crud.DELETE,
                WishCollectionRepository.WishWishList(
                    "",
                    it
                )
            )
        }
    )
}
