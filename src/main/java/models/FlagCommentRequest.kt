/*
 * Serializable request that flags a comment by id with a reason, written as comment_id, with type
 * defaulting to "comment".
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FlagCommentRequest (
    @SerialName("comment_id") val commentId: String,
    val reason: String,
    val type: String = "comment",
)
