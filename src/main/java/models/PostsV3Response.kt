/*
 * Models a posts response as a serializable data class of related record lists plus a meta block,
 * converted through the shared format from common.
 */
package models

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
data class PostsV3Response(
    @SerialName("posts") var posts: List<PostV3>? = null,
    @SerialName("ltks") var ltks: List<PostV3>? = null,
    @SerialName("post_products") @JsonNames("products") var products: List<ProductV3>? = null,
    @SerialName("profiles") var profiles: List<Profile>? = null,
    @SerialName("media_objects") var mediaObjects: List<MediaObject>? = null,
    @SerialName("mentions") var mentions: List<PostMention>? = emptyList(),
    @SerialName("cover_photos") var coverPhotos: List<CoverPhoto>? = emptyList(),
    @SerialName("product_details") var productDetails: List<ProductDetail>? = emptyList(),
    @SerialName("product_references") var productReferences: List<ProductReference>? = emptyList(),
    @SerialName("comment_counts") var commentCounts: List<ActivityCommentCount>? = emptyList(),
    @SerialName("meta") var meta: Meta? = null,
) {
    fun toJsonString(): String = format.encodeToString(serializer(), this)
    /**
     * Returns a new decoded instance; the receiver's fields are neither read nor changed.
     */
    fun fromJsonString(jsonString: String): PostsV3Response = format.decodeFromString(serializer(), jsonString)
}
