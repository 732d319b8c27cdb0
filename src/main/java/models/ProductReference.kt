package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Side-loaded product reference: which product details record a post product points at.
 */
@Serializable
data class ProductReference(
    var id: String? = null,
    @SerialName("product_detail_id") var productDetailId: String? = null,
)
