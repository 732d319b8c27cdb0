/*
 * Pairs a string id with ShopStats read from the JSON key shop_stats.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ShopStatsResponse(
    @SerialName("shop_stats")
    val shopStats: ShopStats,
    val id: String
)
