/*
 * Serializable shop statistics; commissions arrive under the JSON key user_commissions, and any
 * missing key falls back to its zero default.
 */
package models.creatoranalytics.modern

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ShopStatsPayload(
    @SerialName("user_commissions")
    val userCommissions: Double = 0.0,
    val followers: Int = 0,
    val emails: Int = 0,
    val likes: Int = 0
)
