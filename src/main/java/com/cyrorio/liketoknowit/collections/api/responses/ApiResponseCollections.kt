/*
 * Gson fills the serialized fields and skips the transient posts, which are filled separately. add
 * merges pages, and cp copies one.
 */
package com.cyrorio.liketoknowit.collections.api.responses

import com.google.gson.annotations.SerializedName
import models.PostV3

/**
 * A page of a creator's collections with the items they preview; [postsV3] are the posts of those
 * items, loaded afterwards.
 */
data class ApiResponseCollections(
    @SerializedName("collections") var collections: MutableList<Collection>? = mutableListOf(),
    @SerializedName("latest_items") var latestItems: List<Items>? = null,
    @SerializedName("featured_items") var featuredItems: List<Items>? = null,
    @SerializedName("meta") var meta: Meta? = null,
    @Transient var postsV3: List<PostV3>? = null,
) : java.io.Serializable {
    /** Appends the next page [from]; its paging replaces this one's. */
    fun add(from: ApiResponseCollections?) {
        // A null page changes nothing.
        from ?: return
        // Lists are joined in order, so pages of 10 and 5 collections give 15.
        collections = (collections.orEmpty() + from.collections.orEmpty()).toMutableList()
        latestItems = latestItems.orEmpty() + from.latestItems.orEmpty()
        featuredItems = featuredItems.orEmpty() + from.featuredItems.orEmpty()
        postsV3 = postsV3.orEmpty() + from.postsV3.orEmpty()
        // Meta is replaced rather than merged, so the next cursor comes from the last page, and
        // null there marks the end.
        meta = from.meta
    }

    /** Makes this a copy of [from] with lists of its own. */
    fun cp(from: ApiResponseCollections?) {
        // A null source sets every field to null. New lists are made, but their elements are
        // shared.
        collections = from?.collections?.toMutableList()
        latestItems = from?.latestItems?.toList()
        featuredItems = from?.featuredItems?.toList()
        postsV3 = from?.postsV3?.toList()
        meta = from?.meta?.copy()
    }
}
