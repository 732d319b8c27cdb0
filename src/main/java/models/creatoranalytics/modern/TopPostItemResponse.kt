/*
 * Holds per-post performance figures (clicks, visits, orders, conversion rates, commissions, gmv)
 * decoded by kotlinx.serialization, with SerialName mapping the snake_case JSON keys onto
 * camelCase properties.
 */
package models.creatoranalytics.modern

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON lacking any key still decodes; only title is nullable,
 * defaulting to null.
 */
@Serializable
data class TopPostItemResponse(
    @SerialName("ltk_id")
    val ltkId: String = "",
    val clicks: Int = 0,
    val commissions: Double = 0.0,
    @SerialName("date_published")
    val datePublished: String = "",
    @SerialName("items_sold")
    val itemsSold: Int = 0,
    val orders: Int = 0,
    val visits: Int = 0,
    @SerialName("order_conversion_rate")
    val orderConversionRate: Double = 0.0,
    @SerialName("items_sold_conversion_rate")
    val itemsSoldConversionRate: Double = 0.0,
    @SerialName("share_url")
    val shareUrl: String = "",
    val title: String? = null,
    val caption: String = "",
    @SerialName("hero_image")
    val heroImage: String = "",
    val gmv: Double = 0.0
)
