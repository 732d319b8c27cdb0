/*
 * Carries a followed-profiles count and user id from their JSON keys; each stays null when its key
 * is absent.
 */
package models.brands.response.follows.stats

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FollowsStats(
    @SerialName("followed_profiles_count") var followedProfilesCount: Int? = null,
    @SerialName("user_id") var userId: String? = null,
)
