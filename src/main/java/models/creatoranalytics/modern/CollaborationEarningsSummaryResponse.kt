/*
 * Serializable collaboration earnings summary; absent JSON fields become USD and 0.0, and net
 * earnings are read from the snake_case key.
 */
package models.creatoranalytics.modern

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CollaborationEarningsSummaryResponse(
    val currency: String = "USD",
    @SerialName("net_collabs_earnings") val netCollabsEarnings: Double = 0.0
)
