package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A retailer's offer of a recently viewed product.
 */
@Serializable
data class RetailerProduct(
    var id: String? = "",
    @SerialName("retailer_id") var retailerId: String? = "",
    @SerialName("product_id") var productId: String? = "",
    @SerialName("retailer_product_image_ids") var retailerProductImageIds: List<String>? = null,
    var sku: String? = "",
    var title: String? = "",
    var description: String? = "",
    var url: String? = "",
    var price: String? = "",
    var currency: String? = "",
    @SerialName("created_at") var createdAt: String? = "",
    @SerialName("updated_at") var updatedAt: String? = "",
)
