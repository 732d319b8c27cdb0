package com.cyrorio.liketoknowit.compose.creatorchat

/**
 * View-replies adapter for a chat message.
 */
class ChatMessageViewRepliesClick(
    private val onViewRepliesClick: (ChatMessage) -> Unit,
    private val message: ChatMessage
) : () -> Unit {

    /**
     * Captures the message up front, letting the row pass a no-argument callback.
     */
    override fun invoke() {
        onViewRepliesClick(message)
    }
}
