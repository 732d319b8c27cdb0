/*
 * Deserializes the top-level JSON key post_limits; an absent key leaves postLimits null.
 */
package models.postlimits

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PostLimitsRoot(
    @SerialName("post_limits")
    val postLimits: PostLimits? = null
)
