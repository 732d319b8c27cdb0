package com.cyrorio.liketoknowit.collections.api.responses

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * An item of a collection: a post ([externalId] is its id) or a group of [children] items.
 */
data class Items(
    @SerializedName("id") var id: String? = null,
    @SerializedName("type") var type: String? = null,
    @SerializedName("item_id") var itemId: String? = null,
    @SerializedName("external_id") var externalId: String? = null,
    @SerializedName("children") var children: List<Items>? = null,
) : Serializable
