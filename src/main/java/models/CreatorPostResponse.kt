/*
 * Holds one creator post response that kotlinx.serialization decodes from JSON, with snake_case
 * keys mapped to properties through SerialName. It writes the object back out through the same
 * shared explicitNullsFormat instance. Every property is nullable but defaults to an empty list or
 * a default-built object, so keys missing from the input still give non-null values.
 */
package models

import common.explicitNullsFormat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A key that is present with an explicit null still decodes to null, so callers must check for
 * null despite the defaults.
 */
@Serializable
data class CreatorPostResponse(
    @SerialName("comment_counts")  var commentCounts: List<CommentCount>? = emptyList(),
    @SerialName("comment_limits")  var commentLimits: CommentLimits? = CommentLimits(),
    var commenters: List<Commenter>? = emptyList(),
    var comments: List<Comment>? = emptyList(),
    @SerialName("cover_photos")  var coverPhotos: List<CoverPhoto>? = emptyList(),
    @SerialName("media_objects")  var mediaObjects: List<ResponseMediaObject>? = emptyList(),
    var post: Post? = Post(),
    @SerialName("post_products")  var postProducts: List<PostProduct>? = emptyList(),
    @SerialName("product_details")  var productDetails: List<ProductDetail>? = emptyList(),
    @SerialName("product_references")  var productReferences: List<ProductReference>? = emptyList(),
    var profiles: List<ResponseProfile>? = emptyList(),
    @SerialName("top_comments")  var topComments: List<TopComment>? = emptyList(),
) {
    fun toJsonString(): String {
        return explicitNullsFormat.encodeToString(serializer(), this)
    }

    /**
     * Returns a new decoded instance and neither reads nor changes the receiver's own fields.
     */
    fun fromJsonString(jsonString: String): CreatorPostResponse {
        return explicitNullsFormat.decodeFromString(serializer(), jsonString)
    }

    companion object {

    }
}
