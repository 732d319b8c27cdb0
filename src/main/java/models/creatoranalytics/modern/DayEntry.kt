package models.creatoranalytics.modern

import kotlinx.serialization.Serializable

/**
 * Products sold on one day.
 */
@Serializable
data class DayEntry(
    val date: String = "",
    val products: List<PostProductStatItem> = emptyList(),
)

/** The name the publisher flow uses for a day of products sold. */
typealias DailyProductsSoldDay = DayEntry
