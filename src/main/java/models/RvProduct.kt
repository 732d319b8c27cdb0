package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The product record of a recently viewed product.
 */
@Serializable
data class RvProduct(
    var id: String? = "",
    var title: String? = "",
    var description: String? = "",
    var brand: String? = "",
    @SerialName("created_at") var createdAt: String? = "",
    @SerialName("updated_at") var updatedAt: String? = "",
)
