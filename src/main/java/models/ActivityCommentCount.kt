package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Number of comments of one post, side-loaded with posts (comment_counts).
 */
@Serializable
data class ActivityCommentCount(
    @SerialName("post_id") var postId: String? = null,
    @SerialName("comment_count") var commentCount: Int? = null,
)
