package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Links a recently viewed product to its retailer product and image.
 */
@Serializable
data class RetailerProductReference(
    var id: String? = "",
    @SerialName("retailer_product_id") var retailerProductId: String? = "",
    @SerialName("retailer_product_image_id") var retailerProductImageId: String? = "",
)
