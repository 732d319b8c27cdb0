package models

import kotlinx.serialization.Serializable

/**
 * Response of POST follows/: the follow that was created.
 */
@Serializable
data class FollowResponse(
    var follow: Follower? = null,
)
