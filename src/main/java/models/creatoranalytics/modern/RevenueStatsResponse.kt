package models.creatoranalytics.modern

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Response of the revenue stats endpoint: the revenue of the range.
 */
@Serializable
data class RevenueStatsResponse(
    val currency: String = "USD",
    val commissions: Double = 0.0,
    val gmv: Double = 0.0,
    @SerialName("payment_due") val paymentDue: Double = 0.0,
)
