package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Post count of one profile.
 */
@Serializable
data class PostsStatistic(
    @SerialName("posts_count") var postsCount: Long? = null,
    @SerialName("profile_id") var profileId: String? = null,
)
