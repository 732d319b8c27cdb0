/*
 * Gson runs the no-argument constructor, so a missing key leaves an empty list.
 */
package com.cyrorio.liketoknowit.wishcollection.model

import com.google.gson.annotations.SerializedName

/**
 * Answer to adding wishes to a list: the memberships that were created.
 */
class WishesCollectionsList {
    @SerializedName("wishes_collections")
    var wishesCollections: List<WishesCollections> = emptyList()
}
