/*
 * Serializable payload pairing a currency code with top product items.
 */
package models.creatoranalytics.modern

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TopProductsResponse(
    val currency: String = "USD",
    @SerialName("top_products")
    val topProducts: List<TopProductItemResponse> = emptyList()
)
