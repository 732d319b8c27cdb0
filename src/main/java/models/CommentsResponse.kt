/*
 * Holds a decoded comments payload (comments, authors, per-thread reply counts and metadata), each
 * list null when its key is missing.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CommentsResponse(
    val comments: List<Comment>? = null,
    val commenters: List<CommentAuthor>? = null,
    @SerialName("comment_thread_count")
    val commentThreadCount: List<CommentReplyCount>? = null,
    val meta: CommentsMeta? = null
) {
    /**
     * Pairs an id with its reply_count; a missing count decodes to 0.
     */
    @Serializable
    data class CommentReplyCount(
        val id: String = "",
        @SerialName("reply_count")
        val replyCount: Int = 0
    )
}
