package com.cyrorio.liketoknowit.compose.deals.data

import com.google.gson.annotations.SerializedName

/**
 * A product on deal: its details' id and the posts (content) it appears in, with the image, post
 * and creator of each.
 */
data class DealProducts(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("product_details_id")
    var productDetailsId: String? = null,
    @SerializedName("content_associations")
    var contentAssociations: ArrayList<ContentAssociations> = arrayListOf()
)

/** A post a deal product appears in: the post, its creator, the product in it and its image. */
data class ContentAssociations(
    @SerializedName("content_id")
    var contentId: String? = null,
    @SerializedName("profile_id")
    var profileId: String? = null,
    @SerializedName("product_id")
    var productId: String? = null,
    @SerializedName("image_url")
    var imageUrl: String? = null
)
