/*
 * Holds a deep link's prompt, display text, thread id and two new-conversation flags.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

data class GenChatStashedDeeplink(
    val prompt: String?,
    val display: String?,
    val startNewConversation: Boolean,
    val threadId: String?,
    val forceNewConversation: Boolean,
)
