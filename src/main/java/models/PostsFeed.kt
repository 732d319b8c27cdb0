package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A creator's post ids as the matchmaking side load lists them; the first is the hero post.
 */
@Serializable
data class PostsFeed(
    @SerialName("profile_id") var profileId: String? = null,
    @SerialName("posts_feed") var postsFeed: List<String>? = null,
)
