package com.cyrorio.liketoknowit.collections.api.responses

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A creator's collection of posts: its title and description, how many items it holds, and the
 * ids of its featured and latest items.
 */
data class Collection(
    @SerializedName("id") var collectionId: String? = null,
    @SerializedName("profile_id") var profileId: String? = null,
    @SerializedName("title") var title: String? = null,
    @SerializedName("description") var description: String? = null,
    @SerializedName("item_count") var itemCount: Int? = null,
    @SerializedName("featured_item_id") var featuredItemId: String? = null,
    @SerializedName("latest_item_ids") var latestItemIds: List<String>? = null,
) : Serializable
