package models.creatoranalytics.modern

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Response of the product stats endpoint: one entry per requested product.
 */
@Serializable
data class ProductStatsResponse(
    val currency: String = "USD",
    @SerialName("product_stats") val productStats: List<ProductStatItem> = emptyList(),
)
