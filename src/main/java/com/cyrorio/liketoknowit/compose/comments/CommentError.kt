/*
 * Comment failure kinds: Generic with a nullable message, plus RateLimit and BadWord, which carry
 * no message.
 */
package com.cyrorio.liketoknowit.compose.comments

sealed class CommentError {
    data class Generic(val message: String?) : CommentError()
    data object RateLimit : CommentError()
    data object BadWord : CommentError()
}
