/*
 * Wraps the statistics under the JSON key shop_stats with a currency code that defaults to USD
 * when absent.
 */
package models.creatoranalytics.modern

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ShopStatsResponse(
    @SerialName("shop_stats")
    val shopStats: ShopStatsPayload = ShopStatsPayload(),
    val currency: String = "USD"
)
