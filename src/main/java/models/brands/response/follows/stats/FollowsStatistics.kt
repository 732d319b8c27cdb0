/*
 * Serializable wrapper that nests follow statistics under the follows_statistics JSON key,
 * defaulting to an empty FollowsStats.
 */
package models.brands.response.follows.stats

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FollowsStatistics(
    @SerialName("follows_statistics") var followsStatistics: FollowsStats = FollowsStats()
)
