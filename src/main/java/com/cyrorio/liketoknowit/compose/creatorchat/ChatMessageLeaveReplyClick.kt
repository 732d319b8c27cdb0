package com.cyrorio.liketoknowit.compose.creatorchat

/**
 * Leave-reply adapter for a chat message.
 */
class ChatMessageLeaveReplyClick(
    private val onLeaveReplyClick: (ChatMessage) -> Unit,
    private val message: ChatMessage
) : () -> Unit {

    /**
     * Binds one message so the row callback needs no arguments.
     */
    override fun invoke() {
        onLeaveReplyClick(message)
    }
}
