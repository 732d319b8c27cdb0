/*
 * Top-level wrapper that decodes the post_stats array; the list itself may be null.
 */
package models.socialproof

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PostStatsResponse(
    @SerialName("post_stats") val postStats: List<PostStat>?
)
