/*
 * Holds one product record with its post, retailer, image and match fields, and converts it to and
 * from JSON through the shared format instance. Serial names map camelCase properties to
 * snake_case JSON keys, and every property has a default, so keys absent from the input decode to
 * those defaults.
 */
package models

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import models.createpost.response.Match

@Serializable
data class ProductV3(
    var id: String = "",
    @SerialName("post_id") var postId: String? = null,
    @SerialName("product_reference_id") var productRefId: String? = null,

    var position: Int? = null,
    @SerialName("match_type") var matchType: String? = null,

    @SerialName("created_at") var createdAt: String? = null,
    @SerialName("updated_at") var updatedAt: String? = null,

    @SerialName("link_url") var linkUrl: String? = null,
    @SerialName("shop_product_id") var shopProductId: String? = null,
    @SerialName("retailer_id") var retailerId: String? = null,
    @SerialName("retailer_parent_id") var retailerParentId: String? = null,

    @SerialName("retailer_display_name") var retailerDisplayName: String? = null,
    @SerialName("media_object_ids") var mediaObjectIds: List<String>? = null,
    @SerialName("image_url") var imageUrl: List<String>? = null,

    var matches: List<Match>? = null,
    @SerialName("product_details_id") var productDetailsId: String? = ""
) {
    /**
     * The output depends on the shared format's settings, such as whether properties still at
     * their defaults are written.
     */
    fun toJsonString(): String {
        return format.encodeToString(this)
    }

    /**
     * Ignores the receiver's fields and returns a newly decoded instance, so the object it is
     * called on stays unchanged.
     */
    fun fromJsonString(jsonString: String): ProductV3 {
        return format.decodeFromString(jsonString)
    }
}
