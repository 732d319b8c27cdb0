/*
 * Carries one record of creator performance figures that kotlinx.serialization converts to and
 * from JSON, with SerialName mapping the snake_case keys to camelCase properties.
 */
package models.creatoranalytics.modern

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a JSON object that lacks any key still decodes. The rates and
 * merchandise volumes default to null rather than zero, which lets callers tell a missing figure
 * from a real zero.
 */
@Serializable
data class PerformanceStatsPayload(
    @SerialName("publisher_id") val publisherId: Int = 0,
    val clicks: Int = 0,
    val currency: String = "USD",
    @SerialName("items_sold") val itemsSold: Int = 0,
    @SerialName("items_sold_conversion_rate") val itemsSoldConversionRate: Double? = null,
    val locale: String? = null,
    val commission: Double = 0.0,
    @SerialName("payment_due") val paymentDue: Double = 0.0,
    @SerialName("order_conversion_rate") val orderConversionRate: Double? = null,
    val orders: Int = 0,
    @SerialName("post_impressions") val postImpressions: Int = 0,
    @SerialName("post_visits") val postVisits: Int = 0,
    @SerialName("overview_visits") val overviewVisits: Int = 0,
    val followers: Int = 0,
    @SerialName("gross_merchandise_volume") val grossMerchandiseVolume: Double? = null,
    @SerialName("gross_merchandise_returns") val grossMerchandiseReturns: Double? = null,
    @SerialName("video_views") val videoViews: Int = 0
)
