package com.cyrorio.liketoknowit.collections.api.responses

import androidx.compose.runtime.mutableStateListOf
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.google.gson.annotations.SerializedName
import models.PostV3

/**
 * A page of the items of one collection; [postsV3] and [ltksWithPublisher] are their posts,
 * loaded afterwards.
 */
data class ApiResponseCollectionLtks(
    @SerializedName("collection") var collection: Collection? = null,
    @SerializedName("items") var items: List<Items>? = null,
    @SerializedName("featured_items") var featuredItems: List<Items>? = null,
    @Transient var postsV3: MutableList<PostV3>? = mutableStateListOf(),
    @Transient var ltksWithPublisher: MutableList<LtkWithPublisher>? = mutableStateListOf(),
    @SerializedName("meta") var meta: Meta? = null,
    @SerializedName("latest_items") var latestItems: List<Items>? = null,
) : java.io.Serializable {
    /** The featured items, then the latest ones, then this page's items: where a cover item is looked up. */
    val lastestAndFeaturedItems: List<Items>
        get() = featuredItems.orEmpty() + latestItems.orEmpty() + items.orEmpty()
}
