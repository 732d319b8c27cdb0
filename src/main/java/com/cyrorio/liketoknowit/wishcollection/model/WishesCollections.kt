package com.cyrorio.liketoknowit.wishcollection.model

import com.google.gson.annotations.SerializedName

/**
 * Membership of one wish in one list, the row of the "wishes_collections" table.
 */
class WishesCollections(
    @SerializedName("id") var id: String = "",
    @SerializedName("collection_id") var collectionId: String = "",
    @SerializedName("wish_id") var wishId: String = "",
    @SerializedName("created_at") var createdAt: String = "",
    @Transient var cAt: Long? = null,
)
