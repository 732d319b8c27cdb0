package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Body of POST comments/.
 */
@Serializable
data class AddCommentRequest(
    val text: String,
    @SerialName("post_id") val postId: String,
    @SerialName("parent_id") val parentId: String? = null,
    @SerialName("profile_id") val profileId: String? = null,
)
