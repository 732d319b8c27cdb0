/*
 * Mutable holder whose id always follows the wrapped list, so replacing mWishCollection changes
 * the id the diff callback matches on.
 */
package com.cyrorio.liketoknowit.wishcollection.model

/**
 * A list as the "add to list" sheet shows it: the list, the image of its latest product, the
 * product being added and whether the list already holds it.
 */
class WishCollectionPlusMore(
    var mWishCollection: WishCollection,
    var mWishingForProductId: String? = null,
    var mWishCollectionImageUrl: String? = null,
    var mIsTaken: Boolean = false,
) {
    val id: String get() = mWishCollection.id
}
