/*
 * Pairs a wish collection with two parallel arrays of image URLs and retailer names, and gives the
 * trio value equality. Ids, names and shared ids are compared ignoring case, the other collection
 * fields exactly, and both arrays element by element. So two separately built instances with the
 * same content are equal and hash alike.
 */
package com.cyrorio.liketoknowit.wishcollection.model

import java.util.Arrays

/**
 * By default both arrays hold NUMBER_OF_IMAGES empty strings, so an instance built from a
 * collection alone still has four slots in each.
 */
class WishCollectionPlusTopImagesLegacy(
    var wishCollection: WishCollection,
    var wishCollectionImageUrls: Array<String> = Array(NUMBER_OF_IMAGES) { "" },
    var wishCollectionRetailerNames: Array<String> = Array(NUMBER_OF_IMAGES) { "" }
) {

    companion object {
        const val NUMBER_OF_IMAGES = 4
    }

    override fun equals(other: Any?): Boolean {
        // Null or any other type falls to the else branch and yields false.
        return when (other) {
            is WishCollectionPlusTopImagesLegacy -> {
                wishCollection.id.equals(other.wishCollection.id, true) &&
                        wishCollection.name.equals(other.wishCollection.name, true) &&
                        wishCollection.displayName == other.wishCollection.displayName &&
                        wishCollection.wishesCount == other.wishCollection.wishesCount &&
                        wishCollection.sharedCollectionId.equals(other.wishCollection.sharedCollectionId, true) &&
                        wishCollection.sharedUserId.equals(other.wishCollection.sharedUserId, true) &&
                        wishCollection
                                .shareHash == other.wishCollection.shareHash &&
                        wishCollectionImageUrls.contentEquals(other.wishCollectionImageUrls) &&
                        wishCollectionRetailerNames
                                .contentEquals(other.wishCollectionRetailerNames)
            }
            else -> false
        }
    }

    override fun hashCode(): Int {
        // Hashes only the collection fields that equals compares exactly; fields compared
        // ignoring case are left out so that equal instances always hash alike.
        var result = wishCollection.displayName.hashCode()
        result = 31 * result + wishCollection.wishesCount.hashCode()
        result = 31 * result + wishCollection.shareHash.hashCode()
        // Arrays.hashCode hashes element contents, which agrees with the contentEquals checks in
        // equals.
        result = 31 * result + Arrays.hashCode(wishCollectionImageUrls)
        result = 31 * result + Arrays.hashCode(wishCollectionRetailerNames)
        return result
    }


}
