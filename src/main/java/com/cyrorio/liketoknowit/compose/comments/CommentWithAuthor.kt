/*
 * Pairs a comment with its author, which may be null.
 */
package com.cyrorio.liketoknowit.compose.comments

import models.Comment
import models.CommentAuthor

data class CommentWithAuthor(
    val comment: Comment,
    val author: CommentAuthor?,
)
