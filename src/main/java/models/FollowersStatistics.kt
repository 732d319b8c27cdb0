package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Response of the followers statistics endpoint.
 */
@Serializable
data class FollowersStatistics(
    @SerialName("followers_statistics") var followersStatistics: FollowersStatistic? = null,
)
