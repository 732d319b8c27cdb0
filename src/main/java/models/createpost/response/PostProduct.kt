/*
 * Holds one product entry of a create-post response as a kotlinx.serialization data class, with
 * @SerialName mapping snake_case JSON keys to camelCase properties.
 */
package models.createpost.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so an object missing any key still decodes;
 * Match must itself be serializable for matches to compile.
 */
@Serializable
 data class PostProduct(
    var id: String? = null,
   @SerialName("post_id")  var postId: String? = null,
   @SerialName("product_reference_id")  var productReferenceId: String? = null,
   var position: Int? = null,
   @SerialName("match_type") var matchType: String? = null,
   @SerialName("created_at")  var createdAt: String? = null,
   @SerialName("updated_at") var updatedAt: String? = null,
   @SerialName("link_url") var linkUrl: String? = null,
   @SerialName("retailer_id")  var retailerId: String? = null,
   @SerialName("retailer_parent_id")  var retailerParentId: String? = null,
    @SerialName("retailer_display_name")  var retailerDisplayName: String? = null,
     var matches: List<Match?>? = null,
    @SerialName("media_object_ids")  var mediaObjectIds: List<String?>? = null
)
