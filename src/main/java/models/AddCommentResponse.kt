/*
 * Serializable reply holding comments and their authors, each list null when absent.
 */
package models

import kotlinx.serialization.Serializable

@Serializable
data class AddCommentResponse(
    val comments: MutableList<Comment>? = null,
    val commenters: MutableList<CommentAuthor>? = null)
