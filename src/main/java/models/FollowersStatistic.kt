package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Follower count of one profile.
 */
@Serializable
data class FollowersStatistic(
    @SerialName("followers_count") var followersCount: Long? = null,
    @SerialName("profile_id") var profileId: String? = null,
)
