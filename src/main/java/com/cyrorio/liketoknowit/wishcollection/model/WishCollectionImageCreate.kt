package com.cyrorio.liketoknowit.wishcollection.model

import com.google.gson.annotations.SerializedName

/**
 * Body that creates a cover image for a list.
 */
class WishCollectionImageCreate(
    @SerializedName("wish_collection_id") val wishCollectionId: String,
    @SerializedName("mime_type") val mimeType: String,
)
