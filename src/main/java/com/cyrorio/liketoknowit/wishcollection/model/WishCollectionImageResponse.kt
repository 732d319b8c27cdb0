/*
 * Both URLs are nullable and remain null when the answer lacks their keys.
 */
package com.cyrorio.liketoknowit.wishcollection.model

import com.google.gson.annotations.SerializedName

/**
 * Answer to creating a list cover image: where to upload it and where it will be shown from.
 */
class WishCollectionImageResponse {
    @SerializedName("upload_url")
    var uploadUrl: String? = null

    @SerializedName("image_url")
    var imageUrl: String? = null
}
