/*
 * Carries one product's click, order, sales and commission metrics, decoded from snake_case JSON
 * keys.
 */
package models.creatoranalytics.modern

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a JSON object that lacks any of these keys still decodes without
 * failing.
 */
@Serializable
data class ProductStatItem(
    @SerialName("product_id") val productId: String = "",
    val clicks: Int = 0,
    val commissions: Double = 0.0,
    val gmv: Double = 0.0,
    val orders: Int = 0,
    @SerialName("order_conversion_rate") val orderConversionRate: Double = 0.0,
    @SerialName("items_sold") val itemsSold: Int = 0,
    @SerialName("is_amazon") val isAmazon: Boolean = false,
)
