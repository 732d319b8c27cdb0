package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Product details side-loaded with posts (product_details).
 */
@Serializable
data class ProductDetail(
    var id: String? = null,
    var name: String? = null,
    @SerialName("advertiser_name") var advertiserName: String? = null,
    @SerialName("advertiser_parent_id") var advertiserParentId: String? = null,
    var price: Double? = null,
    @SerialName("image_url") var imageUrl: String? = null,
)
