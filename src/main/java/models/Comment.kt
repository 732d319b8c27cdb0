/*
 * Serializable comment record that maps snake_case JSON keys to properties; every field defaults
 * to null, so missing keys decode as null.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Plain class rather than data class, so equality is by reference.
 */
@Serializable
class Comment(
    var id: String? = null,
    @SerialName("post_id") var postId: String? = null,
    @SerialName("profile_id") var profileId: String? = null,
    var comment: String? = null,
    @SerialName("commenter_id") var commenterId: String? = null,
    @SerialName("parent_comment_id") var parentCommentId: String? = null,
    @SerialName("created_at") var createdAt: String? = null,
    var pinned: String? = null,
    @SerialName("like_count") var likeCount: Int? = null
)
