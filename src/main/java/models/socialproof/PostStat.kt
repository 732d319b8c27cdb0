/*
 * Holds one post's decoded counts; clicks reads the clicks_7d key, and every field accepts null.
 */
package models.socialproof

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PostStat(
    @SerialName("post_id") val postId: String?,
    val likes: Int?,
    val views: Int?,
    @SerialName("clicks_7d") val clicks: Int?
)
