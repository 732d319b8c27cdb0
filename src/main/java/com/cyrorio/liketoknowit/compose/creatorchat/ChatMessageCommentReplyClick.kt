/*
 * Binds one chat message to a two-argument reply callback, so a per-comment handler takes only the
 * comment and forwards both.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

import com.cyrorio.liketoknowit.compose.comments.CommentWithAuthor

/**
 * Comment-reply adapter for chat messages.
 */
class ChatMessageCommentReplyClick(
    private val onCommentReplyClick: (ChatMessage, CommentWithAuthor) -> Unit,
    private val message: ChatMessage
) : (CommentWithAuthor) -> Unit {

    override fun invoke(comment: CommentWithAuthor) {
        onCommentReplyClick(message, comment)
    }
}
