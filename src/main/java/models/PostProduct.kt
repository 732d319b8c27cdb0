/*
 * Holds one product record tied to a post and retailer, with every property nullable and
 * defaulting to null so partial JSON can be decoded. Snake_case JSON keys map to camelCase
 * properties through SerialName, and both conversion methods go through the shared
 * explicitNullsFormat.
 */
package models

import common.explicitNullsFormat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PostProduct(
    @SerialName("created_at") var createdAt: String? = null,
    var id: String? = null,
    @SerialName("link_url") var linkUrl: String? = null,
    @SerialName("match_type") var matchType: String? = null,
    var matches: List<ResponseMatch?>? = null,
    @SerialName("media_object_ids") var mediaObjectIds: List<String?>? = null,
    @SerialName("media_objects") var mediaObjects: List<MediaObject?>? = null,
    var position: Int? = null,
    @SerialName("post_id") var postId: String? = null,
    @SerialName("product_reference_id") var productReferenceId: String? = null,
    @SerialName("retailer_display_name") var retailerDisplayName: String? = null,
    @SerialName("retailer_id") var retailerId: String? = null,
    @SerialName("retailer_parent_id") var retailerParentId: String? = null,
    @SerialName("updated_at") var updatedAt: String? = null,
){
    /**
     * The output follows the shared explicitNullsFormat configuration, including how null
     * properties are written.
     */
    fun toJsonString(): String {
        return explicitNullsFormat.encodeToString(PostProduct.serializer(), this)
    }

    /**
     * Reads nothing from this instance and returns a new PostProduct parsed from jsonString;
     * malformed input makes the format throw.
     */
    fun fromJsonString(jsonString: String): PostProduct {
        return explicitNullsFormat.decodeFromString(PostProduct.serializer(), jsonString)
    }
}
