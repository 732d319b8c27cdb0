/*
 * Bundles a message with an optional starting reply target and input-focus request.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

import com.cyrorio.liketoknowit.compose.comments.CommentWithAuthor

private data class ChatReplyRequest(
    val message: ChatMessage,
    val initialReplyTarget: CommentWithAuthor? = null,
    val requestInputFocus: Boolean = false
)
