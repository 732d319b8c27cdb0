/*
 * Serializable daily products-sold result; absent JSON fields default to USD, a zero count, the
 * string "0" for next, and no day entries.
 */
package models.creatoranalytics.modern

import kotlinx.serialization.Serializable

@Serializable
data class DailyProductsSoldResponse(
    val currency: String = "USD",
    val count: Int = 0,
    val next: String = "0",
    val days: List<DayEntry> = emptyList()
)
