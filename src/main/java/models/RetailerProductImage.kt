package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An image of a retailer product.
 */
@Serializable
data class RetailerProductImage(
    var id: String? = "",
    var url: String? = "",
    @SerialName("created_at") var createdAt: String? = "",
    @SerialName("updated_at") var updatedAt: String? = "",
)
