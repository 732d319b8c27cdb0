package models.creatoranalytics.modern

import kotlinx.serialization.Serializable

/**
 * Follower count of one day.
 */
@Serializable
data class FollowerDayEntry(
    val date: String = "",
    val followers: Int = 0,
)
