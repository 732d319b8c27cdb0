/*
 * Gson fills the private field from "wish_collections"; callers read it through a read-only List
 * type and replace it through setWishCollections.
 */
package com.cyrorio.liketoknowit.wishcollection.model

import com.google.gson.annotations.SerializedName

/**
 * A page of the user's lists.
 */
class ApiResponseWishCollectionList : WithMeta() {
    @SerializedName("wish_collections")
    private var _wishCollections: MutableList<WishCollection>? = null

    val wishCollections: List<WishCollection>?
        get() = _wishCollections

    fun setWishCollections(value: MutableList<WishCollection>?) {
        _wishCollections = value
    }
}
